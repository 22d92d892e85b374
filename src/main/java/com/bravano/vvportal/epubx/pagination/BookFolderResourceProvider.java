/*
 * Serves an unpacked book folder to a WebView, with the folder's file URI as the base URL.
 * Requests under that base are matched against the chapter list and answered with chapter HTML
 * that has scripts and styles added to its head. Any other path under the base is streamed from
 * disk with a type guessed from its file name, and requests outside the base return null so the
 * WebView handles them itself. Section numbers are 1-based, so section n reads chapterUrls entry n
 * - 1.
 */
package com.bravano.vvportal.epubx.pagination;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.activity.model.PageStyle;
import com.bravano.vvportal.storage.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The chapters of a book unpacked in a folder, at the paths that chapterUrls names. The WebView
 * may not read files itself, so the book's files are served through interceptRequest, and each
 * chapter page gets the page scripts (assets/pagination.js).
 */
public class BookFolderResourceProvider implements PageResourceProvider {
    private final File bookDir;
    private final List<String> chapterUrls;
    private final boolean fixedLayout;
    private final String baseUrl;

    public BookFolderResourceProvider(File bookDir, List<String> chapterUrls, boolean fixedLayout) {
        this.bookDir = bookDir;
        this.chapterUrls = chapterUrls;
        this.fixedLayout = fixedLayout;
        this.baseUrl = Uri.fromFile(bookDir) + "/";
    }

    @Override
    public boolean isFixedLayout() {
        return fixedLayout;
    }

    @Override
    public String getLocalChapterBaseUrl() {
        return baseUrl;
    }

    // Chapter paths in chapterUrls are relative to the book folder itself.
    @Override
    public String getChapterDir(int sectionNum) {
        return "";
    }

    @Override
    public String getChapterBaseUrl() {
        return baseUrl;
    }

    // The chapter's own HTML with the page scripts, which apply the page style, and extraStyle put
    // at the end of its head.
    @Override
    public String buildChapterHtml(int sectionNum, boolean landscape, boolean withPageScripts, String extraStyle, PageStyle pageStyle) {
        try {
            StringBuilder head = new StringBuilder();
            if (withPageScripts) {
                // The script asset is read and inlined on every build, not cached.
                head.append("<script>").append(StorageUtils.readText(VVPApplication.instance.getAssets().open("pagination.js"))).append("</script>");
                if (pageStyle != null) {
                    // The values go in as quoted strings placed after the inlined script, so a
                    // size of 18 becomes setFontSize('18') and a line height of 1.5f becomes
                    // setFontLineHeight('1.5').
                    head.append("<script>setFontSize('").append(pageStyle.getFontSize())
                            .append("');setFontLineHeight('").append(pageStyle.getLineHeight())
                            .append("');setParagraphHeight('").append(pageStyle.getParagraphHeight()).append("');</script>");
                }
            }
            // extraStyle must not be null; an empty one adds no style tag.
            if (!extraStyle.isEmpty()) {
                head.append("<style>").append(extraStyle).append("</style>");
            }
            // The chapter file is always decoded as UTF-8, whatever charset it declares.
            String html = StorageUtils.readText(new FileInputStream(new File(bookDir, chapterUrls.get(sectionNum - 1))));
            // The search runs on a lowercased copy so that </HEAD> also matches.
            int headEnd = html.toLowerCase().indexOf("</head>");
            // With no head close tag the block goes in front of the whole document, so "<p>x</p>"
            // becomes the scripts followed by "<p>x</p>".
            return headEnd < 0 ? head + html : html.substring(0, headEnd) + head + html.substring(headEnd);
        } catch (IOException e) {
            // Read failures leave unchecked because the interface method declares no exceptions.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public WebResourceResponse interceptRequest(String bookPath, String url, int sectionNum) {
        if (!url.startsWith(baseUrl)) {
            return null;
        }
        // Query and fragment are cut before decoding, so "ch1.html?isLand=1" and "ch1.html#p2"
        // both give "ch1.html", and %20 becomes a space.
        String path = Uri.decode(url.substring(baseUrl.length()).replaceAll("[?#].*", ""));
        // This is an exact string match, so the request path must be spelled as it is in
        // chapterUrls.
        int chapter = chapterUrls.indexOf(path);
        if (chapter >= 0) {
            // Landscape comes from an isLand=1 flag anywhere in the url; page scripts are always
            // added, with no extra style and no page style.
            String html = buildChapterHtml(chapter + 1, url.contains("isLand=1"), true, "", null);
            return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        }
        File file = new File(bookDir, path);
        // Unknown extensions fall back to a generic binary type, and the encoding is left null.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        // A missing file throws FileNotFoundException, an IOException, so it ends in the null
        // below.
        try {
            return new WebResourceResponse(mimeType != null ? mimeType : "application/octet-stream", null, new FileInputStream(file));
        } catch (IOException e) {
            // not in the book
            return null;
        }
    }
}

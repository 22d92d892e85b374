/*
 * Contract a book source meets so a paging WebView can load chapters: base URLs, per-chapter
 * folders, built chapter HTML, and answers to resource requests.
 */
package com.bravano.vvportal.epubx.pagination;

import android.webkit.WebResourceResponse;

import com.bravano.vvportal.epubx.activity.model.PageStyle;

/**
 * Where PageLayoutManager gets a book's chapters from. Section numbers are 1-based here.
 */
public interface PageResourceProvider {
    boolean isFixedLayout();

    String getLocalChapterBaseUrl();

    /**
     * The result may be empty, as it always is in BookFolderResourceProvider.
     */
    String getChapterDir(int sectionNum);

    String getChapterBaseUrl();

    /**
     * BookFolderResourceProvider accepts a null pageStyle, which adds no style calls, and needs a
     * non-null extraStyle.
     */
    String buildChapterHtml(int sectionNum, boolean landscape, boolean withPageScripts, String extraStyle, PageStyle pageStyle);

    // The book's resource at url, or null for a url outside the book.
    WebResourceResponse interceptRequest(String bookPath, String url, int sectionNum);
}

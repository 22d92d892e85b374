/*
 * Tests PageLayoutManager's chapter pagination by playing the WebView's part. After each chapter
 * load the test runs 300 ms on the main looper and fakes the page script's height reply. Three
 * one-paragraph chapters are written to a temporary book folder before each test. EventBus
 * collects the total page counts the manager posts. The saved record is read back by building a
 * fresh manager, whose loadComputeRecord result lands in recordedPages.
 */
package com.bravano.vvportal.epubx.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.event.PageCountEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> chapters = Arrays.asList("ch1.html", "ch2.html", "ch3.html");
    /**
     * One total per finished pagination, added by onPageCount.
     */
    private final List<Integer> pageCounts = new ArrayList<>();
    private File book;
    private WebView webView;
    // What the newest manager's loadComputeRecord gave.
    private int recordedPages;

    @Subscribe
    public void onPageCount(PageCountEvent event) {
        pageCounts.add(event.totalPages);
    }

    @Before
    public void makeBook() throws Exception {
        book = folder.newFolder("book");
        for (int i = 1; i <= 3; i++) {
            String html = "<html><head><title>" + i + "</title></head><body><p>Chapter " + i + "</p></body></html>";
            Files.write(new File(book, "ch" + i + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(book, "cover.png").toPath(), new byte[]{1, 2, 3});
        // Paired with unregister after each test; EventBus throws on a second registration of the
        // same subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    // A manager on a new WebView, paging vertically on 820 px pages (800 px of text) or across
    // 1000 px in landscape, that has looked up its record.
    private PageLayoutManager manager(boolean landscape, boolean localChapters) {
        webView = new WebView(VVPApplication.instance);
        // Lets the shadow WebView report its page loads as successful without a real renderer.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        PageLayoutManager manager = new PageLayoutManager();
        manager.setResourceProvider(localChapters, new BookFolderResourceProvider(book, chapters, false));
        // The font size, factor, font name and orientation given here match loadComputeRecord's
        // arguments, which is how a later manager finds this one's record.
        manager.init(webView, 42, new ArrayList<>(chapters), landscape ? 1 : 2, landscape, false, 16, 1.5f,
                "SIMKAI.woff2", 1000, 820, book.getPath());
        // 0 when there is no complete record for this book, typography and orientation.
        recordedPages = manager.loadComputeRecord(42, 16, 1.5f, "SIMKAI.woff2", landscape, 3);
        return manager;
    }

    private ShadowWebView renderer() {
        return shadowOf(webView);
    }

    // Plays the renderer: the page has loaded, and after 300 ms the page script answers its size.
    private void measure(String size) {
        // 300 ms lets the manager's delayed measuring run; the reply then goes to the newest
        // evaluateJavascript callback, which must exist or this line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        renderer().getLastEvaluatedJavascriptCallback().onReceiveValue(size);
    }

    private String loadedChapter() {
        return renderer().getLastLoadDataWithBaseURL().data;
    }

    private static void awaitSaves() throws Exception {
        // Blocks until an empty task on the app executor has run, acting as a barrier behind
        // record saves queued before it.
        VVPApplication.instance.executor.submit(() -> {
        }).get();
    }

    @Test
    public void paginatesEveryChapterAndSavesTheRecord() throws Exception {
        PageLayoutManager manager = manager(false, false);
        // A fresh book has no record.
        assertEquals(0, recordedPages);
        manager.reloadChapter(false);
        assertTrue(loadedChapter().contains("Chapter 1"));
        assertTrue(loadedChapter().contains("function getPageHeight"));

        // ceil(1900 / 800) = 3 pages for chapter 1, after which the manager is expected to load
        // chapter 2.
        measure("1900");
        assertTrue(loadedChapter().contains("Chapter 2"));
        measure("800");
        // 800 gives 1 page, and the "null" reply still counts 1 for chapter 3, so the total is 3 +
        // 1 + 1 = 5 and section 1 starts at page 4.
        measure("null");

        assertEquals(Arrays.asList(5), pageCounts);
        assertEquals(4, manager.getSection(1).startPageNum);
        assertEquals(3, manager.getSectionPageSum(0));
        awaitSaves();
        // A second manager reads the record saved after the first run.
        manager(false, false);
        assertEquals(5, recordedPages);
        // The font is part of the record's key, so a different font finds nothing.
        assertEquals("another font has no record", 0, new PageLayoutManager().loadComputeRecord(42, 16, 1.5f, "SSJT.woff2", false, 3));
    }

    @Test
    public void partialRecordResumesAtTheNextSection() throws Exception {
        PageLayoutManager first = manager(false, false);
        first.reloadChapter(false);
        measure("1900");
        // Finishing after one chapter saves a partial record: loadComputeRecord reports it as 0,
        // but the next run resumes from it.
        first.finishCompute();
        awaitSaves();

        PageLayoutManager resumed = manager(false, false);
        assertEquals(0, recordedPages);
        resumed.reloadChapter(false);
        assertTrue(loadedChapter().contains("Chapter 2"));
        measure("800");
        // Resumed total: 3 kept from the record, plus 1 for 800, plus ceil(1600 / 800) = 2, giving
        // 6.
        measure("1600");

        assertEquals(Arrays.asList(6), pageCounts);
        assertEquals(4, resumed.getSection(1).startPageNum);
        awaitSaves();
        manager(false, false);
        assertEquals(6, recordedPages);
    }

    @Test
    public void landscapePadsOddCountsToSpreads() {
        PageLayoutManager manager = manager(true, false);
        manager.reloadChapter(false);
        measure("2300");
        measure("null");
        // Landscape sums are expected to be even: 6 for the 2300 reply and 2 for the "null"
        // chapter, so section 1 starts at page 6 + 1 = 7.
        assertEquals(6, manager.getSectionPageSum(0));
        assertEquals(2, manager.getSectionPageSum(1));
        assertEquals(7, manager.getSection(1).startPageNum);
    }

    @Test
    public void typographyReachesPageAndWebView() {
        PageLayoutManager manager = manager(false, false);
        // The new size is expected to reach the loaded page as a javascript: URL, and the next
        // chapter's HTML to carry the matching line height.
        manager.applyTypography(false, false, 18, 1.5f);
        assertEquals("javascript:setFontSize('18')", renderer().getLastLoadedUrl());
        manager.reloadChapter(false);
        assertTrue(loadedChapter().contains("setFontLineHeight('24.34')"));

        manager.applyLineSpacing(false, 18, 2.5f);
        assertEquals("javascript:setParagraphHeight('24.0')", renderer().getLastLoadedUrl());
        manager.setFontFamily(false, 1, "SSJT.woff2");
        assertEquals("SSJT.woff2", webView.getSettings().getStandardFontFamily());

        measure("1900");
        // True sets the fixed font family where false set the standard one; a font change after a
        // chapter was measured repaginates, clearing the sections.
        manager.setFontFamily(true, 3, "SIMYOU.woff2");
        assertEquals("SIMYOU.woff2", webView.getSettings().getFixedFontFamily());
        assertNull("repaginating clears the sections", manager.getSection(0));
    }

    @Test
    public void localChaptersAreServedFromTheBookWithPageScripts() throws Exception {
        PageLayoutManager manager = manager(false, true);
        manager.reloadChapter(false);
        String url = renderer().getLastLoadedUrl();
        // With localChapters true the chapter loads by a URL under the book folder instead of
        // through loadDataWithBaseURL.
        assertTrue(url.endsWith("/book/ch1.html"));

        BookFolderResourceProvider provider = new BookFolderResourceProvider(book, chapters, false);
        // The provider returns the chapter's HTML with the page scripts added; files under its
        // base URL come with a MIME type, while missing files and other hosts give null.
        WebResourceResponse chapter = provider.interceptRequest(book.getPath(), url, 1);
        String html = new String(chapter.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("function setFontSize") && html.contains("Chapter 1"));
        String base = provider.getLocalChapterBaseUrl();
        assertEquals("image/png", provider.interceptRequest(book.getPath(), base + "cover.png", 1).getMimeType());
        assertNull(provider.interceptRequest(book.getPath(), base + "missing.png", 1));
        assertNull(provider.interceptRequest(book.getPath(), "https://example.org/ch1.html", 1));

        // A request still in flight when the reader closes falls back to the WebView's loading.
        WebViewClient client = renderer().getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // Before release the client answers the chapter request itself with HTML; after release it
        // returns null.
        assertTrue(client.shouldInterceptRequest(webView, request).getMimeType().contains("html"));
        manager.release();
        assertNull(client.shouldInterceptRequest(webView, request));
    }
}

/*
 * Splits an EPUB book into pages by loading each chapter in turn into an off-screen-style WebView,
 * asking page scripts for the laid-out width or height, and turning that into a page count per
 * chapter. Measurement is a chain: loadChapter starts a load, onPageFinished calls measurePages,
 * which waits and calls appendSection, which records the chapter's page range and loads the next
 * chapter until all are done. Results are kept in sectionRecords and in a growing JSON text that
 * is saved through ComputeRecordTask and read back by loadComputeRecord for the same book, font,
 * spacing and orientation. setResourceProvider and init must run before any loading, since the
 * provider supplies chapter HTML, URLs and intercepted resources.
 */
package com.bravano.vvportal.epubx.pagination;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.ComputeRecordRepository;
import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.db.core.manager.DatabaseManager;
import com.bravano.vvportal.epubx.activity.model.PageStyle;
import com.bravano.vvportal.epubx.event.PageCountEvent;
import com.bravano.vvportal.viewer.epub.model.SectionRecord;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class PageLayoutManager {

    // Set when a saved record covered only part of the book, so measuring resumes after it; passed
    // to the save task and cleared once a record is flushed.
    private boolean pendingCompute = false;

    private boolean landscape = false;
    private boolean compactLayout = false;

    // 2 measures chapters by content height (vertical scrolling); any other value measures by
    // content width.
    private int pagingMode = 1;

    private PageStyle pageStyle;
    private int fontSize;
    private float lineSpacing;

    private ArrayList<String> chapterUrls = null;
    private int sectionCount = 0;//章节总数
    private int currentSection = 0;

    private int totalPages = 0;//总页数
    // Keyed by zero-based section number; appendSection and loadComputeRecord put entries in
    // section order, so positional lookups in getSection line up with section numbers.
    private SparseArray<SectionRecord> sectionRecords = new SparseArray<>();
    // Comma-separated JSON object fragments, one per measured section, without the surrounding
    // array; flushComputeRecord wraps them before saving.
    private String computeRecordJson = "";

    // When false, appendSection records the current section but does not load the next one, which
    // stops the measuring chain.
    private boolean autoContinue = true;
    private boolean computeFinished = false;
    private int bookId = 0;
    private WebView webView = null;
    private int pageWidth = 0;
    private int pageHeight = 0;
    private String bookPath;

    private boolean useLocalChapters = false;

    private PageResourceProvider resourceProvider = null;

    // Delayed measurement callbacks run here; release removes them so none run against a destroyed
    // WebView.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Maps the font file name to its numeric id before the lookup; on SQLException the empty
    // string is returned, which callers treat as no saved record. The database is closed in every
    // case.
    private String queryComputeRecord(int currentBookId, int fontSize, float lineSpacing, String fontFamily, boolean landscape) {
        String s = "";

        AppDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            int fontId = fontFileId(fontFamily);

            s = ComputeRecordRepository.getInstance().getComputeRecord(db, currentBookId, fontSize, lineSpacing, fontId, landscape);

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return s;
    }

    private void reportPageLayout(int fontSize,
                                  float lineSpacing,
                                  String fontFamily,
                                  int sectionNum,
                                  int sectionHeight,
                                  int pageHeight,
                                  int sectionPageSum) {
    }

    // Any name other than the three listed, including an empty one, maps to 0; a null name would
    // throw here.
    private int fontFileId(String fontFamily) {
        int fontId;
        if (fontFamily.equals("SIMKAI.woff2")) {
            fontId = 3;
        } else if (fontFamily.equals("SSJT.woff2")) {
            fontId = 2;
        } else if (fontFamily.equals("SIMYOU.woff2")) {
            fontId = 1;
        } else {
            fontId = 0;
        }
        return fontId;
    }

    // sectionNum is zero-based. Local chapters index chapterUrls and the chapter directory with it
    // directly, while the generated-HTML branch passes sectionNum + 1 to the provider. Landscape
    // adds the isLand query either to the full chapter URL or to the base URL.
    private void loadChapter(int sectionNum) {

        if (useLocalChapters && chapterUrls != null) {

            String chapterUrl = chapterUrls.get(sectionNum);

            String baseUrl = resourceProvider.getLocalChapterBaseUrl() + resourceProvider.getChapterDir(sectionNum);

            String breakUrl = baseUrl + chapterUrl;
            if (landscape) {
                breakUrl = breakUrl + "?isLand=1";
            }
            webView.loadUrl(breakUrl);

        } else {
            String chapterSyntax = resourceProvider.buildChapterHtml(sectionNum + 1, landscape, true, "", pageStyle);

            String baseUrl = resourceProvider.getChapterBaseUrl() + resourceProvider.getChapterDir(sectionNum + 1);
            if (landscape) {
                baseUrl = baseUrl + "?isLand=1";
            }
            webView.loadDataWithBaseURL(baseUrl, chapterSyntax, "text/html", "utf-8", null);
        }
    }

    // Turns one section's page count into a page range after the pages already counted. Example in
    // landscape with totalPages 10 and a count of 5: the count is raised to 6, the range is 11 to
    // 16 and totalPages becomes 16.
    private void appendSection(int sectionPageSum) {
        //已经计算完成，直接返回
        if (computeFinished) {
            SectionRecord r = sectionRecords.get(currentSection);
            if (r != null && r.startPageNum != 0) {
                return;
            }
        }

        // Landscape shows two pages per screen, so each section gets an even count and starts on a
        // left-hand page.
        if (sectionPageSum % 2 == 1 && landscape) {
            sectionPageSum++;
        }

        int sectionStartPageIndex = totalPages + 1;
        int sectionEndPageIndex = totalPages + sectionPageSum;


        SectionRecord sr = new SectionRecord(currentSection, sectionStartPageIndex, sectionEndPageIndex, sectionPageSum);
        sectionRecords.put(currentSection, sr);


        computeRecordJson += "{sectionNum:" + currentSection + ",startPageNum:" + sectionStartPageIndex + ",endPageNum:" + sectionEndPageIndex + ",pageSum:" + sectionPageSum + "}";
        //不是最后一章
        if (currentSection < sectionCount - 1) {
            computeRecordJson += ",";
        }
        totalPages += sectionPageSum;

        if (autoContinue) {
            currentSection++;
            if (currentSection < sectionCount) {
                loadChapter(currentSection);
            } else if (!computeFinished && totalPages != 0) {//所有章节都计算完成
                currentSection--;
                computeFinished = true;
                flushComputeRecord();

                EventBus.getDefault().post(new PageCountEvent(totalPages));
            }
        }

    }

    // The client's onPageFinished drives the measuring chain, so without it no section after the
    // first is measured.
    private void setupWebViewClient() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Fixed-layout pages are scaled by the page script before measuring, to 0.8 in
                    // landscape or compact layout and 1 otherwise.
                    if (resourceProvider != null && resourceProvider.isFixedLayout()) {
                        if (landscape || compactLayout) {
                            view.loadUrl("javascript:adjustRenditionLayout(0.8)");
                        } else {
                            view.loadUrl("javascript:adjustRenditionLayout(1)");
                        }
                    }

                    measurePages();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    WebResourceResponse response;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String url = request.getUrl().toString();
                        // Audio and video URLs get a one-byte text response so media is not
                        // fetched while measuring.
                        if (url.contains(".mp3") || url.contains(".mp4") || url.contains(".ogg")) {
                            byte[] bytes = new byte[]{0x01};
                            InputStream inputStream = new ByteArrayInputStream(bytes);
                            response = new WebResourceResponse("text/plain", "UTF-8", inputStream);
                        } else {
                            // The provider takes the 1-based section number. A null result, or a
                            // provider already cleared by release, falls back to the default
                            // WebView loading.
                            PageResourceProvider provider = resourceProvider;
                            response = (provider != null) ? provider.interceptRequest(bookPath, url, currentSection + 1) : null;
                            if (response == null) {
                                response = super.shouldInterceptRequest(view, request);
                            }
                        }
                    } else {
                        response = super.shouldInterceptRequest(view, request);
                    }
                    return response;
                }


                // String-URL overload used below Lollipop; from Lollipop on, the request overload
                // above handles interception and this one defers to the default.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    WebResourceResponse response;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        PageResourceProvider provider = resourceProvider;
                        response = (provider != null) ? provider.interceptRequest(bookPath, url, currentSection + 1) : null;
                        if (response == null) {
                            response = super.shouldInterceptRequest(view, url);
                        }
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                    return response;
                }
            });
        }

    }

    // Saves whatever has been measured, even a partial book. Example: fragments "{...},{...},"
    // lose the trailing comma and become "{computeRecord:[{...},{...}]}". The save runs on the
    // application executor; the JSON and pendingCompute are cleared straight after it is queued,
    // so an empty buffer makes a later call a no-op.
    private void flushComputeRecord() {

        if (!computeRecordJson.isEmpty()) {
            if (computeRecordJson.substring(computeRecordJson.length() - 1, computeRecordJson.length()).equals(",")) {
                computeRecordJson = computeRecordJson.substring(0, computeRecordJson.length() - 1);
            }
            String jsonText = "{computeRecord:[" + computeRecordJson + "]}";
            int fontId = fontFileId(pageStyle.getFontFamily());
            ComputeRecordTask task = new ComputeRecordTask(bookId, fontSize, lineSpacing, fontId, landscape, jsonText, pendingCompute);
            task.executeOnExecutor(VVPApplication.instance.executor);
            pendingCompute = false;
            computeRecordJson = "";
        }
    }

    // The 300 ms delay gives the page time to settle after load and any layout scaling before the
    // script reports its size; both callbacks post their result back into appendSection.
    private void measurePages() {
        if (pagingMode == 2) {
            mainHandler.postDelayed(() -> {
                if (webView != null) {
                    webView.evaluateJavascript("javascript:getPageHeight()", s -> {

                        // A script result of "null" means no size was reported; the section then
                        // counts as one page, or two in landscape.
                        if (!s.equals("null")) {
                            int sectionHeight = Integer.parseInt(s);
                            // Example: pageHeight 1000 gives 980 usable pixels, 490 in landscape;
                            // a 2000 px section needs ceil(4.08) = 5 pages, raised to 6 in
                            // landscape.
                            int realPageHeight = pageHeight - 20;
                            if (landscape) {
                                realPageHeight = realPageHeight / 2;
                            }
                            int sectionPageSum = (int) Math.ceil((float) sectionHeight / realPageHeight);
                            if (sectionPageSum % 2 == 1 && landscape) {
                                sectionPageSum++;
                            }
                            reportPageLayout(pageStyle.getFontSize(), pageStyle.getLineSpacing(), pageStyle.getFontFamily(), currentSection,
                                    sectionHeight, realPageHeight, sectionPageSum);
                            appendSection(sectionPageSum);

                        } else {
                            int sectionPageSum = (landscape) ? 2 : 1;
                            appendSection(sectionPageSum);
                        }
                    });

                }
            }, 300);
        } else {
            mainHandler.postDelayed(() -> {
                if (webView != null) {
                    webView.evaluateJavascript("javascript:getPageWidth()", s -> {

                        if (!s.equals("null")) {
                            int sectionWidth = Integer.parseInt(s);
                            // Example: pageWidth 720, landscape, gives 360 per page; a 2500 px
                            // wide section needs ceil(6.94) = 7 pages, raised to 8.
                            int realPageWidth = pageWidth;
                            if (landscape) {
                                realPageWidth = realPageWidth / 2;
                            }
                            int sectionPageSum = (int) Math.ceil((float) sectionWidth / realPageWidth);
                            if (sectionPageSum % 2 == 1 && landscape) {
                                sectionPageSum++;
                            }

                            reportPageLayout(pageStyle.getFontSize(), pageStyle.getLineSpacing(), pageStyle.getFontFamily(), currentSection,
                                    sectionWidth, realPageWidth, sectionPageSum);
                            appendSection(sectionPageSum);
                        } else {
                            int sectionPageSum = (landscape) ? 2 : 1;
                            appendSection(sectionPageSum);
                        }
                    });
                }
            }, 300);
        }
    }

    // Same as clearRecords plus clearing the WebView cache and history, used when a typography
    // change forces repagination.
    private void resetState() {

        currentSection = 0;
        totalPages = 0;

        if (sectionRecords != null && sectionRecords.size() != 0) {
            sectionRecords.clear();
        }

        if (!computeRecordJson.isEmpty()) {
            computeRecordJson = "";
        }

        computeFinished = false;
        pendingCompute = false;

        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    // Reads by position in the sparse array, not by key; an index outside the stored count returns
    // 0.
    public int getSectionPageSum(int sectionNum) {
        int sp = 0;

        if (sectionRecords.size() != 0 && sectionNum >= 0 && sectionNum < sectionRecords.size()) {
            SectionRecord es = sectionRecords.valueAt(sectionNum);
            sp = es.pageSum;
        }
        return sp;
    }

    /*每次计算章节大小之前若之前已经计算过，加载缓存中的计算结果
     *@return >0由于已经计算过，直接返回总页数
     *=0由于没有计算结果（第一次计算或清除了记录），待重新计算
     * */
    public int loadComputeRecord(int bookId, int fontSize, float lineSpacing, String fontFamily,
                                 boolean landscape, int sectionCount) {
        // sectionCount is stored even when a computation already exists, so later appendSection
        // calls know where the book ends.
        this.sectionCount = sectionCount;

        //没有计算记录才重新计算
        if (totalPages == 0) {
            String jsonText = queryComputeRecord(bookId, fontSize, lineSpacing, fontFamily, landscape);

            if (!jsonText.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonText);

                    JSONArray jsonArray = jsonObject.getJSONArray("computeRecord");
                    // Records beyond the current section count are ignored, e.g. 12 saved records
                    // with sectionCount 10 load only the first 10.
                    int section = (jsonArray.length() > sectionCount) ? sectionCount : jsonArray.length();
                    for (int i = 0; i < section; i++) {
                        JSONObject sr = jsonArray.getJSONObject(i);
                        if (sr != null) {
                            int sectionNum = sr.getInt("sectionNum");
                            int startPageNum = sr.getInt("startPageNum");
                            int endPageNum = sr.getInt("endPageNum");
                            int pageSum = sr.getInt("pageSum");
                            totalPages += pageSum;
                            // currentSection ends at the last loaded record's section number,
                            // which the finally block uses to decide whether the book is complete.
                            currentSection = sectionNum;
                            computeRecordJson += sr.toString();
                            if (currentSection < this.sectionCount - 1) {
                                computeRecordJson += ",";
                            }
                            SectionRecord esr = new SectionRecord(sectionNum, startPageNum, endPageNum, pageSum);
                            sectionRecords.put(sectionNum, esr);
                        } else {
                            break;
                        }
                    }

                } catch (JSONException e) {
                    Log.i("getBookPageSum", e.toString());
                } finally {

                    // Runs even when parsing fails part way. If the last loaded section is the
                    // book's last, the result is complete; otherwise measuring resumes at the next
                    // section with pendingCompute set.
                    if (currentSection == sectionCount - 1) {
                        computeFinished = true;
                    } else {
                        currentSection++;
                        computeFinished = false;
                        pendingCompute = true;
                    }
                }
            }
        }

        // 0 means the caller must start or resume measurement via reloadChapter.
        return (computeFinished) ? totalPages : 0;
    }

    // Stops the chain after the current section and saves the partial result; reloadChapter will
    // not load anything until a forced reload turns autoContinue back on.
    public void finishCompute() {
        autoContinue = false;
        flushComputeRecord();
    }

    // Nothing is stored when webView is null. pageStyle is created here, so typography, font and
    // release calls depend on init having run first. The provider must already be set for the
    // fixed-layout wide-viewport settings to apply.
    public void init(WebView webView, int currentBookId, ArrayList<String> chapterUrls, int pageScrollMode,
                     boolean landscape, boolean compactLayout, int fontSize, float lineSpacing, String fontFamily,
                     int pageWidth, int pageHeight, String bookPath) {
        if (webView != null) {
            this.webView = webView;
            this.bookId = currentBookId;
            this.pagingMode = pageScrollMode;
            this.landscape = landscape;
            this.compactLayout = compactLayout;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.bookPath = bookPath;

            pageStyle = new PageStyle(fontSize, lineSpacing, fontFamily, false, 0);

            // initializing is true, so only the stored style changes; no script calls are sent
            // before a page exists.
            applyTypography(false, true, fontSize, lineSpacing);

            WebSettings settings = this.webView.getSettings();

            if (resourceProvider != null && resourceProvider.isFixedLayout()) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            if (chapterUrls != null) {
                this.chapterUrls = chapterUrls;
            }
            setupWebViewClient();
        }
    }

    // Without forcing, reloads the section measurement should continue from. When a saved partial
    // record was loaded, at least section 1 is used. Forcing clears all results and restarts from
    // section 0 with auto-advance on.
    public void reloadChapter(boolean forceRepaginate) {
        if (!forceRepaginate) {
            if (autoContinue) {
                int theCurrentSection;
                if (!pendingCompute) {
                    theCurrentSection = currentSection;
                } else {
                    theCurrentSection = (currentSection < 1) ? 1 : currentSection;
                }
                loadChapter(theCurrentSection);
            }
        } else {
            autoContinue = false;
            webView.clearCache(true);
            webView.clearHistory();
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            autoContinue = true;
            clearRecords();
            reloadChapter(false);
        }
    }

    // Like applyTypography but always sends the line and paragraph heights to the page and never
    // the font size. Requires pageStyle from init.
    public void applyLineSpacing(boolean forceRepaginate, int fontSize, float lineSpacing) {
        if (webView != null) {
            if (forceRepaginate) {
                resetState();
            }

            // Integer division: sizes 14 and 15 both give offset 0, 18 gives 2. Example at spacing
            // 2 and size 18: line height 18 + 11 + 2.66 = 31.66, paragraph 10 + 1.84 = 11.84.
            int sizeOffset = (fontSize - 14) / 2;
            float fontLineHeight = 0;
            float paragraphHeight = 0;
            // Only exact values 1.5, 2 and 2.5 are handled; any other spacing leaves both heights
            // at 0.
            if (lineSpacing == 1.5f) {
                fontLineHeight = fontSize + (float) (5 + sizeOffset * 0.67);
                paragraphHeight = (float) (10 + sizeOffset * 0.92);
            } else if (lineSpacing == 2) {
                fontLineHeight = fontSize + (float) (11 + sizeOffset * 1.33);
                paragraphHeight = (float) (10 + sizeOffset * 0.92);
            } else if (lineSpacing == 2.5f) {
                fontLineHeight = fontSize + (float) (11 + sizeOffset * 1.33);
                paragraphHeight = (float) (19 + sizeOffset * 2.5);
            }

            this.fontSize = fontSize;
            this.lineSpacing = lineSpacing;

            pageStyle.setFontSize(fontSize);
            pageStyle.setLineHeight(fontLineHeight);
            pageStyle.setParagraphHeight(paragraphHeight);

            webView.loadUrl("javascript:setFontLineHeight('" + fontLineHeight + "')");
            webView.loadUrl("javascript:setParagraphHeight('" + paragraphHeight + "')");
        }
    }

    // fontOption picks which WebView generic family receives the font; 4 only updates pageStyle,
    // and 6 and 7 both set the serif family.
    public void setFontFamily(boolean forceRepaginate, int fontOption, String fontFamily) {
        if (this.webView != null) {

            if (forceRepaginate) {
                resetState();
            }

            pageStyle.setFontFamily(fontFamily);

            if (fontOption == 1) {//标准
                this.webView.getSettings().setStandardFontFamily(fontFamily);
            } else if (fontOption == 2) {//幻想
                this.webView.getSettings().setFantasyFontFamily(fontFamily);
            } else if (fontOption == 3) {//等宽
                this.webView.getSettings().setFixedFontFamily(fontFamily);
            } else if (fontOption == 4) {//无衬线，不处理
            } else if (fontOption == 5) {//草书
                this.webView.getSettings().setCursiveFontFamily(fontFamily);
            } else if (fontOption == 6) {
                this.webView.getSettings().setSerifFontFamily(fontFamily);
            } else if (fontOption == 7) {
                this.webView.getSettings().setSerifFontFamily(fontFamily);
            }
        }

    }

    // useLocalChapters is always updated, but a provider is kept only if none is set yet; release
    // clears it so a new book can set one.
    public void setResourceProvider(boolean useLocalChapters, PageResourceProvider resourceProvider) {

        this.useLocalChapters = useLocalChapters;

        if (this.resourceProvider == null) {
            this.resourceProvider = resourceProvider;
        }
    }

    // Computes the same line and paragraph heights as applyLineSpacing and stores them in
    // pageStyle, which buildChapterHtml receives for later chapter loads. When not initializing,
    // it also pushes them and the font size to the current page.
    public void applyTypography(boolean forceRepaginate, boolean initializing,
                                int fontSize, float lineSpacing) {

        if (webView != null) {
            if (forceRepaginate) {
                resetState();
            }

            int sizeOffset = (fontSize - 14) / 2;
            float fontLineHeight = 0;
            float paragraphHeight = 0;
            if (lineSpacing == 1.5f) {
                fontLineHeight = fontSize + (float) (5 + sizeOffset * 0.67);
                paragraphHeight = (float) (10 + sizeOffset * 0.92);
            } else if (lineSpacing == 2) {
                fontLineHeight = fontSize + (float) (11 + sizeOffset * 1.33);
                paragraphHeight = (float) (10 + sizeOffset * 0.92);
            } else if (lineSpacing == 2.5f) {
                fontLineHeight = fontSize + (float) (11 + sizeOffset * 1.33);
                paragraphHeight = (float) (19 + sizeOffset * 2.5);
            }

            this.fontSize = fontSize;
            this.lineSpacing = lineSpacing;

            pageStyle.setFontSize(fontSize);
            pageStyle.setLineHeight(fontLineHeight);
            pageStyle.setParagraphHeight(paragraphHeight);

            if (!initializing) {
                webView.loadUrl("javascript:setFontLineHeight('" + fontLineHeight + "')");
                webView.loadUrl("javascript:setParagraphHeight('" + paragraphHeight + "')");
                webView.loadUrl("javascript:setFontSize('" + fontSize + "')");

            }
        }
    }

    // Positional lookup, so it matches the section number only while sections were recorded from 0
    // without gaps.
    public SectionRecord getSection(int sectionNum) {
        return (sectionNum >= 0 && sectionNum < sectionRecords.size()) ? sectionRecords.valueAt(sectionNum) : null;
    }

    // Resets measuring progress without touching the WebView or autoContinue.
    public void clearRecords() {

        currentSection = 0;
        totalPages = 0;

        if (sectionRecords.size() != 0) {
            sectionRecords.clear();
        }

        if (!computeRecordJson.isEmpty()) {
            computeRecordJson = "";
        }

        computeFinished = false;
        pendingCompute = false;
    }

    public int getSectionCount() {
        return sectionCount;
    }


    // Returns the manager to its defaults so it can be reused for another book; pageStyle must
    // already exist from init.
    public void release() {

        bookId = 0;
        landscape = false;
        sectionCount = 0;
        pagingMode = 1;
        pageWidth = 0;
        pageHeight = 0;
        if (chapterUrls != null && !chapterUrls.isEmpty()) {
            chapterUrls.clear();
        }
        resetState();
        pageStyle.reset();
        autoContinue = true;
        useLocalChapters = false;
        if (resourceProvider != null) {
            resourceProvider = null;
        }

        // Must come before the WebView is destroyed so a pending measure callback cannot touch it.
        mainHandler.removeCallbacksAndMessages(null);

        if (webView != null) {
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            // Loading an empty document stops any page still loading before the view is detached
            // and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            // remove from view
            ViewGroup vg = (ViewGroup) (webView.getParent());
            if (vg != null) {
                vg.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}

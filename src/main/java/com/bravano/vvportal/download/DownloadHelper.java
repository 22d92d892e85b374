/*
 * Static helpers for fetching playback and document data and for ranged downloads of big PDF
 * files. parsePdfInfo turns a JSON page map into a PdfDocumentInfo, and buildPdfPageRequests
 * expands that into one request per page. openRangeConnection and openFileAt let a caller fetch a
 * byte range and write it at a file offset, and closeStreams releases them afterwards. The
 * playback and JSON requests wrap ApiClient observables and parse responses through
 * ResponseParser, opening and closing the shared database around each playback parse.
 */
package com.bravano.vvportal.download;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.db.core.manager.DatabaseManager;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.network.ResponseParser;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.playback.model.PlaybackInfo;
import com.bravano.vvportal.storage.StorageUtils;
import com.bravano.vvportal.viewer.pdf.bigpdf.model.PdfDocumentInfo;
import com.bravano.vvportal.viewer.pdf.bigpdf.model.PdfPageEntry;
import com.bravano.vvportal.viewer.pdf.bigpdf.model.PdfPageRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
    /**
     * A missing file reports 0, the same as an empty file.
     */
    public static long getFileSize(File file) {
        if (file.exists()) {
            return file.length();
        }

        return 0;
    }

    @SuppressLint("CheckResult")
    public static PlaybackInfo fetchPlaybackInfo(int bid, final String dto) throws JSONException {

        // A one-element array lets the anonymous consumer store its result through a final local;
        // the method returns whatever the consumer has written by the time subscribe returns.
        final PlaybackInfo[] playbackInfo = {null};

        ApiClient.requestPlayback(bid).subscribe(new Consumer<Pair<String, Map<String, String>>>() {
            @Override
            public void accept(Pair<String, Map<String, String>> response) {
                AppDatabase db = DatabaseManager.getInstance().openDatabase();

                try {
                    // A parse failure is logged and leaves the result null.
                    playbackInfo[0] = ResponseParser.parsePlayback(db, response.first, response.second, dto);
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // 请求万一失败了 那么返回空的 playbackInfo
            }
        });

        return playbackInfo[0];
    }

    public static PdfDocumentInfo parsePdfInfo(String content, int pdfLen) throws JSONException {
        JSONObject jsonContent = new JSONObject(content);
        // optJSONArray gives null when pages is absent or not an array, and the method then
        // returns null; missing md5, filesize or pagenumber fall back to defaults.
        JSONArray jsonPages = jsonContent.optJSONArray("pages");

        if (jsonPages != null) {
            String md5 = jsonContent.optString("md5");
            long fileSize = jsonContent.optLong("filesize");
            int pageNum = jsonContent.optInt("pagenumber");

            // 总页数pdfLen 小于pdf总页数pageNum 取pdfLen
            if (pageNum > pdfLen) {
                // Example: pagenumber 12 with pdfLen 10 gives 10, while pagenumber 8 stays 8.
                pageNum = pdfLen;
            }

            SparseArray<PdfPageEntry> array = new SparseArray<>();
            for (int i = 0; i < jsonPages.length(); i++) {
                JSONObject json = jsonPages.optJSONObject(i);

                if (json != null) {
                    int page = json.optInt("page");

                    // 说明概览低于总页数了就不要再循环了
                    if (page > pdfLen) {
                        // Entries after the first page above pdfLen are not read even if they hold
                        // lower pages, so the map is complete only when pages arrive in ascending
                        // order.
                        break;
                    }

                    long start = json.optLong("start");
                    long end = json.optLong("end");
                    String md5Page = json.optString("md5");
                    PdfPageEntry entry = new PdfPageEntry(page, start, end, md5Page);
                    // Keyed by page number, so a repeated page keeps the last entry.
                    array.put(page, entry);
                }
            }

            return new PdfDocumentInfo(array, pageNum, fileSize, md5);
        }

        return null;
    }

    public static RandomAccessFile openFileAt(File file, long offset) throws IOException {
        // Mode rws opens the file for reading and writing, creates it if missing, and writes
        // content and metadata synchronously on each update.
        RandomAccessFile source = new RandomAccessFile(file, "rws");

        source.seek(offset);

        return source;
    }

    /**
     * Gives the same path getPathForType builds for types other than 103, minus any .crypt suffix.
     */
    public static String getCachePath(String fileName) {
        return VVPApplication.instance.pathConfig.cacheDir + "/" + fileName;
    }

    public static HttpURLConnection openRangeConnection(URL url, long start, long end, long offset) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        // A start of -1 means no base; otherwise offset is relative to start, while end stays
        // absolute. Example: start 1000, offset 200, end 1999 gives bytes=1200-1999, and end -1
        // gives bytes=1200-.
        if (start != -1) {
            offset += start;
        }

        httpURLConnection.setConnectTimeout(60 * 1000);
        httpURLConnection.setReadTimeout(30 * 1000);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setAllowUserInteraction(true);

        String rangeStr;
        if (end == -1) {
            rangeStr = "bytes=" + offset + "-";
        } else {
            rangeStr = "bytes=" + offset + "-" + end;
        }
        httpURLConnection.setRequestProperty("Range", rangeStr);

        // The connection is already open on return, and the caller must release it, for example
        // through closeStreams.
        httpURLConnection.connect();

        return httpURLConnection;
    }

    public static ArrayList<PdfPageRequest> buildPdfPageRequests(int pageNum, int resType, String fileName, boolean isEdu, File file, PdfDocumentInfo localDocumentInfo, PdfDocumentInfo onlineDocumentInfo) throws IOException {
        String path = "";
        String filePath = "";

        // Edu documents keep every page in the one given file and use the local map; otherwise
        // each page gets its own hashed file name in the resource directory and the online map is
        // used.
        if (isEdu) {
            filePath = file.getAbsolutePath();
        } else {
            path = StorageUtils.getResourceDir(resType, "").getAbsolutePath();
        }

        ArrayList<PdfPageRequest> array = new ArrayList<>();
        // Pages are numbered from 1 to pageNum, and a pageNum of 0 yields an empty list.
        for (int i = 0; i < pageNum; i++) {
            int pageNo = i + 1;
            PdfPageEntry entry;
            if (isEdu) {
                entry = localDocumentInfo.pageMap.get(pageNo);
            } else {
                entry = onlineDocumentInfo.pageMap.get(pageNo);
            }

            if (entry != null) {
                if (!isEdu) {
                    filePath = path + File.separator + StorageUtils.hashFileName(fileName + "_" + pageNo);
                }

                PdfPageRequest pageRequest = new PdfPageRequest(filePath, pageNo, entry.start, entry.end);

                array.add(pageRequest);
            } else {
                // A single page missing from the map fails the whole build rather than returning a
                // partial list.
                throw new IOException("big pdf map has null");
            }
        }

        return array;
    }

    @SuppressLint("CheckResult")
    public static void requestJsonAsync(final Consumer<String> onResponse, final Consumer<Throwable> onError) throws JSONException {

        // Exceptions from parsing, and from onResponse itself, reach onError in the same way as
        // request failures.
        ApiClient.requestJson().subscribe(response -> {
            try {
                onResponse.accept(ResponseParser.parseJson(response.first, response.second));
            } catch (Exception e) {
                onError.accept(e);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError.accept(throwable);
            }
        });
    }

    public static void requestPlaybackAsync(
            final Consumer<PlaybackInfo> onResponse,
            final Consumer<Throwable> onError,
            int bid,
            final String dto) throws JSONException {
        ApiClient.requestPlayback(bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, Map<String, String>>>() {
                    @Override
                    public void accept(Pair<String, Map<String, String>> response) throws Exception {
                        // Closing in finally keeps each open paired with a close even when parsing
                        // or onResponse throws.
                        AppDatabase db = DatabaseManager.getInstance().openDatabase();
                        try {
                            PlaybackInfo playbackInfo = ResponseParser.parsePlayback(db, response.first, response.second, dto);
                            onResponse.accept(playbackInfo);
                        } catch (Exception e) {
                            onError.accept(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError.accept(throwable);
                    }
                });
    }

    public static void closeStreams(InputStream input, RandomAccessFile output, HttpURLConnection conn) throws IOException {
        // Null arguments are skipped, so this can take whatever was opened before a failure; the
        // connection is disconnected before the file and the input stream are closed.
        if (conn != null) {
            conn.disconnect();
        }
        if (output != null) {
            output.close();
        }
        if (input != null) {
            input.close();
        }
    }

    public static String getDocumentPath(String fileName) {
        return VVPApplication.instance.pathConfig.documentDir + "/" + fileName;
    }

    public static String getPathForType(String fileName, int resType) {
        String path;
        // Type 103 goes to the document directory and all other types to the cache directory.
        // Example: type 4 with name a gives cacheDir/a.crypt, and type 103 gives documentDir/a.
        if (resType == 103) {
            path = VVPApplication.instance.pathConfig.documentDir + "/" + fileName;
        } else {
            path = VVPApplication.instance.pathConfig.cacheDir + "/" + fileName;
        }

        // these resource types are stored encrypted
        if (resType == 4
                || resType == 6
                || resType == 7) {
            path += ".crypt";
        }

        return path;
    }
}

/*
 * Exercises DownloadHelper against a ContentServer that serves a temporary folder. The server
 * starts on a free port before each test, and its URL is stored as server_url. The tests fetch
 * playback JSON, run the async requests, turn a big-PDF index into byte-range page requests, and
 * resume a ranged download into one file. Async answers posted to the main looper are collected in
 * lists and waited for with awaitMain.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.helper.AppSettings;
import com.bravano.vvportal.multimedia.playback.model.PlaybackInfo;
import com.bravano.vvportal.storage.StorageUtils;
import com.bravano.vvportal.viewer.pdf.bigpdf.model.PdfDocumentInfo;
import com.bravano.vvportal.viewer.pdf.bigpdf.model.PdfPageRequest;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private File served;

    /**
     * Overwrites any earlier file of that name, so a test can change what the server returns
     * between calls.
     */
    private void serve(String name, String text) throws IOException {
        Files.write(new File(served, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws IOException {
        served = folder.newFolder("served");
        serve("playback-7.json", "{\"bid\":7,\"title\":\"Seven\",\"url\":\"http://host/7.mp3\",\"duration\":70}");
        serve("playback-8.json", "{\"bid\":8,\"title\":\"Eight\",\"url\":\"http://host/8.mp3\",\"duration\":80}");
        // Port 0 lets the system pick a free port, and the port actually used is read back from
        // getAddress.
        server = ContentServer.start(0, served);
        // commit rather than apply, so the URL is written before any test reads it.
        AppSettings.preferences().edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for exchanges still open.
        server.stop(0);
    }

    // Waits for a background answer handed to the main thread.
    private static void awaitMain(List<?> results) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, so it gives up after about 5 s
        // and the caller's assertion then fails on the empty list.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchPlaybackInfoParsesEachBookAndGivesNullOnFailure() throws Exception {
        // playback-7.json and playback-8.json were served in startServer; there is no
        // playback-9.json, so book 9 is expected to give null.
        assertEquals("Seven", DownloadHelper.fetchPlaybackInfo(7, "").title);
        PlaybackInfo eight = DownloadHelper.fetchPlaybackInfo(8, "");
        assertEquals(8, eight.bookId);
        assertEquals("http://host/8.mp3", eight.url);
        assertEquals(80, eight.duration);
        assertNull(DownloadHelper.fetchPlaybackInfo(9, ""));
    }

    @Test
    public void requestPlaybackAsyncAnswersOnMainThreadOrFails() throws Exception {
        List<Object> results = new ArrayList<>();
        // The answer and the error go into the same list, so the type of the first element tells
        // which callback ran.
        DownloadHelper.requestPlaybackAsync(results::add, results::add, 8, "");
        awaitMain(results);
        assertEquals("Eight", ((PlaybackInfo) results.remove(0)).title);

        // remove(0) above emptied the list, so awaitMain waits for this second answer.
        DownloadHelper.requestPlaybackAsync(results::add, results::add, 9, "");
        awaitMain(results);
        assertTrue(results.get(0) instanceof IOException);
    }

    @Test
    public void requestJsonAsyncGivesTextOrError() throws Exception {
        List<Object> answers = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        serve("data.json", "{\"books\":[1,2]}");
        DownloadHelper.requestJsonAsync(answers::add, errors::add);
        // No awaitMain here: the JSON answer is expected to arrive during the call itself.
        assertEquals("{\"books\":[1,2]}", answers.get(0));

        // An HTML page and a JSON body with status and message are both expected to reach the
        // error callback, leaving one answer and two errors.
        serve("data.json", "<html>maintenance</html>");
        DownloadHelper.requestJsonAsync(answers::add, errors::add);
        serve("data.json", "{\"status\":3,\"message\":\"no such user\"}");
        DownloadHelper.requestJsonAsync(answers::add, errors::add);
        assertEquals(1, answers.size());
        assertEquals(2, errors.size());
    }

    @Test
    public void bigPdfPagesBecomeRangeRequests() throws Exception {
        // The index lists pages 1 to 3 and then page 1 again with range 0..9, while pdfLen 2 is
        // passed below.
        String index = "{\"md5\":\"abc\",\"filesize\":300,\"pagenumber\":5,\"pages\":["
                + "{\"page\":1,\"start\":0,\"end\":99},{\"page\":2,\"start\":100,\"end\":199},"
                + "{\"page\":3,\"start\":200,\"end\":299},{\"page\":1,\"start\":0,\"end\":9}]}";
        PdfDocumentInfo info = DownloadHelper.parsePdfInfo(index, 2);
        assertEquals(2, info.pageNum);
        // Only pages 1 and 2 are expected, and page 1 must keep end 99, so the later duplicate
        // with end 9 must not replace it.
        assertEquals("pages past pdfLen end the index", 2, info.pageMap.size());
        assertEquals(99, info.pageMap.get(1).end);
        // An index without these fields gives null.
        assertNull(DownloadHelper.parsePdfInfo("{}", 2));

        File pdf = folder.newFile("book.pdf");
        // Shared mode: the second request is expected to point at book.pdf and carry page 2's own
        // range 100..199.
        List<PdfPageRequest> shared = DownloadHelper.buildPdfPageRequests(2, 4, "book", true, pdf, info, null);
        assertEquals(pdf.getAbsolutePath(), shared.get(1).filePath);
        assertEquals(100, shared.get(1).start);
        assertEquals(199, shared.get(1).end);

        // Per-page mode: each page gets its own file in type 4's resource dir, named by hashing
        // book_2 for page 2.
        List<PdfPageRequest> perPage = DownloadHelper.buildPdfPageRequests(2, 4, "book", false, null, null, info);
        assertEquals(new File(StorageUtils.getResourceDir(4, ""), StorageUtils.hashFileName("book_2")).getAbsolutePath(),
                perPage.get(1).filePath);
        try {
            // Page 3 was cut from the map by pdfLen 2, so asking for it is expected to throw
            // IOException.
            DownloadHelper.buildPdfPageRequests(3, 4, "book", false, null, null, info);
            fail("page 3 is not in the map");
        } catch (IOException expected) {
        }
    }

    @Test
    public void rangedDownloadResumesIntoTheSameFile() throws Exception {
        byte[] content = new byte[20000];
        // Seeding with 1 gives the same 20000 bytes on every run.
        new Random(1).nextBytes(content);
        Files.write(new File(served, "big.bin").toPath(), content);
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin");
        File target = new File(DownloadHelper.getCachePath("big.bin"));

        // First part: bytes 0..7999, which is 8000 bytes, written at offset 0.
        fetch(url, 0, 7999, 0, target);
        assertEquals(8000, DownloadHelper.getFileSize(target));
        // Resume with start 5000 and offset 3000: fetch writes at 5000 + 3000 = 8000, and for the
        // file to equal content the connection must ask from byte 8000 to the end (end -1).
        fetch(url, 5000, -1, 3000, target);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));

        assertEquals(0, DownloadHelper.getFileSize(new File(served, "none")));
        String documents = VVPApplication.instance.pathConfig.documentDir;
        // Type 103 maps to the document dir, and type 6 maps to the cache path with .crypt
        // appended.
        assertEquals(documents + "/a.pdf", DownloadHelper.getPathForType("a.pdf", 103));
        assertEquals(DownloadHelper.getDocumentPath("a.pdf"), DownloadHelper.getPathForType("a.pdf", 103));
        assertEquals(DownloadHelper.getCachePath("a.pdf") + ".crypt", DownloadHelper.getPathForType("a.pdf", 6));
    }

    // Writes the answer to a range request at the offset where the range starts.
    private static void fetch(URL url, long start, long end, long offset, File target) throws IOException {
        HttpURLConnection connection = DownloadHelper.openRangeConnection(url, start, end, offset);
        // 206 confirms the server honoured the range; a 200 would carry the whole file, and the
        // writes below would land in the wrong place.
        assertEquals(206, connection.getResponseCode());
        InputStream input = connection.getInputStream();
        // max keeps a negative start from moving the position before the range; writing begins at
        // the range start plus the resume offset.
        RandomAccessFile output = DownloadHelper.openFileAt(target, Math.max(start, 0) + offset);
        byte[] buffer = new byte[4096];
        for (int n; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
        DownloadHelper.closeStreams(input, output, connection);
    }
}

// Stand-in for the app's content server, which can't be had here: it serves a folder on loopback.
// Files come with Range support; GET /api/playback?bid=N answers with the folder's playback-N.json
// and GET /api/json with its data.json (404 where the file is missing).
// Start: java -cp target/classes contentserver.ContentServer PORT FOLDER
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File file;
        if (path.equals("/api/playback")) {
            file = new File(folder, "playback-" + (query == null ? "" : query.replace("bid=", "")) + ".json");
        } else if (path.equals("/api/json")) {
            file = new File(folder, "data.json");
        } else {
            file = new File(folder, path);
        }
        if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }

        long size = file.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (!m.matches() || Long.parseLong(m.group(1)) >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }

        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
        long length = end - start + 1;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile input = new RandomAccessFile(file, "r"); OutputStream output = exchange.getResponseBody()) {
            input.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int n = input.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) {
                    break;
                }
                output.write(buffer, 0, n);
                length -= n;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        start(Integer.parseInt(args[0]), folder);
        System.out.println("serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + args[0]);
    }
}

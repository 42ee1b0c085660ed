// Stand-in for the app's own web server (the api/ requests: get-presigned-url, PDF upload, send-email, delete-user; the user's backups: / and /image); run it on this machine with `java -cp target/classes server.LocalApiServer [port] [folder]` and point the app at it with -Deasyhttp.server=http://127.0.0.1:PORT.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class LocalApiServer {
    private final Path folder;

    private LocalApiServer(Path folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        LocalApiServer api = new LocalApiServer(folder);
        Files.createDirectories(folder.resolve("uploads"));
        Files.createDirectories(folder.resolve("outbox"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get(args.length > 1 ? args[1] : "target/local-server"));
        System.out.println("listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.equals("/get-presigned-url")) {
            // The upload goes back to this server, under a new key that send-email names later.
            String key = UUID.randomUUID().toString();
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/" + key;
            reply(exchange, 200, "{\"url\":\"" + url + "\",\"fileS3Key\":\"" + key + "\"}");
        } else if ("PUT".equals(method) && path.startsWith("/upload/")) {
            Files.write(folder.resolve("uploads").resolve(Paths.get(path).getFileName()), body);
            reply(exchange, 200, "");
        } else if ("POST".equals(method) && (path.equals("/send-email") || path.equals("/delete-user"))) {
            // No mail is sent from here: each request is kept in the outbox folder. The accounts
            // are kept by the Parse stand-in on the device, not here, so delete-user is agreed to:
            // DeleteAccountActivity checks the password and deletes the user there.
            Files.write(folder.resolve("outbox").resolve(path.substring(1) + "-" + System.nanoTime() + ".json"), body);
            reply(exchange, 200, path.equals("/delete-user") ? "{\"code\":0,\"message\":\"deleted\"}" : "{}");
        } else if ("POST".equals(method) && (path.equals("/") || path.equals("/image"))) {
            // A user's backup: "/" keeps the uploaded archive (the database alone comes as
            // multipart/form-data, the files and database together as a plain body), and "/image"
            // hands the files in it back after a log-in, at the top of a new archive.
            String user = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("username=")) user = pair.substring(9);
            }
            boolean database = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/form-data");
            Path file = folder.resolve("uploads").resolve(URLEncoder.encode(user, "UTF-8") + (database ? "-db.zip" : ".zip"));
            if (path.equals("/")) {
                Files.write(file, body);
                reply(exchange, 200, "{}");
            } else if (Files.exists(file)) {
                reply(exchange, 200, flatten(file));
            } else {
                reply(exchange, 404, "{\"errorCode\":404,\"errorMsg\":\"no backup\"}");
            }
        } else {
            reply(exchange, 404, "{\"errorCode\":404,\"errorMsg\":\"not found\"}");
        }
    }

    private static byte[] flatten(Path archive) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                out.putNextEntry(new ZipEntry(Paths.get(entry.getName()).getFileName().toString()));
                in.transferTo(out);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the more-apps server behind Utils.appsServerUrl: serves apps.json and the logo PNGs
// from a folder (stubs/server) on 127.0.0.1. In .json files "${server}" becomes this server's base URL.
package com.tormelin.auto.background.cut.gardenphotoeditor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServer {

    public static File dir = new File("stubs/server");
    private static HttpServer server;

    /** Starts serving dir on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dir, exchange.getRequestURI().getPath());
                boolean inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
                if (!inside || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                boolean json = file.getName().endsWith(".json");
                if (json) {
                    body = new String(body, StandardCharsets.UTF_8).replace("${server}", base).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Serves stubs/server (or the folder in args[0]) on the port of Utils.appsServerUrl. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            dir = new File(args[0]);
        }
        int port = start(URI.create(Utils.appsServerUrl).getPort());
        System.out.println("More-apps server on http://127.0.0.1:" + port + "/apps.json");
    }
}

/*
 * Stand-in for the game's server, which is not part of this project: a small HTTP server on the
 * JDK's own com.sun.net.httpserver, on this machine. It serves the files of a folder (the cloud
 * config cloud_config.json, notification icons) and takes stats reports at /stats?report=...,
 * printing each one and keeping them in reports for whoever started it.
 *
 * Run: java stubs/gameserver/GameServer.java FOLDER [PORT]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    /** The port of the app's game_server_url. */
    public static final int DEFAULT_PORT = 18642;

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GameServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                respond(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                respond(exchange, 404, "not found".getBytes());
            }
        });
        server.createContext("/stats", exchange -> {
            String report = exchange.getRequestURI().getQuery();
            System.out.println("stats report: " + report);
            reports.add(report);
            respond(exchange, 200, new byte[0]);
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new GameServer(new File(args[0]), port);
        System.out.println("game server stand-in: serving " + args[0] + " on 127.0.0.1:" + port);
    }
}

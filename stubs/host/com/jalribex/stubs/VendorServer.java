/*
 * Stand-in for the vendor's server, which can't be had here: the feedback form and the firmware
 * update check with the firmware files it holds. A JDK HttpServer on 127.0.0.1; start() points the
 * JVM's http.proxyHost / http.proxyPort at it, so the app's http://api.*.example URLs reach it
 * unchanged. Feedback posts are stored as lines in feedback.txt of its folder.
 */
package com.jalribex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VendorServer {
    public static final String FIRMWARE_TYPE = "teethcare";
    /** The newest firmware the server holds, as a file firmware/teethcare_125.zip. */
    public static final int FIRMWARE_VERSION = 125;

    /** Starts the server once per JVM and returns its folder. */
    public static synchronized File start() throws IOException {
        String dir = System.getProperty("vendor.server.dir");
        if (dir != null)
            return new File(dir);
        File root = Files.createTempDirectory("vendor-server").toFile();
        File firmware = new File(root, "firmware");
        firmware.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(
                new File(firmware, FIRMWARE_TYPE + "_" + FIRMWARE_VERSION + ".zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.bin"));
            zip.write(new byte[64]);
            zip.putNextEntry(new ZipEntry("app.dat"));
            zip.write(new byte[14]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/intlsso/opinion/save", exchange -> saveFeedback(root, exchange));
        server.createContext("/device/firmware/update", exchange -> checkUpdate(firmware, exchange));
        server.createContext("/firmware/", exchange -> {
            File file = new File(firmware, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile())
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            else
                send(exchange, 404, new byte[0]);
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("vendor.server.dir", root.getAbsolutePath());
        return root;
    }

    /** Every stored feedback post, oldest first, as its form fields. */
    public static List<Map<String, String>> feedbackPosts() throws IOException {
        List<Map<String, String>> posts = new ArrayList<>();
        File file = new File(start(), "feedback.txt");
        if (file.isFile())
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, String> post = new LinkedHashMap<>();
                for (String field : line.split("\t")) {
                    String[] kv = field.split("=", 2);
                    post.put(kv[0], kv[1].replace("\\n", "\n"));
                }
                posts.add(post);
            }
        return posts;
    }

    private static void saveFeedback(File root, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"([^\"]*)\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL)
                .matcher(body);
        StringBuilder line = new StringBuilder();
        boolean hasContent = false;
        while (m.find()) {
            if (line.length() > 0)
                line.append('\t');
            line.append(m.group(1)).append('=').append(m.group(2).replace("\n", "\\n").replace("\t", " "));
            hasContent |= m.group(1).equals("content") && !m.group(2).isEmpty();
        }
        if (hasContent)
            Files.write(new File(root, "feedback.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        sendJson(exchange, "{\"msgCode\":" + (hasContent ? 1 : 301) + "}");
    }

    /** 1052 with the newest firmware of the asked type when it is newer than the asked version, else 1051. */
    private static void checkUpdate(File firmware, HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String type = query.getOrDefault("type", "");
        int asked = query.getOrDefault("version", "").matches("\\d+") ? Integer.parseInt(query.get("version")) : 0;
        int newest = -1;
        String[] files = firmware.list();
        for (String name : files == null ? new String[0] : files) {
            Matcher m = Pattern.compile(Pattern.quote(type) + "_(\\d+)\\.zip").matcher(name);
            if (m.matches())
                newest = Math.max(newest, Integer.parseInt(m.group(1)));
        }
        if (newest > asked)
            sendJson(exchange, "{\"msgCode\":1052,\"data\":{\"url\":\"http://api.vendor.example/firmware/"
                    + type + "_" + newest + ".zip\",\"version\":\"" + newest + "\"}}");
        else
            sendJson(exchange, "{\"msgCode\":1051}");
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

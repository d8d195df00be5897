/*
 * Tests call start with the application context before the push client needs its server. The first
 * call creates one local HTTP server and reuses it on later calls. That server answers every
 * request with {"code":0} and the shared status, then queues the request as "path?body" for next.
 * Every call to start writes a new config zip that holds the bound port and appends it to the
 * app's asset packages.
 */
package com.cmcm.sdk.push;

import android.content.Context;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the push server on 127.0.0.1, and lays a cmpush_config that points at it over the app's
 * own asset (an asset package added last to the app's AssetManager, so it is read first).
 */
public final class PushServer {
    /**
     * The server's handler thread fills this queue and next drains it; the blocking queue lets a
     * test wait across threads.
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * This is the HTTP status for every later response, 200 by default. It is volatile because
     * tests set it while the handler thread reads it.
     */
    public static volatile int status = 200;
    private static HttpServer server;

    public static void start(Context app) throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, which is read back from getAddress when
            // the config is written.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = exchange.getRequestBody().readAllBytes();
                byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
                // The request is queued only after the response is closed, so by the time next
                // returns it, the client has its answer.
                requests.add(exchange.getRequestURI().getPath() + "?" + new String(body, StandardCharsets.UTF_8));
            });
            server.start();
        }
        String config = "{\"appflag\":\"fitness_test\",\"overseasurl\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "\",\"xiaomi\":{\"appid\":\"test-id\",\"appkey\":\"test-key\"}}";
        File zip = new File(app.getCacheDir(), "cmpush_config.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under assets/ so that, once the zip is loaded as an asset package, it
            // is read as the asset cmpush_config.
            out.putNextEntry(new ZipEntry("assets/cmpush_config"));
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = app.getAssets();
        ApkAssets[] apks = assets.getApkAssets();
        // copyOf keeps the app's packages in their order and adds one empty slot at the end, which
        // the zip's package fills.
        ApkAssets[] withConfig = Arrays.copyOf(apks, apks.length + 1);
        withConfig[apks.length] = ApkAssets.loadFromPath(zip.getPath());
        assets.setApkAssets(withConfig, true);
    }

    /** The next request the server answered, as "path?body"; null after 5 s. */
    public static String next() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    public static void stop() {
        // Requires an earlier start; a delay of 0 stops the server without waiting for exchanges
        // in progress.
        server.stop(0);
    }
}

/*
 * Runs HttpDownload and HttpMd5CheckDownload against a local HttpServer that serves BODY at /file,
 * and records every observer event as {event, value, len}. The tests check the written bytes, the
 * first and last events, the md5 check, and how an HTTP error code is reported.
 */
package com.cmcm.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
    private static final byte[] BODY = new byte[20000];
    private static HttpServer server;
    private final List<int[]> events = new ArrayList<>();
    /**
     * The lambda ignores obj and keeps only the three ints.
     */
    private final Download.DownloadObserver observer = (event, value, len, obj) -> events.add(new int[]{event, value, len});

    @BeforeClass
    public static void startServer() throws Exception {
        // Filled before the server starts, so every response is 20000 bytes of 7.
        Arrays.fill(BODY, (byte) 7);
        // Port 0 lets the system choose a free port, and url() reads the port that was bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void bodyIsWrittenToTheFileWithItsEvents() throws Exception {
        File file = File.createTempFile("download", ".bin");
        assertTrue(new HttpDownload().downloadData(url("/file"), file.getPath(), observer, null));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The first event carries value 1000 and len 0; the last carries value 1000 and the full
        // length.
        assertArrayEquals(new int[]{1, 1000, 0}, events.get(0));
        assertEquals(2, events.get(1)[0]);
        assertArrayEquals(new int[]{3, 1000, BODY.length}, events.get(events.size() - 1));
    }

    @Test
    public void md5IsChecked() throws Exception {
        File file = File.createTempFile("download", ".bin");
        String md5 = "0F2AEF864AB1269A0702286DCC7F06FC";
        assertTrue(new HttpMd5CheckDownload().downloadData(url("/file"), file.getPath(), observer, md5));
        // Cleared so that the last event checked belongs to the failing run, whose value is 1009.
        events.clear();
        assertFalse(new HttpMd5CheckDownload().downloadData(url("/file"), file.getPath(), observer, "00"));
        assertEquals(1009, events.get(events.size() - 1)[1]);
    }

    @Test
    public void httpErrorIsOffsetBy2000() throws Exception {
        File file = File.createTempFile("download", ".bin");
        // /missing matches no context, so the server answers 404, which is reported as 2404.
        assertFalse(new HttpDownload().downloadData(url("/missing"), file.getPath(), observer, null));
        assertArrayEquals(new int[]{3, 2404, 0}, events.get(events.size() - 1));
    }
}

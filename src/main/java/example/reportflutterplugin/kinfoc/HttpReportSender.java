/*
 * Posts a report's bytes to a URL over HTTP on a caller-supplied executor and reports the outcome
 * through a callback. send wraps the report in a task and submits it. The task reads the response
 * body line by line and parses it into a result code and a server time. It calls onSuccess only
 * when the body is well formed with result 1, and onFailure in every other case.
 */
package example.reportflutterplugin.kinfoc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpReportSender implements ReportSender {

    public HttpReportSender() {
    }

    private ExecutorService executor;

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void send(ReportData2 data, String url, Callback callback) {
        SendTask task = new SendTask(data, url, callback);
        ExecutorService executor = this.executor;
        // With no executor set, the task is dropped: nothing is sent and the callback is never
        // called, so setExecutor must come before send.
        if (executor != null)
            executor.submit(task);
    }

    private class SendTask implements Runnable {
        private final ReportData2 report;
        private final String url;
        private final Callback callback;

        private SendTask(ReportData2 report, String url, Callback callback) {
            this.url = url;
            this.report = report;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean success = false;
            ServerResponse response = null;
            try {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(RequestBody.create(null, report.getData()))
                            .build();
                    Response ret = client.newCall(request).execute();
                    if (ret.isSuccessful() && ret.body() != null) {
                        InputStream inputStream = ret.body().byteStream();
                        String content = "";
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = in.readLine()) != null) {
                            content = content + line;
                            // Each line is joined back with CRLF so the text matches the separator
                            // that parse splits on.
                            content = content + "\r\n";
                        }

                        // Only a parsed body with result=1 counts as success.
                        response = ServerResponse.parse(content);
                        if (response != null && response.result == 1)
                            success = true;
                    }
                    ret.close();
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            } finally {
                // The callback runs in finally, so it fires once per task whatever happened.
                // success is set only together with a non-null response, so response is non-null
                // whenever onSuccess is called.
                if(callback != null) {
                    try {
                        if (success)
                            callback.onSuccess(response.time, report);
                        else
                            callback.onFailure(report);
                    } catch (Throwable ignored) {
                        //ignore it, don't affect the whold flow.
                    }
                }
            }
        }
    }

    /**
     * Parsed form of the server's reply; each field stays 0 when its value is missing or not a
     * number.
     */
    static public class ServerResponse {
        public long time = 0;
        public int result = 0;

        /*
        Expected body: "[common]\r\nresult=<int>\r\ntime=<long>\r\n"
         */
        static ServerResponse parse(String body) {
            try {
                if (TextUtils.isEmpty(body))
                    return null;
            } catch (Exception e) {
            }

            String[] lines = body.split("\r\n");
            ServerResponse response = new ServerResponse();
            // Bodies with fewer than three lines are not rejected: they return a response with
            // result 0, which the sender treats as failure. Example:
            // "[common]\r\nresult=1\r\ntime=42\r\n" splits into three lines and gives result 1 and
            // time 42.
            if (lines != null && lines.length >= 3) {
                if (!lines[0].equals("[common]"))
                    return null;

                if (!lines[1].startsWith("result="))
                    return null;

                // 7 is the length of "result="; likewise 5 is the length of "time=" below.
                String s = lines[1].substring(7).trim();
                try {
                    response.result = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (!lines[2].startsWith("time="))
                    return null;
                s = lines[2].substring(5).trim();
                try {
                    response.time = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
    }


}

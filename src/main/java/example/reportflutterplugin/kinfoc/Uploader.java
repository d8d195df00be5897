package example.reportflutterplugin.kinfoc;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import example.reportflutterplugin.ReportFlutterPlugin;

/**
 * Sends each record through HttpReportSender to the server that the config names for it: an
 * alive record at once, the others together once the delay has passed. While reporting is not
 * enabled (until agreeGDPR), and after a failed send, a record waits in the store until flush().
 */
public class Uploader {
    static final String STORE_DIR = "pending";

    private final Context context;
    private final ReportConfig config;
    private final HttpReportSender sender = new HttpReportSender();
    private final List<ReportData2> waiting = new ArrayList<>();
    private final Timer timer = new Timer("KInfocClient:delay", true);
    private final AtomicInteger stored = new AtomicInteger();
    private TimerTask delayed = null;
    private long delaySeconds = 0;

    private final ReportSender.Callback keepFailed = new ReportSender.Callback() {
        @Override
        public void onSuccess(long servertime, ReportData2 data) {
            data.setSent(true);
        }

        @Override
        public void onFailure(ReportData2 data) {
            keep(data);
        }
    };

    public Uploader(Context context, ReportConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setExecutor(ExecutorService executor) {
        sender.setExecutor(executor);
    }

    public synchronized void setDelay(long seconds) {
        delaySeconds = seconds;
    }

    public synchronized void enqueue(byte[] data, String name, boolean alive) {
        ReportData2 report = new ReportData2();
        report.setData(data);
        report.setName(name);
        if (!ReportFlutterPlugin.Companion.getReportEnabled()) {
            keep(report);
        } else if (alive) {
            send(report);
        } else {
            waiting.add(report);
            if (delayed == null) {
                delayed = new TimerTask() {
                    @Override
                    public void run() {
                        sendWaiting();
                    }
                };
                timer.schedule(delayed, delaySeconds * 1000);
            }
        }
    }

    /**
     * Sends at once what waits for the delay and, once reporting is enabled, what waits in the
     * store.
     */
    public synchronized void flush() {
        sendWaiting();
        if (!ReportFlutterPlugin.Companion.getReportEnabled()) {
            return;
        }
        File[] files = new File(PathUtils.getStorePath(context), STORE_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                ReportData2 report = new ReportData2();
                report.setData(FileStore.readFile(file));
                // An empty file is still being written: it waits for the next flush.
                if (report.getData() == null) {
                    continue;
                }
                // Stored as "<name>.<time>.<n>"; a failed send stores the record again.
                report.setName(file.getName().substring(0, file.getName().indexOf('.')));
                FileUtils.deleteFile(file.getPath());
                send(report);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the wait for the delay; the records keep waiting until the next enqueue's delay or
     * flush().
     */
    public synchronized void stop() {
        if (delayed != null) {
            delayed.cancel();
            delayed = null;
        }
    }

    private void sendWaiting() {
        List<ReportData2> reports;
        synchronized (this) {
            stop();
            reports = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (ReportData2 report : reports) {
            send(report);
        }
    }

    private void send(ReportData2 report) {
        sender.send(report, config.getServerUrl(report.getName()), keepFailed);
    }

    private void keep(ReportData2 report) {
        String fileName = report.getName() + "." + System.currentTimeMillis() + "." + stored.incrementAndGet();
        try {
            new FileStore(context).writeLocked(STORE_DIR, fileName, report.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

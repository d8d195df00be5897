/*
 * Holds reports made before reporting is enabled, as name-payload pairs, and replays them through
 * KInfocClient later. add appends entries while the cache is enabled. flushAsync starts a thread
 * that removes entries newest first and sends up to 200 of them. Once the list is found empty, or
 * disable is called, the cache stops taking entries.
 */
package example.reportflutterplugin.kinfoc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportCache {
    private static ReportCache instance;
    private List<PendingReport> pending = null;
    private boolean enabled = true;

    private ReportCache() {
    }

    public static synchronized ReportCache getInstance() {
        if (instance == null)
            instance = new ReportCache();
        return instance;
    }

    public synchronized void disable() {
        enabled = false;
    }

    public synchronized void add(String name, String data) {
        if (!enabled)
            return;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data))
            return;

        if (pending == null)
            pending = new ArrayList<PendingReport>();

        PendingReport item = new PendingReport(name, data);
        pending.add(item);
    }

    public synchronized void flushAsync() {
        if (pending == null || pending.isEmpty())
            return;

        new Thread() {
            @Override
            public void run() {
                int count = 0;
                PendingReport report;
                // At most 200 entries are replayed per flush; any beyond that stay in the list.
                while(count < 200) {
                    report = pollPending();
                    if (report == null)
                        break;
                    count++;
                    sendPending(report);
                }
            }
        }.start();
    }

    private synchronized PendingReport pollPending() {
        if (pending == null) {
            this.enabled = false;
            return null;
        }

        int count = pending.size();
        if (count<=0) {
            this.enabled = false;
            return null;
        }
        // Removing from the end takes the most recent report first and avoids shifting the rest of
        // the list.
        return pending.remove(count - 1);
    }

    private void sendPending(PendingReport report) {
        if (report == null || TextUtils.isEmpty(report.category)
                || TextUtils.isEmpty(report.payload))
            return;

        // Goes through the client's normal report path, so the entry is encoded and queued like a
        // fresh report.
        KInfocClient.getInstance().report(report.category, report.payload);
    }

    private class PendingReport {
        public String category;
        public String payload;

        public PendingReport(String category, String payload) {
            this.category = category;
            this.payload = payload;
        }
    }
}

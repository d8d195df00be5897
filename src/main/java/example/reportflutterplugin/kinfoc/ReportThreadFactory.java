/*
 * Creates pool threads named "KInfocClient:reportThread", each running its task inside a
 * PriorityRunnable so it runs at background priority.
 */
package example.reportflutterplugin.kinfoc;

import java.util.concurrent.ThreadFactory;

class ReportThreadFactory implements ThreadFactory {
    final KInfocClient client;

    ReportThreadFactory(KInfocClient client) {
        this.client = client;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(new PriorityRunnable(this, runnable), "KInfocClient:reportThread");
    }
}

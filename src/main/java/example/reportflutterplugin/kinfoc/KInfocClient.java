/*
 * Process-wide entry point that turns named payloads into encoded records and queues them on an
 * Uploader. Until the static enabled flag is set, reports go into ReportCache, and worker threads
 * in ReportExecutor block on a shared lock. sendInitMessage posts a message to a main-looper
 * handler that sets the flag, wakes the waiting workers and replays the cached reports. The
 * instance is built lazily from the plugin's application context and delegate. Its config,
 * executor and uploader are created only when that context is non-null.
 */
package example.reportflutterplugin.kinfoc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import example.reportflutterplugin.InfocDelegate;
import example.reportflutterplugin.ReportFlutterPlugin;
import example.reportflutterplugin.reportinfoc.InfocManager;

public class KInfocClient {

    private static KInfocClient instance = null;
    /**
     * Volatile so worker threads and the report path see the handler's update without holding a
     * lock.
     */
    private static volatile boolean enabled;

    private Context context = null;
    private String configPath = null;
    private int product = 0;
    private boolean ready = true;
    private Uploader dispatcher = null;
    private ReportConfig config = null;
    private InfocDelegate dataSource;

    KInfocClient(Context context, InfocDelegate dataSource) {
        this.context = context;
        if (this.context != null) {
            configPath = PathUtils.getDefaultPath(this.context);
            this.dataSource = dataSource;
            config = new ReportConfig(this.context, configPath);
            // With core size 0 and an unbounded queue, ThreadPoolExecutor runs queued tasks on a
            // single worker that starts on demand and ends after 20 seconds idle.
            executor = new ReportExecutor(0, 10,
                    20000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            dispatcher = new Uploader(this.context, config);
            dispatcher.setExecutor(executor);
            product = config.getProductId();
            InfocManager.getInstance().setContext(this.context);
        }
    }

    public static synchronized KInfocClient getInstance() {
        if (instance == null) {
            // Reads the plugin's static context and delegate on the first call; if the context is
            // still null then, the instance keeps null fields from then on and report returns
            // false.
            instance = new KInfocClient(ReportFlutterPlugin.appContext, ReportFlutterPlugin.infocDelegate);
        }
        return instance;
    }

    static private Object lock = new Object();
    static private EnableHandler handler = new EnableHandler();

    /**
     * Returns at once when already enabled. Otherwise a short-lived thread posts message 256 with
     * arg1 1 to the main-thread handler, so enabling happens later on the main looper.
     */
    public static void sendInitMessage() {
        if (KInfocClient.isEnabled()) {
            //Tongji has initialized
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what =  256;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * 上报
     */

    public boolean report(String name, String payload) {
        // A null context means the constructor skipped building the config and the uploader.
        if (context == null || payload == null) {
            return false;
        }
        return reportData(name, payload, false);
    }

    public void flush() {
        dataSource.reportAll();
        dispatcher.flush();
    }

    /**
     * 上报
     */
    public boolean reportData(String name, String payload, boolean alive) {
        // While disabled, reports are cached for later replay; when enabled but not ready, they
        // are dropped.
        if (!KInfocClient.isEnabled() ||
                !this.ready) {
            if (!KInfocClient.isEnabled()) {
                ReportCache.getInstance().add(name, payload);
            }
            return false;
        }

        byte[] data = null;
        try {
            data = InfocManager.getInstance().buildRecord(name, payload, dataSource.getAppName());
        } catch (Exception e) {
            // Build errors are rethrown only once GDPR consent is given; before that they are
            // swallowed, data stays null and the call returns false.
            if (ReportFlutterPlugin.Companion.isGdprAgreed()) {
                Log.e("KInfocClient", "getData " + Log.getStackTraceString(e));
                throw e;
            }
        }

        if (data == null) {
            return false;
        }

        dispatcher.enqueue(data, name, alive);
        return true;
    }

    public void setDelay(long delay) {
        if (dispatcher != null) {
            dispatcher.setDelay(delay);
        }
    }

    public void stop() {
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    private static final class EnableHandler extends Handler {
        private EnableHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 1 enables reporting: the flag is set before notifyAll so woken workers see it
            // and do not wait again, then cached reports are replayed. Any other arg1 disables
            // reporting and stops the cache from taking new entries.
            if (msg.what == 256) {
                if (msg.arg1 == 1) {
                    KInfocClient.updateEnabled(true);
                    synchronized (lock) {
                        KInfocClient.lock.notifyAll();
                    }
                    ReportCache.getInstance().flushAsync();
                } else {
                    KInfocClient.updateEnabled(false);
                    ReportCache.getInstance().disable();
                }
            }
        }
    }

    static void updateEnabled(boolean enable) {
        KInfocClient.setEnabled(enable);
    }

    ThreadPoolExecutor executor;

    class ReportExecutor extends  ThreadPoolExecutor {

        public ReportExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit,BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                    new ReportThreadFactory(KInfocClient.this));
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // Each worker checks here before every task and blocks while disabled, waiting on the
            // same lock that EnableHandler notifies, so queued uploads start only after enabling.
            // An interrupt ends the wait and the task runs anyway.
            synchronized (lock) {
                if (!KInfocClient.isEnabled()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

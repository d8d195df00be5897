/*
 * Wraps a pool task so its thread drops to Android background priority each time, just before the
 * task runs.
 */
package example.reportflutterplugin.kinfoc;

class PriorityRunnable implements Runnable {
    final ReportThreadFactory factory;
    final Runnable task;

    PriorityRunnable(ReportThreadFactory factory, Runnable task) {
        this.factory = factory;
        this.task = task;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}

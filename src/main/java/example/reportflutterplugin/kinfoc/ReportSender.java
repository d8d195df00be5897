/*
 * Callback for send results; success also carries the server time.
 */
package example.reportflutterplugin.kinfoc;

public interface ReportSender {
    public interface Callback {
        public void onSuccess(long servertime, ReportData2 data);
        public void onFailure(ReportData2 data);
    }
}

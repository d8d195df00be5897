/*
 * Mutable holder for one report: its encoded bytes, a name, a sent flag and a time value.
 * HttpReportSender posts getData() as the request body and passes the same object back through its
 * callback.
 */
package example.reportflutterplugin.kinfoc;

public class ReportData2 {
    private byte[] data = null;
    private String name = null;
    private boolean sent = false;
    private long time;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


}

/*
 * Checks that a queued PullWorker, once GDPR consent has been given through the
 * report_flutter_plugin channel, sends the local report server a body that ends with the
 * active-service record built from the app's name.
 */
package lose.belly.fat.women;

import static org.junit.Assert.assertNotNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import example.reportflutterplugin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class PullWorkerTest {

    @Test
    public void pullWorkerReportsActiveServiceWithAppName() throws Exception {
        ReportServer server = new ReportServer();
        server.startApp().call("report_flutter_plugin", "agreeGDPR", null);

        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(OneTimeWorkRequest.from(PullWorker.class));
        // The active service table's record (id 2) closes the body: appname as a string, its bytes xor 0x88.
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // The record header is the id 2, a zero byte, the name's length in one byte, and another
        // zero byte.
        tail.write(new byte[] {2, 0, (byte) appName.length(), 0});
        for (char c : appName.toCharArray()) {
            // write(int) keeps only the low 8 bits, so each char of the name adds exactly one
            // byte.
            tail.write(c ^ 0x88);
        }
        assertNotNull(server.bodyEndingWith(tail.toByteArray()));
        server.stop();
    }
}

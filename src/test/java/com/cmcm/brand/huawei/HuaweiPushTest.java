/*
 * Drives HuaweiPushRevicer's callbacks directly under Robolectric and checks two effects: the
 * request line PushServer receives, read with PushServer.next(), and the broadcasts that the
 * shadow application records. PushServer is started before each test and stopped once after the
 * class. HuaweiPushUtils is checked for its push availability and for where agent log lines go.
 */
package com.cmcm.brand.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cmcm.sdk.push.PushServer;
import com.cmcm.sdk.push.api.CMPushSDKDispatch;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lose.belly.fat.women.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {
    private final HuaweiPushRevicer receiver = new HuaweiPushRevicer();
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushServer.start(app);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @AfterClass
    public static void stopServer() {
        PushServer.stop();
    }

    private Intent lastHandedOn() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The newest broadcast; this throws IndexOutOfBoundsException when nothing has been
        // broadcast.
        return intents.get(intents.size() - 1);
    }

    @Test
    public void tokenIsStoredReportedAndHandedOn() throws Exception {
        receiver.onToken(app, "hw1", new Bundle());
        // The token is kept in the receiver's static field, posted to the register path with
        // huawei_regid, and handed on as an ACTION_REGISTER broadcast.
        assertEquals("hw1", HuaweiPushRevicer.token);
        String post = PushServer.next();
        assertTrue(post, post.startsWith("/rpc/device/register?") && post.contains("&huawei_regid=hw1"));
        assertEquals(CMPushSDKDispatch.ACTION_REGISTER, lastHandedOn().getAction());
        assertEquals("hw1", lastHandedOn().getStringExtra("token"));
    }

    @Test
    public void pushMsgIsReportedHandedOnAndItsRepeatDropped() throws Exception {
        // The head marks the message with pushid h1 and repeated "1"; the broadcast content keeps
        // only the body {"t":1}.
        byte[] msg = "{\"_cm_head\":{\"pushid\":\"h1\",\"repeated\":\"1\"},\"t\":1}".getBytes(StandardCharsets.UTF_8);
        assertFalse(receiver.onPushMsg(app, msg, new Bundle()));
        String post = PushServer.next();
        assertTrue(post, post.contains("&platform=huawei&push_through=0&pushid=h1&action=1&"));
        assertEquals("{\"t\":1}", lastHandedOn().getStringExtra("content"));
        // Delivering the same pushid again is reported with action=-1 and adds no broadcast, so
        // the count stays as it was.
        int handed = shadowOf(app).getBroadcastIntents().size();
        receiver.onPushMsg(app, msg, new Bundle());
        assertTrue(PushServer.next().contains("&action=-1&"));
        assertEquals(handed, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void clickEventIsReportedAndHandedOnWithoutTheHead() throws Exception {
        Bundle extras = new Bundle();
        // The opened event carries its message under "pushMsg" as a one-element JSON array, and
        // its pushid and msgid are reported with action=2.
        extras.putString("pushMsg", "[{\"_cm_head\":{\"pushid\":\"h2\",\"msgid\":\"m2\"},\"t\":2}]");
        receiver.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        String post = PushServer.next();
        assertTrue(post, post.contains("&pushid=h2&msgid=m2&action=2&"));
        assertEquals(CMPushSDKDispatch.ACTION_NOTIFICATION_CLICKED, lastHandedOn().getAction());
        assertEquals("{\"t\":2}", lastHandedOn().getStringExtra("content"));
    }

    @Test
    public void hwPushNeedsEmui() {
        // Under the test runtime the check answers false.
        assertFalse(HuaweiPushUtils.canUseHwPush(app));
    }

    @Test
    public void agentLogsGoToLogUtils() {
        HuaweiPushUtils.setLogCallBack();
        HMSAgentLog.d("one");
        HMSAgentLog.e("two");
        List<String> agentLines = new ArrayList<>();
        // Only this tag's lines that start with HMSAgent are kept, together with their log level,
        // so other output under the tag does not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtils.TAG)) {
            if (item.msg.startsWith("HMSAgent")) {
                agentLines.add(item.type + " " + item.msg);
            }
        }
        // d logs at DEBUG and e at ERROR, and each message is prefixed "HMSAgent :: ".
        assertEquals(List.of(Log.DEBUG + " HMSAgent :: one", Log.ERROR + " HMSAgent :: two"), agentLines);
    }
}

/*
 * Tests the message receiver and MiPushRegister under Robolectric against PushServer, which
 * records each request line and answers with PushServer.status. Each test sets up MainActivity,
 * then feeds the receiver command results or MiPushMessage payloads built by head(). It checks the
 * posts read with PushServer.next(), the broadcasts that the shadow application records, and what
 * MiPushClient recorded.
 */
package com.cmcm.brand.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cmcm.sdk.push.PushServer;
import com.cmcm.sdk.push.api.CMPushSDKDispatch;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import lose.belly.fat.women.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MiPushTest {
    private final MiPushMessageReceiver receiver = new MiPushMessageReceiver();
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushServer.start(app);
        // Reset before each test, because the failed-post test switches it to 500.
        PushServer.status = 200;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @AfterClass
    public static void stopServer() {
        PushServer.stop();
    }

    /**
     * Feeds a "register" command result that carries the token as its only argument.
     */
    private void register(String token) {
        receiver.onCommandResult(app, new MiPushCommandMessage("register", Collections.singletonList(token)));
    }

    private static String head(String pushid) {
        // The payload puts pushid, msgid "m-" + pushid and repeated "1" under _cm_head, with
        // {"title":"x"} as the body that is handed on.
        return "{\"_cm_head\":{\"pushid\":\"" + pushid + "\",\"msgid\":\"m-" + pushid + "\",\"repeated\":\"1\"},\"title\":\"x\"}";
    }

    private List<Intent> handedOn() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void startRegistersWithTheConfiguredAppIdAndKey() {
        // After activity setup, the client's recorded app id and key are the test values.
        assertEquals("test-id", MiPushClient.appId);
        assertEquals("test-key", MiPushClient.appKey);
    }

    @Test
    public void registerResultStoresTheTokenAndPostsIt() throws Exception {
        register("tok1");
        MiPushRegister register = new MiPushRegister();
        assertEquals("tok1", register.getRegId(app));
        assertTrue(register.isRegistered(app));
        String post = PushServer.next();
        assertTrue(post, post.startsWith("/rpc/device/register?"));
        assertTrue(post, post.contains("&appflag=fitness_test") && post.contains("&mipush_regid=tok1"));
    }

    @Test
    public void failedPostIsRecordedAndTheSameTokenIsPostedAgain() throws Exception {
        // The first post is answered with 500; the same token registered again is posted anyway,
        // and the event names the earlier failure.
        PushServer.status = 500;
        register("tok2");
        // Consumes the failed post so that the next read is the retry.
        PushServer.next();
        PushServer.status = 200;
        register("tok2");
        assertTrue(PushServer.next().contains("&event=register_mipush-last_time_report_fail"));
    }

    @Test
    public void unchangedTokenIsNotPostedAgainWithin22Hours() throws Exception {
        register("tok3");
        PushServer.next();
        // The repeat causes no post, so the first post read afterwards is the click feedback.
        register("tok3");
        receiver.onNotificationMessageClicked(app, new MiPushMessage(head("c0")));
        assertTrue(PushServer.next().startsWith("/rpc/feedback/android?"));
    }

    @Test
    public void passThroughIsReportedAndHandedOnOnce() throws Exception {
        receiver.onReceivePassThroughMessage(app, new MiPushMessage(head("p1")));
        String post = PushServer.next();
        // A pass-through reports action=1 and is broadcast only to the app's package, with the
        // head removed.
        assertTrue(post, post.startsWith("/rpc/feedback/android?") && post.contains("&pushid=p1") && post.contains("&action=1&"));
        Intent intent = handedOn().get(handedOn().size() - 1);
        assertEquals(CMPushSDKDispatch.ACTION_THROUGH_MESSAGE, intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals("{\"title\":\"x\"}", intent.getStringExtra("content"));

        int handed = handedOn().size();
        receiver.onReceivePassThroughMessage(app, new MiPushMessage(head("p1")));
        // The same pushid again reports action=-1 and adds no broadcast.
        assertTrue(PushServer.next().contains("&action=-1&"));
        assertEquals(handed, handedOn().size());
    }

    @Test
    public void emptyPassThroughIsDroppedAndAClickIsReported() throws Exception {
        int handed = handedOn().size();
        receiver.onReceivePassThroughMessage(app, new MiPushMessage(""));
        // An empty payload is dropped without a broadcast, and the next post read is the click's,
        // with action=2.
        assertEquals(handed, handedOn().size());
        receiver.onNotificationMessageClicked(app, new MiPushMessage(head("c1")));
        String post = PushServer.next();
        assertTrue(post, post.contains("&pushid=c1") && post.contains("&action=2&"));
        // The broadcast at the old count is the first one added after the empty message.
        assertEquals(CMPushSDKDispatch.ACTION_NOTIFICATION_CLICKED, handedOn().get(handed).getAction());
    }

    @Test
    public void arrivalIsParsedReportedAndHandedOn() throws Exception {
        receiver.onNotificationMessageArrived(app, new MiPushMessage(head("a1")));
        String post = PushServer.next();
        // An arrival is reported with push_through=1 and handed on without its head.
        assertTrue(post, post.contains("&push_through=1&pushid=a1") && post.contains("&action=1&"));
        Intent intent = handedOn().get(handedOn().size() - 1);
        assertEquals(CMPushSDKDispatch.ACTION_NOTIFICATION_ARRIVED, intent.getAction());
        assertEquals("{\"title\":\"x\"}", intent.getStringExtra("content"));
    }

    @Test
    public void registerUnregistersAndAsksForTopicsAndAlias() throws Exception {
        register("tok4");
        PushServer.next();
        MiPushRegister register = new MiPushRegister();
        // Unregistering clears the stored id to "" and its time to 0, so isRegistered turns false.
        register.unregister(app);
        assertEquals("", register.getRegId(app));
        assertEquals(0, register.getRegTime(app));
        assertFalse(register.isRegistered(app));
        // The comma-separated "a,b" is subscribed as two topics.
        register.subScrible(app, "a,b");
        assertTrue(MiPushClient.topics.containsAll(List.of("a", "b")));
        register.setAlias(app, "me");
        assertTrue(MiPushClient.aliases.contains("me"));
    }
}

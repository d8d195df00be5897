/*
 * Robolectric tests of the push message store, run against the instance returned by getInstance
 * for the test application. Each test first deletes the "news" channel, so rows stored by an
 * earlier test cannot change its counts. The tests cover storing, reading by channel and by
 * action, deleting by message id, replacement within a channel and action, action "0", and the
 * action version table.
 */
package com.cmcm.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.sdk.push.bean.OldPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageDBHelperTest {
    private PushMessageDBHelper db;

    @Before
    public void open() {
        db = PushMessageDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the channel before every test means each test starts with no "news" rows,
        // whatever earlier tests stored.
        db.deleteMessage("news");
    }

    /**
     * Builds a message from JSON in which only msgid and action vary; section "notification" and
     * push_version "1" are fixed for every test.
     */
    private static OldPushMessage message(String id, String action) {
        OldPushMessage message = new OldPushMessage();
        message.load("{\"msgid\":\"" + id + "\",\"action\":\"" + action
                + "\",\"section\":\"notification\",\"push_version\":\"1\"}");
        return message;
    }

    @Test
    public void messagesAreStoredReadAndDeleted() {
        assertTrue(db.addMessage("news", message("7", "3")));
        assertEquals("7", db.getMessage("news").get(0).getID());
        assertEquals("7", db.getMessage("news", 3).getID());
        // The int overload deletes by message id, here 7, and returns the number of rows removed,
        // which is 1.
        assertEquals(1, db.deleteMessage(7));
        assertNull(db.getMessage("news", 3));
    }

    @Test
    public void aNewMessageReplacesTheOneOfItsChannelAndAction() {
        db.addMessage("news", message("8", "4"));
        db.addMessage("news", message("9", "4"));
        assertEquals(1, db.getMessage("news").size());
        assertEquals("9", db.getMessage("news", 4).getID());
    }

    @Test
    public void messageWithoutActionIsNotStored() {
        // addMessage still returns true for action "0", yet the read below finds nothing stored.
        assertTrue(db.addMessage("news", message("10", "0")));
        assertTrue(db.getMessage("news").isEmpty());
    }

    @Test
    public void actionVersionsAreUpdatedAndRead() {
        // Both writes for action 5 succeed and the second overwrites the first, so "1.1" is read
        // back; action 6 was never written and reads null.
        assertTrue(db.updateActionVersion(5, "1.0"));
        assertTrue(db.updateActionVersion(5, "1.1"));
        assertEquals("1.1", db.getActionVersion(5));
        assertNull(db.getActionVersion(6));
    }
}

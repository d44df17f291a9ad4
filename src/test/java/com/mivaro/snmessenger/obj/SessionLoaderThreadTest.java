package com.mivaro.snmessenger.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The loader that MessageData starts when it is first used: it finds the session tables already in
 * the database and loads the session list from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLoaderThreadTest {

    @Test
    public void sessionsStoredEarlierAreFoundAgainAfterARestart() {
        assertTrue(new MessageData(MessageData.Direction.INCOMING, "bob@im.example", "hello", "bob@im.example").create());
        String table = MessageData.getSessionTableName("bob@im.example");

        // forget what this run knew, as a new process would
        MessageData.mDao.clear();
        MessageData.mTableNames.clear();
        MessageData.mSessionList.clear();
        MessageData.mLastUserID = -1;

        new SessionLoaderThread().run();

        assertTrue(MessageData.checkExistsSession(table));
        assertNotNull(MessageData.mHandler);
        List<MessageData> sessions = MessageData.getSessionList();
        assertEquals(1, sessions.size());
        assertEquals("hello", sessions.get(0).getMessageBody());
    }
}

/*
 * Checks that SessionLoaderThread rebuilds MessageData's in-memory session state from the database
 * alone. One incoming message is stored, then the static caches MessageData keeps are emptied: the
 * DAO map, the table names, the session list and the last user id. The loader is then run
 * synchronously on the test thread, after which the session's table, the handler and the session's
 * last message must be back.
 */
package com.mivaro.snmessenger.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loader that MessageData starts when it is first used: it finds the session tables already in
 * the database and loads the session list from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLoaderThreadTest {

    @Test
    public void sessionsStoredEarlierAreFoundAgainAfterARestart() {
        assertTrue(new MessageData(MessageData.Direction.INCOMING, "loaderbob@" + standin.StandIn.DOMAIN, "hello from the loader test", "loaderbob@" + standin.StandIn.DOMAIN).create());
        String table = MessageData.getSessionTableName("loaderbob@" + standin.StandIn.DOMAIN);

        // forget what this run knew, as a new process would
        MessageData.mDao.clear();
        MessageData.mTableNames.clear();
        MessageData.mSessionList.clear();
        MessageData.mLastUserID = -1;

        // run() is called directly rather than start(), so the assertions below follow it with no
        // waiting.
        new SessionLoaderThread().run();

        assertTrue(MessageData.checkExistsSession(table));
        assertNotNull(MessageData.mHandler);
        MessageData found = null;
        // The loop keeps the last matching session, so a duplicate entry for the same user would
        // not fail the test.
        for (MessageData session : MessageData.getSessionList()) {
            if (("loaderbob@" + standin.StandIn.DOMAIN).equals(session.getUser())) {
                found = session;
            }
        }
        assertNotNull(found);
        assertEquals("hello from the loader test", found.getMessageBody());
    }
}

/*
 * Checks that FunctionManager turns the user's function list into feature flags after login and
 * broadcasts an action for each enabled feature. It then checks that a second pass over a shorter
 * list reports only the feature that changed. Each test starts from a LoggedInApp session and a
 * cleared FunctionManager singleton, so getInstance builds a manager bound to this test's
 * application. Broadcasts are read back through Robolectric's shadow of that application and
 * filtered by actions().
 */
package com.mivaro.snmessenger.functionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivaro.snmessenger.LoggedInApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J51: after login the user's functions come from GET_FUNCTIONS, each switched-on feature is
 * announced, and a later refresh announces only what changed.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionManagerTest {
    private static final String ACTION = "com.mivaro.saas.snmessenger.intent.action.";
    private LoggedInApp session;

    @Before
    public void logIn() throws Exception {
        session = new LoggedInApp("Worker");
        // the manager keeps the application it was made with: make it with this test's one
        Field instance = FunctionManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Setting a static field passes null as the instance argument. Clearing it makes the next
        // getInstance call build the manager anew.
        instance.set(null, null);
    }

    @After
    public void logOut() throws Exception {
        session.logOut();
    }

    @Test
    public void functionsAreAnnouncedAndAChangeIsToo() throws Exception {
        FunctionManager manager = FunctionManager.getInstance();
        manager.initAfterLogin();
        assertTrue(manager.isEnterpriseMicroblogEnabled());
        assertTrue(manager.isGroupSharingEnabled());
        assertTrue(manager.isSuningCloudFileEnabled());
        assertTrue(manager.isTransferToEmailEnabled());
        List<String> told = actions();
        assertTrue(told.toString(), told.contains(ACTION + "GROUP_SHARING_ENABLE")
                && told.contains(ACTION + "SUNING_CLOUD_FILE_ENABLE")
                && told.contains(ACTION + "ENTERPRISE_MICROBLOG_ENABLE")
                && told.contains(ACTION + "TRANSFER_TO_EMAIL_ENABLE"));

        // the company loses group sharing; the next refresh switches it off and says so once
        session.user.functions.remove("FA_SFILE");
        // Clearing the recorded broadcasts means the counts below see only what the refresh sends,
        // not the four announcements from initAfterLogin.
        shadowOf(session.app).clearBroadcastIntents();
        // The refresh is fed whatever getFunctions returns now that FA_SFILE is gone. The single
        // broadcast expected is the group-sharing action, so a feature that is switched off is
        // reported with the same action it was announced with.
        manager.setFunctionFlags(manager.getFunctions());
        assertFalse(manager.isGroupSharingEnabled());
        assertTrue(manager.isSuningCloudFileEnabled());
        assertEquals(1, actions().size());
        assertEquals(ACTION + "GROUP_SHARING_ENABLE", actions().get(0));
    }

    private List<String> actions() {
        List<String> out = new ArrayList<String>();
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) {
            // Only actions ending in "_ENABLE" count, and intents with no action are skipped, so
            // other broadcasts from the app do not change the sizes asserted above.
            if (i.getAction() != null && i.getAction().endsWith("_ENABLE")) {
                out.add(i.getAction());
            }
        }
        return out;
    }
}

/*
 * Drives the share-into-the-app path under Robolectric: an ACTION_SEND text intent starts
 * ForwardMessageActivity, and each test reads the next started activity from its shadow to see
 * where the shared message goes. When an account is signed in, the select-contacts button starts
 * ContactsListActivity with the FWD bundle, and confirming a picked row starts SessionActivity
 * with that same bundle. When nobody is signed in, the forward screen starts the login screen with
 * the bundle instead, without any click. tearDown drops the XMPP connection that the signed-in
 * test opened.
 */
package com.mivaro.snmessenger.contacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.util.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginPart;
import standin.StandIn;

/**
 * Sharing into the app (J34): ACTION_SEND opens the forward screen, which hands the shared
 * message to the contact picker and on to the chosen chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * Extra key under which the forwarded message travels as a Bundle; every hop is checked with
     * getBundleExtra on this key, so each screen must pass it on under exactly this name.
     */
    private static final String FWD = "com.mivaro.saas.snmessenger.intent.extra.FWD_MSG";

    @After
    public void tearDown() {
        SnApp.disconnectXmppConnection();
    }

    @Test
    public void sharedTextIsForwardedToAPickedContact() throws Exception {
        StandIn server = StandIn.start();
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        LoginPart.Account alice = SignIn.newAccount(server, "Alice");
        LoginPart.Account bob = SignIn.newAccount(server, "Bob");
        SignIn.as(app, alice);
        // The friend is written straight into the local friends table for the current user, so the
        // picker has a row to show without a roster sync from the server.
        OperationFriends.updateFriend(app, UserUtils.currentUserID(), ContactsTabTest.friend(bob.jid(), bob.user, bob.name));

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see this")
                .setClass(app, ForwardMessageActivity.class);
        // setup() runs create, start and resume, so the forward screen has already read the share
        // intent before the click.
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, share).setup().get();
        forward.findViewById(R.id.select_contacts).performClick();
        Intent pick = shadowOf(forward).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        assertNotNull(pick.getBundleExtra(FWD));

        ContactsListActivity picker = Robolectric.buildActivity(ContactsListActivity.class, pick).setup().get();
        // Idling the main looper runs work the picker posted during setup, so its list is filled
        // before a row is read.
        shadowOf(getMainLooper()).idle();
        ListView list = picker.mListView;
        // The row view is built from the adapter and handed to performItemClick, so the list's
        // item-click listener gets a real view for position 1.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        picker.findViewById(R.id.confirm_icon).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.mivaro.snmessenger.session.SessionActivity", chat.getComponent().getClassName());
        assertNotNull(chat.getBundleExtra(FWD));
    }

    @Test
    public void sharingWhileLoggedOutAsksForTheLoginFirst() {
        SnApp app = (SnApp) RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see this")
                .setClass(app, ForwardMessageActivity.class);
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, share).setup().get();
        // No account was signed in here, so the login screen is expected as the first started
        // activity, straight after setup.
        Intent login = shadowOf(forward).getNextStartedActivity();
        assertEquals("com.mivaro.snmessenger.login.LoginActivity", login.getComponent().getClassName());
        assertNotNull(login.getBundleExtra(FWD));
    }
}

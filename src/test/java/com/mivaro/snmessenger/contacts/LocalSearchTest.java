package com.mivaro.snmessenger.contacts;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.session.TitleSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search screen's local search (J33): typing finds the matching friend on this phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    private static boolean shows(ExpandableListAdapter adapter, String name) {
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof SearchBean && ((SearchBean) child).friendItem != null
                        && name.equals(((SearchBean) child).friendItem.getfDisplayName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typingFindsAFriendOnThePhone() throws Exception {
        ContactsTabTest.signInWithFriends(RuntimeEnvironment.getApplication());
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.title_text)).setText("car");
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.session_search_expandiblelistview);
        SignIn.waitFor(() -> shows(results.getExpandableListAdapter(), "Carol"));
        assertTrue(!shows(results.getExpandableListAdapter(), "Bob"));
    }
}

/*
 * Robolectric tests of the local database in the test application. Group files and room members go
 * through OperationMembers, and friend deletion goes through OperationFriends. Meeting rooms and
 * employees use the static ORMLite helpers on MeetingData and EmployeeData. The other tests query
 * the content provider directly through ContentResolver URIs. Each test inserts rows under its own
 * j8-prefixed keys and checks them by lookup, so most assertions test how the provider matches
 * row-id and column/value path segments.
 */
package com.mivaro.snmessenger.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.obj.MeetingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The local database (J8): the content provider com.cn.saas.localim.provider behind the
 * Operation* classes, and the ORMLite tables of DataBaseHelper declared in res/raw/ormlite_config.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void groupFileRoundTripsThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        OperationMembers members = OperationMembers.getOperationMembersInstance(context);

        // The file is keyed by room and file id: the same id under another room finds nothing, so
        // a lookup has to match both.
        assertTrue(members.addFile("j8files@conference." + standin.StandIn.DOMAIN, "plan.txt", "f1", "/sdcard/Downloads/plan.txt"));
        assertEquals("/sdcard/Downloads/plan.txt", members.queryFile("j8files@conference." + standin.StandIn.DOMAIN, "f1"));
        assertNull(members.queryFile("j8other@conference." + standin.StandIn.DOMAIN, "f1"));

        // deleteFile reports true for the removed row, and the lookup that found the path now
        // returns null.
        assertTrue(members.deleteFile("j8files@conference." + standin.StandIn.DOMAIN, "f1"));
        assertNull(members.queryFile("j8files@conference." + standin.StandIn.DOMAIN, "f1"));
    }

    @Test
    public void roomMembersGoInAndOutInBatches() {
        OperationMembers members = OperationMembers.getOperationMembersInstance(RuntimeEnvironment.getApplication());
        String room = "j8members@conference." + standin.StandIn.DOMAIN;
        MeetingMembersEntity alice = new MeetingMembersEntity("Alice", "alice@" + standin.StandIn.DOMAIN, "", "");
        MeetingMembersEntity bob = new MeetingMembersEntity("Bob", "bob@" + standin.StandIn.DOMAIN, "", "");

        // Both members are written in one call; checkMemberInDB is static and returns the stored
        // entity for a room and member, or null.
        members.addSomeMembers(room, Arrays.asList(alice, bob));
        assertEquals("Alice", OperationMembers.checkMemberInDB(room, "alice@" + standin.StandIn.DOMAIN).getName());
        assertNotNull(OperationMembers.checkMemberInDB(room, "bob@" + standin.StandIn.DOMAIN));

        // Removing a one-member list takes out only that member; bob's row in the same room stays.
        members.deleteSomeMembers(room, Collections.singletonList(alice));
        assertNull(OperationMembers.checkMemberInDB(room, "alice@" + standin.StandIn.DOMAIN));
        assertNotNull(OperationMembers.checkMemberInDB(room, "bob@" + standin.StandIn.DOMAIN));
    }

    @Test
    public void ormliteTablesStoreAndFindRows() {
        MeetingData room = new MeetingData("Team", "j8meeting@conference." + standin.StandIn.DOMAIN, "alice@" + standin.StandIn.DOMAIN);
        // createMeetingData returns the number of rows created, 1 for a new room; the rename is
        // addressed by the room jid, not by a row id.
        assertEquals(1, MeetingData.createMeetingData(room));
        assertTrue(MeetingData.updateNameOfMeetingRoom("Team 2", "j8meeting@conference." + standin.StandIn.DOMAIN));
        MeetingData stored = MeetingData.getMeetingData("j8meeting@conference." + standin.StandIn.DOMAIN);
        assertNotNull(stored);
        assertEquals("Team 2", stored.getNameOfMeetingRoom());
        assertEquals("alice@" + standin.StandIn.DOMAIN, stored.getOwnerJID());

        // the card id is kept in the column that getEmployee queries
        EmployeeData employee = new EmployeeData().setVCardID("87650001");
        assertEquals(1, EmployeeData.createEmployeeData(employee));
        assertNotNull(EmployeeData.getEmployee("87650001"));
        // A card id that was never stored gives null.
        assertNull(EmployeeData.getEmployee("87650002"));
    }

    @Test
    public void samefriendsColumnPathsFilterTheSamefriendsTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri samefriends = SNLocalIMDatabaseConfig.Friends.SAMERDS_URI;
        ContentValues row = new ContentValues();
        row.put("jid", "j8same@" + standin.StandIn.DOMAIN);
        row.put("priority", 7);
        row.put("ignore_friends", 1);
        row.put("sex", "1");
        row.put("local_photo_path", "42");
        Uri stored = resolver.insert(samefriends, row);

        // The first path is the row id from the URI that insert returned, and the others are
        // column/value pairs. ignore/1 matches the ignore_friends column, so a path name need not
        // equal the column name. Every path must reach the same row, read back through the jid
        // projection.
        for (String path : new String[] {stored.getLastPathSegment(), "priority/7", "ignore/1", "sex/1", "local_photo_path/42"}) {
            try (Cursor c = resolver.query(Uri.withAppendedPath(samefriends, path), new String[] {"jid"}, null, null, null)) {
                assertTrue(path, c.moveToFirst());
                assertEquals("j8same@" + standin.StandIn.DOMAIN, c.getString(0));
            }
        }
    }

    @Test
    public void friendsDeletedByIdJidStatusOrCategoryGoAndTheOthersStay() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri friends = SNLocalIMDatabaseConfig.Friends.CONTENT_URI;
        ContentValues row = new ContentValues();
        // One ContentValues object is reused, so each insert keeps the earlier values except those
        // put again. The rows become 8804 (no status or category), j8status (status 5), j8category
        // (status 1, category 9), and j8id and j8kept (both status 1, category 2).
        row.put("jid", "8804");
        resolver.insert(friends, row);
        row.put("jid", "j8status");
        row.put("status", 5);
        resolver.insert(friends, row);
        row.put("jid", "j8category");
        row.put("status", 1);
        row.put("category", "9");
        resolver.insert(friends, row);
        row.put("jid", "j8id");
        row.put("category", "2");
        // Only this row's URI is kept, because j8id and j8kept differ in nothing but jid and row
        // id.
        Uri byId = resolver.insert(friends, row);
        row.put("jid", "j8kept");
        resolver.insert(friends, row);

        // types[i] pairs with keys[i]: jid 8804, status 5, category 9 and j8id's row id each match
        // exactly one row, so every delete must report a count of 1 in its first result.
        int[] types = {OperationFriends.TYPE_JID, OperationFriends.TYPE_STATUS, OperationFriends.TYPE_CATEGORY, OperationFriends.TYPE_FID};
        String[] keys = {"8804", "5", "9", byId.getLastPathSegment()};
        for (int i = 0; i < types.length; i++) {
            assertEquals(keys[i], Integer.valueOf(1), OperationFriends.deleteFriendsInfosByKeys(context, types[i], new String[] {keys[i]})[0].count);
        }
        // Among the five inserted jids only j8kept, which matched none of the four keys, may
        // remain.
        try (Cursor c = resolver.query(friends, new String[] {"jid"}, "jid in (?, ?, ?, ?, ?)",
                new String[] {"8804", "j8status", "j8category", "j8id", "j8kept"}, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("j8kept", c.getString(0));
        }
    }

    @Test
    public void idAndColumnPathsOfGroupFilesContactGroupsAndBannersFindTheirRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues file = new ContentValues();
        file.put("rjid", "8801");
        Uri fileRow = resolver.insert(SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI, file);
        ContentValues group = new ContentValues();
        group.put("cgname", "Team");
        Uri groupRow = resolver.insert(SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI, group);
        ContentValues banner = new ContentValues();
        banner.put("banner_id", "31");
        // The banner's row URI is not kept; the row is found through the bannerId path, which
        // filters on the banner_id column.
        resolver.insert(SNLocalIMDatabaseConfig.BannerDetail.CONTENT_URI, banner);

        // Two row URIs returned by insert plus two column paths, rjid/8801 and bannerId/31; each
        // must select exactly one row, with all columns projected.
        Uri[] paths = {fileRow, Uri.withAppendedPath(SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI, "rjid/8801"),
                groupRow, Uri.withAppendedPath(SNLocalIMDatabaseConfig.BannerDetail.CONTENT_URI, "bannerId/31")};
        for (Uri path : paths) {
            try (Cursor c = resolver.query(path, null, null, null, null)) {
                assertEquals(path.toString(), 1, c.getCount());
            }
        }
    }
}

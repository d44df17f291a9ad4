/*
 * Exposes the local messaging SQLite database through content URIs under one authority, mapping
 * each URI path to a table and, for sub-paths, to a single column filter. A static UriMatcher
 * turns each URI into an int code, and query, insert, update and delete switch on that code to
 * pick a table, a default sort order and, where the path ends in a number, a "column= ?" selection
 * whose first argument is that number. onCreate must run before any of them: it stores the
 * database helper in a static field that query reads, and the writable database in localDB, which
 * the private insert, update and delete helpers write through. A URI that matches nothing changes
 * 0 rows, gets a URI ending in /0 back from insert, and reaches query with a null table.
 */
package com.mivaro.snmessenger.database.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.mivaro.snmessenger.database.open.SNIMDatabaseHelper;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;

/**
 * Content provider over the local IM database. Each table has a base URI for whole-table insert,
 * update, delete and query. Query also accepts id and column paths, which filter one column by
 * the number at the end of the path. Delete also accepts the friends id, jid, status and category
 * paths.
 */
public class LocalIMDBProvider extends SQLiteContentProvider {
	/**
	 * Log tag for the SQLiteExceptions caught during insert; the delete paths log under a separate
	 * "DBContentObserver" tag instead.
	 */
	private static final String TAG = "LocalIMDBProvider";

	/**
	 * Every path in the static block is registered under this authority, so a URI with any other
	 * authority matches nothing and takes the no-match branch of each switch.
	 */
	private static final String AUTHORITY = "com.cn.saas.localim.provider";

	/**
	 * Static, so every instance of this provider shares it, and it holds whatever helper the
	 * latest onCreate stored. query reads its readable database directly, so a query before
	 * onCreate throws NullPointerException.
	 */
	private static SNIMDatabaseHelper mDBHelper;

	/**
	 * The root is NO_MATCH, so match returns -1 for any path not registered in the static block;
	 * -1 has no case in delete, insert or update and falls to default in query.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Codes for the contactstates table: 1000 is the whole table, 1001 the row id, and 1002 to
	 * 1008 each filter one column. Every code in this class must differ from the others, because
	 * the same values serve as case labels in the switches and the compiler rejects duplicate
	 * labels.
	 */
	private static final int CONTACTSTATE = 1000;
	private static final int CONTACTSTATE_ID = 1001;
	private static final int CONTACTSTATE_CONTACT_ID = 1002;
	private static final int CONTACTSTATE_PHONE_NUMBER = 1003;
	private static final int CONTACTSTATE_DISPLAY_NAME = 1004;
	private static final int CONTACTSTATE_SORT_KEY = 1005;
	private static final int CONTACTSTATE_STATUS = 1006;
	private static final int CONTACTSTATE_JID = 1007;
	private static final int CONTACTSTATE_LASTSYNCTIME = 1008;
	/**
	 * Applied to any contactstates URI whose caller passes a null sort order, so rows with a
	 * higher status come first.
	 */
	private static final String CONTACTSTATE_DEFAULT_ORDER = "status DESC";

	/**
	 * Codes 2000 to 2036 cover both the friends and samefriends tables. FRIENDS_PRIORITY,
	 * FRIENDS_ACCOUNT_NAME, FRIENDS_REMOTE_PATH and FRIENDS_IGNORE are registered under
	 * samefriends paths, as are SAMEFRIENDS and 2029 to 2036, and query sends all of them to the
	 * samefriends table.
	 */
	private static final int FRIENDS = 2000;
	private static final int FRIENDS_ID = 2001;
	private static final int FRIENDS_JID = 2002;
	private static final int FRIENDS_DISPLAY_NAME = 2003;
	private static final int FRIENDS_DISPLAY_NAME_SORT_KEY = 2004;
	private static final int FRIENDS_SEX = 2005;
	private static final int FRIENDS_REMARK = 2006;
	private static final int FRIENDS_REMARK_SORT_KEY = 2007;
	private static final int FRIENDS_AREA = 2008;
	private static final int FRIENDS_SIGNATURE = 2009;
	private static final int FRIENDS_STATUS = 2010;
	private static final int FRIENDS_CATEGORY = 2011;
	private static final int FRIENDS_PHOTO = 2012;
	private static final int SAMEFRIENDS = 2013;
	private static final int FRIENDS_PRIORITY = 2014;
	private static final int FRIENDS_ACCOUNT_NAME = 2015;
	private static final int FRIENDS_REMOTE_PATH = 2016;
	private static final int FRIENDS_IGNORE = 2017;
	private static final int FRIENDS_REASON = 2018;
	private static final int FRIENDS_VERSION = 2019;
	private static final int FRIENDS_CARDID = 2020;
	private static final int FRIENDS_COMPANY_DEPARTMENT = 2021;
	private static final int FRIENDS_COMPANY_POSITION = 2022;
	private static final int FRIENDS_COMPANY_MOBILE = 2023;
	private static final int FRIENDS_COMPANY_EXTENSION = 2024;
	private static final int FRIENDS_COMPANY_EMAIL = 2025;
	private static final int FRIENDS_COMPANY_LEADER_NAME = 2026;
	private static final int FRIENDS_COMPANY_LEADER_ID = 2027;
	private static final int FRIENDS_COMPANY_LEADER_JID = 2028;
	private static final int SAMEFRIENDS_ID = 2029;
	private static final int SAMEFRIENDS_JID = 2030;
	private static final int SAMEFRIENDS_DISPLAY_NAME = 2031;
	private static final int SAMEFRIENDS_DISPLAY_NAME_SORT_KEY = 2032;
	private static final int SAMEFRIENDS_SEX = 2033;
	private static final int SAMEFRIENDS_AREA = 2034;
	private static final int SAMEFRIENDS_PHOTO = 2035;
	private static final int SAMEFRIENDS_SIGNATURE = 2036;
	/**
	 * Default for friends and samefriends URIs alike: descending by the display-name sort key.
	 */
	private static final String FRIENDS_DEFAULT_ORDER = "displayname_sort_key DESC";

	/**
	 * Users codes for the whole table, the row id and the jid filter; the default order puts
	 * higher row ids first.
	 */
	private static final int USERS = 3000;
	private static final int USERS_ID = 3001;
	private static final int USERS_JID = 3002;
	private static final String USERS_DEFAULT_ORDER = "_id DESC";

	/**
	 * Members codes: besides the row id, the rjid, jid, name and photo paths each filter one
	 * column, the photo path filtering local_photo_path.
	 */
	private static final int MEMBERS = 4000;
	private static final int MEMBERS_ID = 4001;
	private static final int MEMBERS_RJID = 4002;
	private static final int MEMBERS_JID = 4003;
	private static final int MEMBERS_NAME = 4004;
	private static final int MEMBERS_PHOTO = 4005;
	private static final String MEMBERS_DEFAULT_ORDER = "_id DESC";

	/**
	 * Codes for the callnumbers table: whole table, row id, and the jid and number filters, with
	 * higher row ids first by default.
	 */
	private static final int NUMBERS = 41000;
	private static final int NUMBERS_ID = 41001;
	private static final int NUMBERS_JID = 41002;
	private static final int NUMBERS_NUMBER = 41003;
	private static final String CALLNUMBERS_DEFAULT_ORDER = "_id DESC";

	/**
	 * Group file codes: whole table, row id and an rjid filter, ascending by row id unless the
	 * caller sorts.
	 */
	private static final int GROUP_FILES = 10000;
	private static final int GROUP_FILES_ID = 10001;
	private static final int GROUP_FILES_RJID = 10002;
	private static final String GROUP_FILES_ODER = "_id ASC";

	/**
	 * CONTACTGROUPS_ID is 110001 rather than 11001; only its uniqueness among the codes matters to
	 * the switches.
	 */
	private static final int CONTACTGROUPS = 11000;
	private static final int CONTACTGROUPS_ID = 110001;
	private static final String CONTACTGROUPS_ODER = "_id ASC";

	/**
	 * Contact group member codes cover only the whole table and the row id.
	 */
	private static final int CONTACTGROUPMEMBERS = 120000;
	private static final int CONTACTGROUPMEMBERS_ID = 120001;
	private static final String CONTACTGROUPMEMBERS_ODER = "_id ASC";

	/**
	 * DYNAMICS, DYNAMICS_ID and DYNAMICS_JID are the codes registered for the dynamics paths; the
	 * default order is ascending row id.
	 */
	private static final int DYNAMICS = 5000;
	private static final int DYNAMICS_ID = 5001;
	private static final int DYNAMICS_JID = 5002;
	private static final int DYNAMICS_UID =5003;
	private static final String DYNAMIC_DEFAULT_ORDER = "_id ASC";

	/**
	 * Photos of a dynamics row default to ascending picid, and the did path filters photos on the
	 * did column.
	 */
	private static final int DYNAMIC_PHOTO = 6000;
	private static final int DYNAMIC_PHOTO_ID = 6001;
	private static final int DYNAMIC_PHOTO_DID = 6002;
	private static final String DYNAMIC_PHOTO_DEFAULT_ORDER = "picid ASC";

	/**
	 * Comment codes mirror the photo ones: whole table, row id and a did filter, ascending by row
	 * id.
	 */
	private static final int DYNAMIC_COMMENT = 7000;
	private static final int DYNAMIC_COMMENT_ID = 7001;
	private static final int DYNAMIC_COMMENT_DID = 7002;
	private static final String DYNAMIC_COMMENT_DEFAULT_ORDER = "_id ASC";

	/**
	 * Praise codes: whole table, row id and a did filter; the default order puts higher row ids
	 * first.
	 */
	private static final int DYNAMIC_PRAISE = 9000;
	private static final int DYNAMIC_PRAISE_ID = 9001;
	private static final int DYNAMIC_PRAISE_DID = 9002;
	private static final String DYNAMIC_PRAISE_DEFAULT_ORDER = "_id DESC";

	/**
	 * Notification codes cover the whole table and the row id only.
	 */
	private static final int NOTIFICATION = 8000;
	private static final int NOTIFICATION_ID = 8001;
	private static final String NOTIFICATION_DEFAULT_ORDER = "_id ASC";

	/**
	 * topic_classify has only its base path; topics adds a classify_id filter and defaults to
	 * ascending topic_sequence.
	 */
	private static final int TOPIC_CLASSIFY = 1100;
	private static final String TOPIC_CLASSIFY_ORDER = "_id ASC";
	private static final int TOPICS_LIST = 2200;
	private static final int TOPICS_CLASSIFY_ID = 2201;
	private static final String TOPIC_DETAIL_LIST_ORDER = "topic_sequence ASC";

	/**
	 * Banner codes. _ID is the banners/# row-id path and BANNERS_ID the bannerId path on the
	 * banner_id column; TITLE through POSITION_VER each filter the lower-case banner column of the
	 * same name, such as start_time or position_ver.
	 */
	private static final int BANNERS = 130000;
	private static final int _ID = 130001;
	private static final int BANNERS_ID = 130002;
	private static final int TITLE = 130003;
	private static final int START_TIME = 130004;
	private static final int END_TIME = 130005;
	private static final int VER = 130006;
	private static final int PID = 130007;
	private static final int NAME = 130008;
	private static final int PIC = 130009;
	private static final int URL = 130010;
	private static final int OPEN_MODE = 130011;
	private static final int OPEN_FLAG = 130012;
	private static final int POSITION_VER = 130013;
	private static final String BANNERS_ODER = "_id ASC";

	static {
		// Registration runs once, when the class loads. In a pattern, # matches one path segment
		// made only of digits, so contactstates/display_name/42 matches while
		// contactstates/display_name/abc returns -1.
		URI_MATCHER.addURI(AUTHORITY, "contactstates",
				CONTACTSTATE);
		URI_MATCHER.addURI(AUTHORITY, "contactstates/#",
				CONTACTSTATE_ID);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/contact_id/#", CONTACTSTATE_CONTACT_ID);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/phone_number/#", CONTACTSTATE_PHONE_NUMBER);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/display_name/#", CONTACTSTATE_DISPLAY_NAME);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/sort_key/#", CONTACTSTATE_SORT_KEY);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/status/#", CONTACTSTATE_STATUS);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/jid/#", CONTACTSTATE_JID);
		URI_MATCHER.addURI(AUTHORITY,
				"contactstates/lastsynctime/#", CONTACTSTATE_LASTSYNCTIME);

		// Friends paths. Each suffix names the column that query filters, except photo, which
		// filters remote_photo_path, and cardId, which filters card_id.
		URI_MATCHER.addURI(AUTHORITY, "friends", FRIENDS);
		URI_MATCHER.addURI(AUTHORITY, "friends/#",
				FRIENDS_ID);
		URI_MATCHER.addURI(AUTHORITY, "friends/jid/#",
				FRIENDS_JID);
		URI_MATCHER.addURI(AUTHORITY,
				"friends/display_name/#", FRIENDS_DISPLAY_NAME);
		URI_MATCHER.addURI(AUTHORITY,
				"friends/displayname_sort_key/#", FRIENDS_DISPLAY_NAME_SORT_KEY);
		URI_MATCHER.addURI(AUTHORITY, "friends/sex/#",
				FRIENDS_SEX);
		URI_MATCHER.addURI(AUTHORITY, "friends/remark/#",
				FRIENDS_REMARK);
		URI_MATCHER.addURI(AUTHORITY,
				"friends/remark_sort_key/#", FRIENDS_REMARK_SORT_KEY);
		URI_MATCHER.addURI(AUTHORITY, "friends/area/#",
				FRIENDS_AREA);
		URI_MATCHER.addURI(AUTHORITY, "friends/signature/#",
				FRIENDS_SIGNATURE);
		URI_MATCHER.addURI(AUTHORITY, "friends/status/#",
				FRIENDS_STATUS);
		URI_MATCHER.addURI(AUTHORITY, "friends/category/#",
				FRIENDS_CATEGORY);
		URI_MATCHER.addURI(AUTHORITY, "friends/photo/#",
				FRIENDS_PHOTO);
		URI_MATCHER.addURI(AUTHORITY, "friends/reason/#",
				FRIENDS_REASON);
		URI_MATCHER.addURI(AUTHORITY, "friends/version/#",
				FRIENDS_VERSION);
		URI_MATCHER.addURI(AUTHORITY, "friends/cardId/#",
				FRIENDS_CARDID);
		URI_MATCHER.addURI(AUTHORITY,"friends/company_department/#",
				FRIENDS_COMPANY_DEPARTMENT);
		URI_MATCHER.addURI(AUTHORITY, "friends/company_position/#",
				FRIENDS_COMPANY_POSITION);
		URI_MATCHER.addURI(AUTHORITY, "friends/company_mobile/#",
				FRIENDS_COMPANY_MOBILE);
		URI_MATCHER.addURI(AUTHORITY, "friends/company_extension/#",
				FRIENDS_COMPANY_EXTENSION);
		URI_MATCHER.addURI(AUTHORITY, "friends/company_email/#",
				FRIENDS_COMPANY_EMAIL);
		// The three leader paths take the COMPANY_LEADER codes, which query maps to the
		// user_leader_name, user_leader_id and user_leader_jid columns.
		URI_MATCHER.addURI(AUTHORITY, "friends/user_leader_name/#",FRIENDS_COMPANY_LEADER_NAME);
		URI_MATCHER.addURI(AUTHORITY, "friends/user_leader_id/#",FRIENDS_COMPANY_LEADER_ID);
		URI_MATCHER.addURI(AUTHORITY, "friends/user_leader_jid/#",FRIENDS_COMPANY_LEADER_JID);

		// Users register the whole table, a row id and a jid filter; a jid path still needs an
		// all-digit value to match.
		URI_MATCHER.addURI(AUTHORITY, "users", USERS);
		URI_MATCHER.addURI(AUTHORITY, "users/#", USERS_ID);
		URI_MATCHER.addURI(AUTHORITY, "users/jid/#",
				USERS_JID);

		URI_MATCHER.addURI(AUTHORITY, "members", MEMBERS);
		URI_MATCHER
				.addURI(AUTHORITY, "members/#", MEMBERS_ID);
		URI_MATCHER.addURI(AUTHORITY, "members/rjid/#",
				MEMBERS_RJID);
		URI_MATCHER.addURI(AUTHORITY, "members/jid/#",
				MEMBERS_JID);
		URI_MATCHER.addURI(AUTHORITY, "members/name/#",
				MEMBERS_NAME);
		// The members photo path filters the local_photo_path column.
		URI_MATCHER.addURI(AUTHORITY,
				"members/local_photo_path/#", MEMBERS_PHOTO);

		URI_MATCHER.addURI(AUTHORITY, "callnumbers",
				NUMBERS);
		URI_MATCHER
				.addURI(AUTHORITY, "callnumbers/#", NUMBERS_ID);
		URI_MATCHER.addURI(AUTHORITY, "callnumbers/jid/#",
				NUMBERS_JID);
		// Because # accepts digits only, a call number written with a plus sign, spaces or dashes
		// cannot be looked up through this path.
		URI_MATCHER.addURI(AUTHORITY, "callnumbers/number/#",
				NUMBERS_NUMBER);
		
		URI_MATCHER.addURI(AUTHORITY, "groupfiles",
				GROUP_FILES);
		URI_MATCHER.addURI(AUTHORITY, "groupfiles/#",
				GROUP_FILES_ID);
		// groupfiles/rjid filters the group file rows by their rjid column.
		URI_MATCHER.addURI(AUTHORITY, "groupfiles/rjid/#",
				GROUP_FILES_RJID);

		URI_MATCHER.addURI(AUTHORITY, "contactgroups",
				CONTACTGROUPS);
		// Contact groups have only a row-id sub-path, which query alone handles.
		URI_MATCHER.addURI(AUTHORITY, "contactgroups/#",
				CONTACTGROUPS_ID);

		URI_MATCHER.addURI(AUTHORITY,
				"contactgroupmembers", CONTACTGROUPMEMBERS);
		URI_MATCHER.addURI(AUTHORITY,
				"contactgroupmembers/#", CONTACTGROUPMEMBERS_ID);

		URI_MATCHER.addURI(AUTHORITY, "dynamics", DYNAMICS);
		URI_MATCHER.addURI(AUTHORITY, "dynamics/#",
				DYNAMICS_ID);
		URI_MATCHER.addURI(AUTHORITY, "dynamics/jid/#",
				DYNAMICS_JID);

		URI_MATCHER.addURI(AUTHORITY, "dynamics_photos",
				DYNAMIC_PHOTO);
		URI_MATCHER.addURI(AUTHORITY, "dynamics_photos/#",
				DYNAMIC_PHOTO_ID);
		// The did paths of photos, comments and praises all filter child rows by their did column,
		// and only query serves them.
		URI_MATCHER.addURI(AUTHORITY,
				"dynamics_photos/did/#", DYNAMIC_PHOTO_DID);

		URI_MATCHER.addURI(AUTHORITY, "dynamics_comments",
				DYNAMIC_COMMENT);
		URI_MATCHER.addURI(AUTHORITY, "dynamics_comments/#",
				DYNAMIC_COMMENT_ID);
		URI_MATCHER.addURI(AUTHORITY,
				"dynamics_comments/did/#", DYNAMIC_COMMENT_DID);

		URI_MATCHER.addURI(AUTHORITY, "dynamics_praises",
				DYNAMIC_PRAISE);
		URI_MATCHER.addURI(AUTHORITY, "dynamics_praises/#",
				DYNAMIC_PRAISE_ID);
		URI_MATCHER.addURI(AUTHORITY,
				"dynamics_praises/did/#", DYNAMIC_PRAISE_DID);

		URI_MATCHER.addURI(AUTHORITY, "notifications",
				NOTIFICATION);
		URI_MATCHER.addURI(AUTHORITY, "notifications/#",
				NOTIFICATION_ID);

		// Each samefriends sub-path has its own code, so it queries the samefriends table.
		URI_MATCHER.addURI(AUTHORITY, "samefriends",
				SAMEFRIENDS);
		URI_MATCHER.addURI(AUTHORITY, "samefriends/#",
				SAMEFRIENDS_ID);
		URI_MATCHER.addURI(AUTHORITY, "samefriends/jid/#",
				SAMEFRIENDS_JID);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/account_name/#", FRIENDS_ACCOUNT_NAME);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/displayname_sort_key/#", SAMEFRIENDS_DISPLAY_NAME_SORT_KEY);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/display_name/#", SAMEFRIENDS_DISPLAY_NAME);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/priority/#", FRIENDS_PRIORITY);
		URI_MATCHER.addURI(AUTHORITY, "samefriends/sex/#",
				SAMEFRIENDS_SEX);
		URI_MATCHER.addURI(AUTHORITY, "samefriends/area/#",
				SAMEFRIENDS_AREA);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/remote_photo_path/#", FRIENDS_REMOTE_PATH);
		// samefriends/ignore filters the ignore_friends column.
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/ignore/#", FRIENDS_IGNORE);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/local_photo_path/#",SAMEFRIENDS_PHOTO);
		URI_MATCHER.addURI(AUTHORITY,
				"samefriends/signature/#",SAMEFRIENDS_SIGNATURE);

		URI_MATCHER.addURI(AUTHORITY, "topic_classify",
				TOPIC_CLASSIFY);
		URI_MATCHER.addURI(AUTHORITY, "topics", TOPICS_LIST);
		// topics/classify_id filters topics by classify_id; topic_classify itself has no sub-path.
		URI_MATCHER.addURI(AUTHORITY,
				"topics/classify_id/#", TOPICS_CLASSIFY_ID);

		URI_MATCHER.addURI(AUTHORITY, "banners", BANNERS);
		// banners/# takes the _ID code and filters the row id.
		URI_MATCHER.addURI(AUTHORITY, "banners/#", _ID);
		URI_MATCHER.addURI(AUTHORITY, "banners/bannerId/#", BANNERS_ID);
		URI_MATCHER.addURI(AUTHORITY, "banners/title/#", TITLE);
		URI_MATCHER.addURI(AUTHORITY, "banners/start_time/#", START_TIME);
		URI_MATCHER.addURI(AUTHORITY, "banners/end_time/#", END_TIME);
		URI_MATCHER.addURI(AUTHORITY, "banners/ver/#", VER);
		URI_MATCHER.addURI(AUTHORITY, "banners/pid/#", PID);
		URI_MATCHER.addURI(AUTHORITY, "banners/name/#", NAME);
		URI_MATCHER.addURI(AUTHORITY, "banners/pic/#", PIC);
		URI_MATCHER.addURI(AUTHORITY, "banners/url/#", URL);
		URI_MATCHER.addURI(AUTHORITY, "banners/open_mode/#", OPEN_MODE);
		URI_MATCHER.addURI(AUTHORITY, "banners/open_flag/#", OPEN_FLAG);
		URI_MATCHER.addURI(AUTHORITY, "banners/position_ver/#", POSITION_VER);
	}

	/**
	 * Casts the helper from the base class's getDatabaseHelper() and stores it in the static
	 * mDBHelper that query uses, then opens the writable database into localDB, through which
	 * every private insert, update and delete helper writes.
	 */
	private void initDatabaseHelper() {
		// The cast requires the helper to be an SNIMDatabaseHelper and throws ClassCastException
		// otherwise.
		mDBHelper = (SNIMDatabaseHelper) getDatabaseHelper();
		// The writable database is opened here, once, so the helpers below never open it
		// themselves; if it cannot be opened, the SQLiteException surfaces from onCreate.
		localDB = mDBHelper.getWritableDatabase();
	}

	/**
	 * Base table URIs and the friends id, jid, status and category paths delete; every other URI
	 * deletes nothing and returns 0. On a base URI, selection and arguments reach the table
	 * unchanged, so a null selection deletes every row. A friends path replaces the selection, as
	 * query does.
	 */
	@Override
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		// Starts at 0, so any code without a case, including -1 for an unmatched URI, reports no
		// rows deleted.
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTSTATE:
			count = deleteContactStates(selection, selectionArgs);
			break;
		case FRIENDS:
			count = deleteFriends(selection, selectionArgs);
			break;
		case FRIENDS_ID:
			count = deleteFriends("_id= ?",
					insertSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri))));
			break;
		case FRIENDS_JID:
			// ContentUris.parseId turns the last segment into a long, so friends/jid/0042 deletes
			// rows whose jid is "42", not "0042". A digit run longer than a long can hold still
			// matches the pattern, but parseId then throws NumberFormatException.
			count = deleteFriends("jid= ?",
					insertSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri))));
			break;
		case FRIENDS_STATUS:
			count = deleteFriends("status= ?",
					insertSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri))));
			break;
		case FRIENDS_CATEGORY:
			count = deleteFriends("category= ?",
					insertSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri))));
			break;
		case SAMEFRIENDS:
			// The samefriends table can be deleted from only through its base URI; none of its
			// sub-paths has a case here.
			count = deleteSameFriends(selection, selectionArgs);
			break;
		case USERS:
			count = deleteUsers(selection, selectionArgs);
			break;
		case MEMBERS:
			count = deleteMembers(selection, selectionArgs);
			// The count is logged here and again inside deleteMembers, so one members delete
			// writes two debug lines.
			LogX.d("DBContentObserver", "delete---" + count);
			break;
		case NUMBERS:
			count = deleteCallNumbers(selection, selectionArgs);
			// As with members, the callnumbers count is logged both here and inside
			// deleteCallNumbers.
			LogX.d("DBContentObserver", "delete---" + count);
			break;
		case GROUP_FILES:
			count = deleteFiles(selection, selectionArgs);
			break;
		case CONTACTGROUPS:
			count = deleteContactGroups(selection, selectionArgs);
			break;
		case CONTACTGROUPMEMBERS:
			count = deleteContactGroupMembers(selection, selectionArgs);
			break;
		case DYNAMICS:
			count = deleteDynamics(selection, selectionArgs);
			break;
		case DYNAMIC_PHOTO:
			count = deleteDynamicsPhotos(selection, selectionArgs);
			break;
		case DYNAMIC_COMMENT:
			count = deleteComments(selection, selectionArgs);
			break;
		case DYNAMIC_PRAISE:
			count = deletePraises(selection, selectionArgs);
			break;

		case NOTIFICATION:
			count = deleteNotifications(selection, selectionArgs);
			break;
		case TOPIC_CLASSIFY:
			count = deleteTopicClassify(selection, selectionArgs);
			break;
		case TOPICS_LIST:
			count = deleteTopics(selection, selectionArgs);
			break;
		case BANNERS:
			count = deleteBanners(selection, selectionArgs);
			break;
		}
		// The number of rows SQLite reports removed, or 0 when no case ran.
		return count;
	}

	/**
	 * Base-class hook for the helper; the object comes from SNIMDatabaseHelper.getInstance for the
	 * given context, and initDatabaseHelper later casts the helper it gets back to
	 * SNIMDatabaseHelper.
	 */
	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		return SNIMDatabaseHelper.getInstance(context);
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		// Stays 0 when the URI has no insert case or an SQLiteException is caught, so the returned
		// URI then ends in /0. SQLiteDatabase.insert itself returns -1 for a row it could not add,
		// which gives /-1.
		long rowID = 0;

		// Only base table URIs insert; a sub-path such as friends/12 falls through with rowID 0.
		switch (URI_MATCHER.match(uri)) {

		case CONTACTSTATE:
			try {
				rowID = insertContactStates(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case FRIENDS:
			try {
				rowID = insertFriends(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case SAMEFRIENDS:
			try {
				rowID = insertSameFriends(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case USERS:
			try {
				rowID = insertUsers(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case MEMBERS:
			try {
				rowID = insertMembers(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case NUMBERS:
			try {
				rowID = insertCallNumbers(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case GROUP_FILES:
			try {
				rowID = insertFiles(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case CONTACTGROUPS:
			try {
				rowID = insertContactGroups(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case CONTACTGROUPMEMBERS:
			try {
				rowID = insertContactGroupMembers(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case DYNAMICS:
			try {
				rowID = insertDynamics(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case DYNAMIC_PHOTO:
			try {
				rowID = insertDynamicsPhotos(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case DYNAMIC_COMMENT:
			try {
				rowID = insertComments(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case DYNAMIC_PRAISE:
			try {
				rowID = insertPraises(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case NOTIFICATION:
			try {
				rowID = insertNotifications(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case TOPIC_CLASSIFY:
			try {
				rowID = insertTopicClassify(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case TOPICS_LIST:
			try {
				rowID = insertTopics(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;
		case BANNERS:
			try {
				rowID = insertBanners(values);
			} catch (SQLiteException e) {
				LogX.e(TAG, e.toString());
			}
			break;

		}
		// Example: inserting into .../friends where SQLite assigns row id 7 returns .../friends/7.
		// The id is appended to the URI exactly as given, so an insert on friends/12, which has no
		// case, returns friends/12/0.
		return ContentUris.withAppendedId(uri, rowID);
	}

	/**
	 * Empty body, so this hook does nothing, and nothing in this class calls notifyChange on these
	 * URIs.
	 */
	@Override
	protected void notifyChange() {
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		initDatabaseHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// groupBy and having stay null on every path through this method.
		String groupBy = null;
		String having = null;
		String table = null;

		// Reads go through the static helper's readable database on each call, while writes go
		// through the localDB opened in onCreate.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		int match = URI_MATCHER.match(uri);

		// The caller's arguments are copied into a fresh array first; the cases below build on
		// args, so selectionArgs itself is not handed on.
		String[] args = null;

		if (selectionArgs != null) {
			int size = selectionArgs.length;
			args = new String[size];
			for (int i = 0; i < size; i++) {
				args[i] = selectionArgs[i];
			}
		}

		// Each case sets the table and fills in the default sort order only when the caller passed
		// none. Sub-path cases replace the caller's selection with one column test and put the
		// path number first among the arguments.
		switch (match) {
		case CONTACTSTATE:
			table = "contactstates";
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			break;
		// Example: contactstates/5 with no caller arguments queries contactstates where "_id= ?"
		// with ["5"], ordered "status DESC" unless a sort order was passed.
		case CONTACTSTATE_ID:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTSTATE_CONTACT_ID:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "contact_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTSTATE_PHONE_NUMBER:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			// Only an all-digit phone number reaches this case, and the value is the parsed
			// decimal string, so a stored number with a leading zero or a plus sign never equals
			// it.
			selection = "phone_number= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTSTATE_DISPLAY_NAME:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "display_name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTSTATE_SORT_KEY:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "sort_key= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTSTATE_STATUS:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "status= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
			
		case CONTACTSTATE_JID:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
			
		case CONTACTSTATE_LASTSYNCTIME:
			sortOrder = (sortOrder == null ? CONTACTSTATE_DEFAULT_ORDER
					: sortOrder);
			table = "contactstates";
			selection = "lastsynctime= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;

		case FRIENDS:
			table = "friends";
			// A base URI keeps the caller's selection and arguments as they are, so a null
			// selection returns every row.
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			break;
		case FRIENDS_ID:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_JID:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_DISPLAY_NAME:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "display_name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_DISPLAY_NAME_SORT_KEY:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "displayname_sort_key= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_SEX:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "sex= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_REMARK:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "remark= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_REMARK_SORT_KEY:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "remark_sort_key= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_AREA:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "area= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_SIGNATURE:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "signature= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_STATUS:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "status= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_CATEGORY:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "category= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		// The friends photo path filters remote_photo_path, not a column named photo.
		case FRIENDS_PHOTO:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "remote_photo_path= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_REASON:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "reason= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_VERSION:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "version= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_CARDID:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			// The cardId path maps to the card_id column.
			selection = "card_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_DEPARTMENT:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "company_department= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_POSITION:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "company_position= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_MOBILE:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "company_mobile= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_EXTENSION:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "company_extension= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_EMAIL:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "company_email= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		// Each of the three leader codes filters its user_leader_* column; the order of cases in a
		// switch has no effect.
		case FRIENDS_COMPANY_LEADER_JID:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "user_leader_jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_LEADER_NAME:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "user_leader_name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_COMPANY_LEADER_ID:
			table = "friends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "user_leader_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS:
			table = "samefriends";
			// samefriends URIs share FRIENDS_DEFAULT_ORDER with friends.
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			break;
		case FRIENDS_PRIORITY:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "priority= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_ACCOUNT_NAME:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "account_name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_REMOTE_PATH:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "remote_photo_path= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case FRIENDS_IGNORE:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			// Here the argument is added before the selection is set; the result is the same as in
			// the other cases.
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			selection = "ignore_friends= ?";
			break;
		case SAMEFRIENDS_ID:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_JID:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_DISPLAY_NAME:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "display_name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_DISPLAY_NAME_SORT_KEY:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "displayname_sort_key= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_SEX:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "sex= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_AREA:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "area= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_PHOTO:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			// samefriends/local_photo_path filters local_photo_path, whereas friends/photo filters
			// remote_photo_path.
			selection = "local_photo_path= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case SAMEFRIENDS_SIGNATURE:
			table = "samefriends";
			sortOrder = (sortOrder == null ? FRIENDS_DEFAULT_ORDER : sortOrder);
			selection = "signature= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case USERS:
			table = "users";
			sortOrder = (sortOrder == null ? USERS_DEFAULT_ORDER : sortOrder);
			break;
		case USERS_ID:
			sortOrder = (sortOrder == null ? USERS_DEFAULT_ORDER : sortOrder);
			table = "users";
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case USERS_JID:
			sortOrder = (sortOrder == null ? USERS_DEFAULT_ORDER : sortOrder);
			table = "users";
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;

		case MEMBERS:
			table = "members";
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			break;
		// Member and callnumbers cases are interleaved; each still sets its own table and default
		// order.
		case NUMBERS:
			table = "callnumbers";
			sortOrder = (sortOrder == null ? CALLNUMBERS_DEFAULT_ORDER : sortOrder);
			break;
		case MEMBERS_ID:
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			table = "members";
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case NUMBERS_ID:
			sortOrder = (sortOrder == null ? CALLNUMBERS_DEFAULT_ORDER : sortOrder);
			table = "callnumbers";
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case MEMBERS_RJID:
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			table = "members";
			selection = "rjid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case NUMBERS_JID:
			sortOrder = (sortOrder == null ? CALLNUMBERS_DEFAULT_ORDER: sortOrder);
			table = "callnumbers";
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case NUMBERS_NUMBER:
			sortOrder = (sortOrder == null ?  CALLNUMBERS_DEFAULT_ORDER: sortOrder);
			table = "callnumbers";
			selection = "number= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case MEMBERS_JID:
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			table = "members";
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case MEMBERS_NAME:
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			table = "members";
			selection = "name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case MEMBERS_PHOTO:
			sortOrder = (sortOrder == null ? MEMBERS_DEFAULT_ORDER : sortOrder);
			table = "members";
			selection = "local_photo_path= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case GROUP_FILES:

			table = "groupfiles";
			sortOrder = (sortOrder == null ? GROUP_FILES_ODER : sortOrder);
			break;
		case GROUP_FILES_ID:
			table = "groupfiles";
			sortOrder = (sortOrder == null ? GROUP_FILES_ODER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case GROUP_FILES_RJID:
			table = "groupfiles";
			sortOrder = (sortOrder == null ? GROUP_FILES_ODER : sortOrder);
			selection = "rjid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTGROUPS:

			table = "contactgroups";
			sortOrder = (sortOrder == null ? CONTACTGROUPS_ODER : sortOrder);
			break;
		case CONTACTGROUPS_ID:
			table = "contactgroups";
			sortOrder = (sortOrder == null ? CONTACTGROUPS_ODER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case CONTACTGROUPMEMBERS:

			table = "contactgroupmembers";
			sortOrder = (sortOrder == null ? CONTACTGROUPMEMBERS_ODER
					: sortOrder);
			break;
		case CONTACTGROUPMEMBERS_ID:
			table = "contactgroupmembers";
			sortOrder = (sortOrder == null ? CONTACTGROUPMEMBERS_ODER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMICS:
			table = "dynamics";
			sortOrder = (sortOrder == null ? DYNAMIC_DEFAULT_ORDER : sortOrder);
			break;

		case DYNAMICS_ID:
			table = "dynamics";
			sortOrder = (sortOrder == null ? DYNAMIC_DEFAULT_ORDER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;

		case DYNAMICS_JID:
			table = "dynamics";
			sortOrder = (sortOrder == null ? DYNAMIC_DEFAULT_ORDER : sortOrder);
			selection = "jid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMICS_UID:
			table = "dynamics";
			sortOrder = (sortOrder == null ? DYNAMIC_DEFAULT_ORDER : sortOrder);
			selection = "uid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_PHOTO:
			table = "dynamics_photos";
			// Photos default to ascending picid rather than row id.
			sortOrder = (sortOrder == null ? DYNAMIC_PHOTO_DEFAULT_ORDER
					: sortOrder);
			break;
		case DYNAMIC_PHOTO_ID:
			table = "dynamics_photos";
			sortOrder = (sortOrder == null ? DYNAMIC_PHOTO_DEFAULT_ORDER
					: sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_PHOTO_DID:
			table = "dynamics_photos";
			sortOrder = (sortOrder == null ? DYNAMIC_PHOTO_DEFAULT_ORDER
					: sortOrder);
			selection = "did= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_COMMENT:
			table = "dynamics_comments";
			sortOrder = (sortOrder == null ? DYNAMIC_COMMENT_DEFAULT_ORDER
					: sortOrder);
			break;
		case DYNAMIC_COMMENT_ID:
			table = "dynamics_comments";
			sortOrder = (sortOrder == null ? DYNAMIC_COMMENT_DEFAULT_ORDER
					: sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_COMMENT_DID:
			table = "dynamics_comments";
			sortOrder = (sortOrder == null ? DYNAMIC_COMMENT_DEFAULT_ORDER
					: sortOrder);
			selection = "did= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_PRAISE:
			table = "dynamics_praises";
			sortOrder = (sortOrder == null ? DYNAMIC_PRAISE_DEFAULT_ORDER
					: sortOrder);
			break;
		case DYNAMIC_PRAISE_ID:
			table = "dynamics_praises";
			sortOrder = (sortOrder == null ? DYNAMIC_PRAISE_DEFAULT_ORDER
					: sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case DYNAMIC_PRAISE_DID:
			table = "dynamics_praises";
			sortOrder = (sortOrder == null ? DYNAMIC_PRAISE_DEFAULT_ORDER
					: sortOrder);
			selection = "did= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case NOTIFICATION:
			table = "notifications";
			sortOrder = (sortOrder == null ? NOTIFICATION_DEFAULT_ORDER
					: sortOrder);
			break;
		case NOTIFICATION_ID:
			table = "notifications";
			sortOrder = (sortOrder == null ? NOTIFICATION_DEFAULT_ORDER
					: sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case TOPIC_CLASSIFY:
			table = "topic_classify";
			sortOrder = (sortOrder == null ? TOPIC_CLASSIFY_ORDER : sortOrder);
			break;
		case TOPICS_LIST:
			table = "topics";
			// Topics default to ascending topic_sequence, and topic_classify to ascending row id.
			sortOrder = (sortOrder == null ? TOPIC_DETAIL_LIST_ORDER
					: sortOrder);
			break;
		case TOPICS_CLASSIFY_ID:
			table = "topics";
			sortOrder = (sortOrder == null ? TOPIC_DETAIL_LIST_ORDER
					: sortOrder);
			// Example: topics/3 has no case; topics/classify_id/3 queries topics where
			// "classify_id= ?" with ["3"].
			selection = "classify_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case BANNERS:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			break;
		// _ID is the banners/# code and filters the row id; BANNERS_ID below comes from the
		// bannerId path and filters banner_id.
		case _ID:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case BANNERS_ID:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "banner_id= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case TITLE:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "title= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case START_TIME:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "start_time= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case END_TIME:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "end_time= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case VER:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "ver= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case PID:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "pid= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case NAME:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "name= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case PIC:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "pic= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case URL:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "url= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case OPEN_MODE:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "open_mode= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case OPEN_FLAG:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "open_flag= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		case POSITION_VER:
			table = "banners";
			sortOrder = (sortOrder == null ? BANNERS_ODER : sortOrder);
			selection = "position_ver= ?";
			args = insertSelectionArg(args, String.valueOf(ContentUris.parseId(uri)));
			break;
		// Only a URI the matcher does not know reaches here: table stays null and the caller's sort
		// order is dropped.
		default:
			sortOrder = null;
			break;
		}

		// The projection passes through unchanged, so a null projection selects every column; the
		// cursor goes back to the caller as returned.
		return query(db, table, projection, selection, args, sortOrder,
				groupBy, having);
	}

	/**
	 * Only base table URIs update anything, and all others return 0. A null selection updates
	 * every row of the table.
	 */
	@Override
	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// Unlike query and delete, no case here derives a selection from the URI path; values,
		// selection and arguments reach each table as given.
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTSTATE:
			count = updateContactStates(values, selection, selectionArgs);
			break;
		case FRIENDS:
			count = updateFriends(values, selection, selectionArgs);
			break;
		// samefriends updates only through its base URI, like every other table here.
		case SAMEFRIENDS:
			count = updateSameFriends(values, selection, selectionArgs);
			break;
		case USERS:
			count = updateUsers(values, selection, selectionArgs);
			break;
		case MEMBERS:
			count = updateMembers(values, selection, selectionArgs);
			break;
		case NUMBERS:
			count = updateCallNumbers(values, selection, selectionArgs);
			break;
		case GROUP_FILES:
			count = updateFiles(values, selection, selectionArgs);
			break;
		case CONTACTGROUPS:
			count = updateContactGroups(values, selection, selectionArgs);
			break;
		case CONTACTGROUPMEMBERS:
			count = updateContactGroupMembers(values, selection, selectionArgs);
			break;
		case DYNAMICS:
			count = updateDynamics(values, selection, selectionArgs);
			break;
		case DYNAMIC_PHOTO:
			count = updateDynamicsPhotos(values, selection, selectionArgs);
			break;
		case DYNAMIC_COMMENT:
			count = updateComments(values, selection, selectionArgs);
			break;
		case DYNAMIC_PRAISE:
			count = updatePraises(values, selection, selectionArgs);
			break;
		case NOTIFICATION:
			count = updateNotifications(values, selection, selectionArgs);
			break;
		case TOPIC_CLASSIFY:
			count = updateTopicClassify(values, selection, selectionArgs);
			break;
		case TOPICS_LIST:
			count = updateTopics(values, selection, selectionArgs);
			break;
		case BANNERS:
			count = updateBanners(values, selection, selectionArgs);
			break;
		}
		// The number of rows SQLite reports changed, or 0 when no case ran.
		return count;
	}

	/**
	 * phone_number is the null-column hack, so an empty ContentValues still inserts a row, with
	 * phone_number set to NULL.
	 */
	private long insertContactStates(ContentValues values) {
		return localDB.insert("contactstates", "phone_number", values);
	}
	
	/**
	 * jid is the null-column hack here and for samefriends: an empty values set adds a row whose
	 * jid is NULL.
	 */
	private long insertFriends(ContentValues values) {
		return localDB.insert("friends", "jid", values);
	}
	
	private long insertSameFriends(ContentValues values) {
		return localDB.insert("samefriends", "jid", values);
	}

	/**
	 * With no null-column hack, an empty values set gives SQLite no column to insert, and insert
	 * returns -1 when the row cannot be added; the same holds for each insert helper below that
	 * passes null.
	 */
	private long insertUsers(ContentValues values) {
		return localDB.insert("users", null, values);
	}

	private long insertMembers(ContentValues values) {
		return localDB.insert("members", null, values);
	}
	
	private long insertCallNumbers(ContentValues values) {
		return localDB.insert("callnumbers", null, values);
	}

	private long insertFiles(ContentValues values) {
		return localDB.insert("groupfiles", null, values);
	}

	private long insertContactGroups(ContentValues values) {
		return localDB.insert("contactgroups", null, values);
	}

	private long insertContactGroupMembers(ContentValues values) {
		return localDB.insert("contactgroupmembers", null, values);
	}

	private long insertDynamics(ContentValues values) {
		return localDB.insert("dynamics", null, values);
	}

	private long insertDynamicsPhotos(ContentValues values) {
		return localDB.insert("dynamics_photos", null, values);
	}

	private long insertComments(ContentValues values) {
		return localDB.insert("dynamics_comments", null, values);
	}

	private long insertPraises(ContentValues values) {
		return localDB.insert("dynamics_praises", null, values);
	}

	private long insertNotifications(ContentValues values) {
		return localDB.insert("notifications", null, values);
	}

	/**
	 * Every update helper has this shape: a fixed table name, with values, selection and arguments
	 * taken from the caller, returning the count SQLite reports changed.
	 */
	private int updateContactStates(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("contactstates", values, selection, selectionArgs);
	}

	private int updateFriends(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("friends", values, selection, selectionArgs);
	}

	private int updateSameFriends(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("samefriends", values, selection, selectionArgs);
	}

	private int updateUsers(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("users", values, selection, selectionArgs);
	}

	private int updateMembers(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("members", values, selection, selectionArgs);
	}
	
	private int updateCallNumbers(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("callnumbers", values, selection, selectionArgs);
	}

	private int updateFiles(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("groupfiles", values, selection, selectionArgs);
	}

	private int updateContactGroups(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("contactgroups", values, selection, selectionArgs);
	}

	private int updateContactGroupMembers(ContentValues values,
			String selection, String[] selectionArgs) {
		return localDB.update("contactgroupmembers", values, selection,
				selectionArgs);
	}

	private int updateDynamics(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("dynamics", values, selection, selectionArgs);
	}

	private int updateDynamicsPhotos(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB
				.update("dynamics_photos", values, selection, selectionArgs);
	}

	private int updateComments(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB
				.update("dynamics_comments", values, selection, selectionArgs);
	}

	private int updatePraises(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("dynamics_praises", values, selection,
				selectionArgs);
	}

	private int updateNotifications(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB
				.update("notifications", values, selection, selectionArgs);
	}

	/**
	 * Every delete helper passes the caller's selection and arguments to its fixed table and
	 * returns the number of rows SQLiteDatabase.delete reports removed.
	 */
	private int deleteContactStates(String selection, String[] selectionArgs) {
		return localDB.delete("contactstates", selection, selectionArgs);
	}

	private int deleteFriends(String selection, String[] selectionArgs) {
		return localDB.delete("friends", selection, selectionArgs);
	}

	private int deleteSameFriends(String selection, String[] selectionArgs) {
		return localDB.delete("samefriends", selection, selectionArgs);
	}

	private int deleteUsers(String selection, String[] selectionArgs) {
		return localDB.delete("users", selection, selectionArgs);
	}
	
	private int deleteMembers(String selection, String[] selectionArgs) {
		// The count is logged under the DBContentObserver tag before it is returned.
		int count =  localDB.delete("members", selection, selectionArgs);
		LogX.d("DBContentObserver", "deleteMembers---" + count);
		return count;
	}
	
	private int deleteCallNumbers(String selection, String[] selectionArgs) {
    	// Logs its count under the same tag as deleteMembers, then returns it.
    	int count = localDB.delete("callnumbers", selection, selectionArgs);
		LogX.d("DBContentObserver", "deleteMembers---" + count);
		return count;
	}

	private int deleteFiles(String selection, String[] selectionArgs) {
		return localDB.delete("groupfiles", selection, selectionArgs);
	}

	private int deleteContactGroups(String selection, String[] selectionArgs) {
		return localDB.delete("contactgroups", selection, selectionArgs);
	}

	private int deleteContactGroupMembers(String selection,
			String[] selectionArgs) {
		return localDB.delete("contactgroupmembers", selection, selectionArgs);
	}

	private int deleteDynamics(String selection, String[] selectionArgs) {
		return localDB.delete("dynamics", selection, selectionArgs);
	}

	private int deleteDynamicsPhotos(String selection, String[] selectionArgs) {
		return localDB.delete("dynamics_photos", selection, selectionArgs);
	}

	private int deleteComments(String selection, String[] selectionArgs) {
		return localDB.delete("dynamics_comments", selection, selectionArgs);
	}

	private int deletePraises(String selection, String[] selectionArgs) {
		return localDB.delete("dynamics_praises", selection, selectionArgs);
	}

	private int deleteNotifications(String selection, String[] selectionArgs) {
		return localDB.delete("notifications", selection, selectionArgs);
	}

	// Prepends arg to the given selection arguments.
	private String[] insertSelectionArg(String[] selectionArgs, String arg) {
		// Example: (null, "7") gives ["7"]; (["a", "b"], "7") gives ["7", "a", "b"]. The path
		// value therefore always binds to the first ? in the selection.
		if (selectionArgs == null) {
			return new String[] { arg };
		} else {
			// A new array one longer is built and the input is not written to; an empty input
			// array yields ["7"], the same as null.
			int newLength = selectionArgs.length + 1;
			String[] newSelectionArgs = new String[newLength];
			newSelectionArgs[0] = arg;
			System.arraycopy(selectionArgs, 0, newSelectionArgs, 1,
					selectionArgs.length);
			return newSelectionArgs;
		}
	}

	private Cursor query(SQLiteDatabase db, String table,
			String[] projectionIn, String selection, String[] selectionArgs,
			String sortOrder, String groupBy, String having) {
		// The cursor comes back from SQLiteDatabase.query unmoved and open, so closing it falls to
		// whoever receives it from the public query.
		Cursor c = db.query(table, projectionIn, selection, selectionArgs,
				groupBy, null, sortOrder);
		return c;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// Passes the operations to SQLiteContentProvider unchanged and returns its results.
		return super.applyBatch(operations);
	}

	private long insertTopicClassify(ContentValues values) {
		// classify_id is the null-column hack, so an empty values set adds a topic_classify row
		// with classify_id NULL.
		return localDB.insert("topic_classify", "classify_id", values);
	}

	private long insertTopics(ContentValues values) {
		// No null-column hack for topics or banners, so these inserts need at least one column in
		// values.
		return localDB.insert("topics", null, values);
	}

	private long insertBanners(ContentValues values) {
		return localDB.insert("banners", null, values);
	}

	private int updateTopicClassify(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("topic_classify", values, selection,
				selectionArgs);
	}

	/**
	 * 更新话题列表
	 */
	private int updateTopics(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("topics", values, selection, selectionArgs);
	}

	private int updateBanners(ContentValues values, String selection,
			String[] selectionArgs) {
		return localDB.update("banners", values, selection, selectionArgs);
	}

	/**
	 * 删除话题分类列表
	 */
	private int deleteTopicClassify(String selection, String[] selectionArgs) {
		return localDB.delete("topic_classify", selection, selectionArgs);
	}

	/**
	 * 删除话题列表
	 */
	private int deleteTopics(String selection, String[] selectionArgs) {
		return localDB.delete("topics", selection, selectionArgs);
	}

	/**
	 * Reached only from the base banners URI; none of the banner sub-paths has a delete case.
	 */
	private int deleteBanners(String selection, String[] selectionArgs) {
		return localDB.delete("banners", selection, selectionArgs);
	}
}

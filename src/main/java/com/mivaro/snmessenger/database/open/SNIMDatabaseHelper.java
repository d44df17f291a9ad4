/*
 * Creates the local SQLite database file with seventeen tables in a single onCreate pass. Each
 * init method builds one CREATE TABLE statement with a StringBuffer and runs it through execSQL,
 * so the schema lives entirely in these strings. getInstance hands out one shared helper per
 * process, though the public constructor can still make others on the same file. No table declares
 * a foreign key, and the only constraints beyond the primary keys are defaults and one NOT NULL in
 * banners. onUpgrade writes a log line and changes nothing.
 */
package com.mivaro.snmessenger.database.open;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivaro.snmessenger.util.LogX;

public class SNIMDatabaseHelper extends SQLiteOpenHelper {
    private final String tag = "SNIMDatabaseHelper";
    
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, a lower stored version runs onUpgrade, which here only logs, so raising VERSION
     * alone leaves existing tables unchanged and onCreate does not run again.
     */
    private static final int VERSION = 1;
    /**
     * Resolved by SQLiteOpenHelper inside the app's databases directory.
     */
    private static final String DATABASE_NAME = "suningim.db";
    
    private static SNIMDatabaseHelper mSingleton = null;
    
    public SNIMDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }
    
    /**
     * Synchronized on the class so two threads cannot both create an instance; once created, later
     * calls ignore their context argument and return the first helper.
     */
    public synchronized static SNIMDatabaseHelper getInstance(Context context){
    	if(mSingleton == null){
    		mSingleton = new SNIMDatabaseHelper(context);
    	}
    	return mSingleton;
    }
    
    /**
     * status defaults to 1 here, unlike friends.status, which defaults to 0; contact_id defaults
     * to 0 when an insert omits it.
     */
    private void initContactStates(SQLiteDatabase db) {
        String sql = new StringBuffer()
        .append("create table contactstates (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("contact_id INTEGER default 0, ")//contact id
        .append("phone_number text, ")//phone number
        .append("display_name text, ")
        .append("sort_key text, ")
        .append("status integer default 1, ")
        .append("jid text, ")//jid
        .append("lastsynctime integer,  ")// last sync time
        .append("uid integer, ")
        .append("company_number integer) ")
        .toString();
        // Each appended fragment ends with a space, comma or closing parenthesis; dropping one
        // fuses two tokens and the statement fails when executed.
        db.execSQL(sql);
    }
    /**
     * <pre>
     * init member table
     * </pre>
     */
    private void initMembers(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table members (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("rjid text, ")//jid
        .append("jid text, ")//jid
        .append("name text, ")//nickname
        .append("remote_photo_path text, ")
        .append("local_photo_path text) ")
        .toString();
        db.execSQL(q);
    }
    
    /**
     * No UNIQUE constraint, so the same number and jid pair can be inserted more than once.
     */
    private void initCallNumbers(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table callnumbers (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("number text, ")
        .append("jid text) ")
        .toString();
        db.execSQL(q);
    }
    
    /**
     * Widest table, 33 columns; version is declared INT8, which SQLite maps to INTEGER affinity,
     * and status, sub_status, version and is_admin default to 0.
     */
    private void initFriends(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table friends (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("uid integer, ")
        .append("jid text, ")//2
        .append("account_name text, ")
        .append("display_name text, ")
        .append("displayname_sort_key text, ")
        .append("sex integer, ")
        .append("remark text, ")
        .append("remark_sort_key text, ")
        .append("friend_sort_key text, ")
        .append("area text, ")
        .append("signature text, ")
        .append("status integer default 0, ")
        .append("category text, ")
        .append("remote_photo_path text, ")
        .append("local_photo_path text, ")
        .append("sub_status integer default 0, ")
        .append("reason text, ")
        .append("version INT8 default 0, ")
        .append("card_id text ,")
        .append("company_department text ,")
        .append("company_email text ,")
        .append("company_extension text ,")
        .append("company_mobile text ,")
        .append("company_position text ,")
        .append("company_number integer, ")
        .append("employee_status integer, ")
        .append("company_workplace text , ")
        .append("user_mobile text, ")
        .append("user_leader_name text , ")
        .append("user_leader_id text , ")
        .append("user_leader_jid text , ")
        .append("is_admin integer default 0 ) ")
        .toString();
        // Column order fixes cursor indexes for SELECT *; the //2 note marks jid at index 2 (after
        // _id and uid), so inserting a column earlier shifts every later index for code that reads
        // by position.
        db.execSQL(q);
    }

    /**
     * sex is declared text here but integer in friends and users, so a number written to this
     * column is stored as text; ignore_friends and from_source default to 0.
     */
    private void initSameFriends(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table samefriends (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("uid integer, ")
        .append("jid text, ")
        .append("priority integer, ")
        .append("account_name text, ")
        .append("display_name text, ")
        .append("displayname_sort_key text, ")
        .append("sex text, ")
        .append("area text, ")
        .append("remote_photo_path text, ")
        .append("local_photo_path text, ")
        .append("ignore_friends integer default 0, ")
        .append("signature text, ")
        .append("from_source integer default 0, ")
        .append("remark text, ")
        .append("company_number integer, ")
        .append("card_id text) ")
        .toString();
        db.execSQL(q);
    }
    
    /**
     * jid sits at index 1, as its note says; current_user and is_add_friend_need_verify default to
     * 0.
     */
    private void initUsers(SQLiteDatabase db) {
        String q = new StringBuffer()
            .append("create table users (")
            .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
            .append("jid text, ")//1
            .append("openfire_pwd text, ")
            .append("display_name text, ")
            .append("login_name text, ")
            .append("password text, ")
            .append("binding_phone text, ")
            .append("email text, ")
            .append("qq text, ")
            .append("sex integer, ")
            .append("area text, ")
            .append("signature text, ")
            .append("local_photo_path text, ")
            .append("remote_photo_path text, ")
            .append("current_user integer default 0 , ")
            .append("is_add_friend_need_verify integer default 0, ")
            .append("card_id text ,")
            .append("company_department text ,")
            .append("company_email text ,")
            .append("company_extension text ,")
            .append("company_mobile text ,")
            .append("company_position text ,")
            .append("company_number integer, ")
            .append("company_workplace text ,")
            .append("user_mobile text )")
            .toString();
        db.execSQL(q);
        
    }
    
    /**
     * praise, comment and ispraise default to 0; the other columns are null when an insert omits
     * them.
     */
    private void initDynamics(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table dynamics (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("uid integer, ")
        .append("did text, ")//didentication动态id
        .append("jid text, ")
        .append("name text, ")
        .append("local_head_photo_path text, ")
        .append("time text, ")
        .append("content text, ")
        
        .append("praise integer default 0, ")
        .append("comment integer default 0, ")

        .append("province text, ")
        .append("city text, ")
        .append("district text, ")
        .append("lat text, ")
        .append("lon text, ")
        .append("istopic integer, ")
        .append("isstranger integer, ")
        .append("ispraise integer default 0) ")
        .toString();
        db.execSQL(q);
    }

    /**
     * did is declared integer here while the other dynamics tables declare it text, so a numeric
     * string like "12" is stored as the integer 12; pic_size has text affinity, so its default 0
     * is stored as the text '0'.
     */
    private void initDynamicsPhotos(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table dynamics_photos (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("did integer, ")
        .append("picid text, ")//picid图片id
        .append("remote_photo_path text, ")
        .append("local_photo_path text, ")
        .append("remote_thumbnail_photo_path text, ")
        .append("local_thumbnail_photo_path text, ")
        .append("pic_size text default 0, ")
        .append("istopic integer) ")
        .toString();
        db.execSQL(q);
    }

    /**
     * uid is text here, unlike the integer uid columns elsewhere; delete_flag and
     * relative_position have no default and read back null when not set.
     */
    private void initComments(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table dynamics_comments (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("did text, ")
        .append("cid text, ")
        .append("uid text, ")
        .append("nick_name text, ")
        .append("reply_cmt_id text, ")
        .append("reply_uid text, ")
        .append("reply_nick_name text, ")
        .append("comment text, ")
        .append("create_time text, ")
        .append("delete_flag integer, ")
        .append("relative_position integer) ")
        .toString();
        db.execSQL(q);
    }
    
    private void initPraises(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table dynamics_praises (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("did text, ")
        .append("praise_id text, ")
        .append("praise_uid text, ")
        .append("praise_nickname text) ")
        .toString();
        db.execSQL(q);
    }
    /**
     * type defaults to 0.
     */
    private void initNotifications(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table notifications (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("uid integer, ")
        .append("nid text, ")
        .append("did text, ")
        .append("type integer default 0, ")
        .append("rname text, ")
        .append("ruid text, ")
        .append("sname text, ")
        .append("suid text, ")
        .append("content text, ")
        .append("create_time text, ")
        .append("user_photo text, ")
        .append("picture text, ")
        .append("local_picture text) ")
        .toString();
        db.execSQL(q);
    }
    
    private void initTopicClassify(SQLiteDatabase db){
    	String q = new StringBuffer()
        .append("create table topic_classify (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("classify_id text, ")
        .append("classify_name text) ")
        .toString();
    	db.execSQL(q);
    }

    /**
     * Shares a text classify_id column with topic_classify; topic_pic defaults to 0 and
     * topic_sequence is the only INTEGER column besides the defaults.
     */
    private void initTopics(SQLiteDatabase db){
    	String q = new StringBuffer()
        .append("create table topics (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("classify_id text, ")
        .append("topic_id text, ")
        .append("topic_name text, ")
        .append("topic_pic integer default 0, ")
        .append("topic_avataor text, ")
        .append("topic_partakenum text, ")
        .append("topic_localpath text, ")
        .append("topic_sequence INTEGER) ")
        .toString();
    	
    	db.execSQL(q);
    }
    
    /**
     * Has an rjid text column, as members does.
     */
    private void initGroupFiles(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table groupfiles (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("rjid text, ")
        .append("file_name text, ")
        .append("file_id text, ")
        .append("file_local_path text) ")
        .toString();
        db.execSQL(q);
    }
    
    /**
     * contactgroups and contactgroupmembers both carry cgid and uid, with no constraint tying one
     * to the other.
     */
    private void initContactGroups(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table contactgroups (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("cgid text, ")
        .append("uid integer, ")
        .append("cgname text, ")
        .append("cgname_sortkey text, ")
        .append("cgcount integer) ")
        .toString();
        db.execSQL(q);
    }
    
    private void initContactGroupMembers(SQLiteDatabase db) {
        String q = new StringBuffer()
        .append("create table contactgroupmembers (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")
        .append("cgid text, ")
        .append("uid integer, ")
        .append("cgmemberjid text) ")
        .toString();
        db.execSQL(q);
    }
    
    /**
     * banner_id is the schema's only NOT NULL column, so an insert without it fails; open_mode and
     * open_flag default to 0.
     */
    private void initBannerDeatil(SQLiteDatabase db){
        String q = new StringBuffer()
        .append("create table banners (")
        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT , ")//0
        .append("banner_id text not null, ")
        .append("title text, ")
        .append("start_time text, ")
        .append("end_time text, ")
        .append("ver text, ")
        .append("pid text, ")
        .append("name text, ")
        .append("pic text, ")
        .append("local_path text, ")
        .append("url text, ")
        .append("open_mode integer default 0, ")
        .append("open_flag integer default 0, ")
        .append("position_ver text)")
        .toString();
        db.execSQL(q);
    }

	/**
	 * SQLiteOpenHelper calls this once, inside a transaction, when the file has no stored version;
	 * if any statement throws, nothing is committed. Without foreign keys the order does not
	 * matter, and a table added here reaches only new files.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initContactStates(db);
		initMembers(db);
		initCallNumbers(db);
		initFriends(db);
		initUsers(db);
		initSameFriends(db);
		initDynamics(db);
		initDynamicsPhotos(db);
		initComments(db);
		initPraises(db);
		initNotifications(db);
		initTopicClassify(db);
		initTopics(db);
		initGroupFiles(db);
		initContactGroups(db);
		initContactGroupMembers(db);
		initBannerDeatil(db); 
	}

	/**
	 * Only logs the two versions; no table is altered, added or dropped on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogX.i(tag, "upgrade SQLite database '" + DATABASE_NAME + "'"
	                + oldVersion + " to version " + newVersion);
	}

}

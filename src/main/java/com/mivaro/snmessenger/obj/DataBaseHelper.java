/*
 * Opens the app's single SQLite database through ORMLite and hands out DAOs for the entity classes
 * listed in tables. Callers share one instance via getHelper. On first open, onCreate builds a
 * table for each listed class, while onUpgrade only logs. getDataDao caches DAOs per class, and
 * execSQL and getAllTableNames log raw SQL errors instead of throwing them.
 */
package com.mivaro.snmessenger.obj;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	private final String tag = "DataBaseHelper";
	private static DataBaseHelper sSingleton = null;
	private static final int DATABASE_VERSION = 1;
	/**
	 * Only classes in this list get a table in onCreate; since onUpgrade changes nothing, a class
	 * added here only gets a table on a fresh database.
	 */
	private final Class<?>[] tables = new Class[] { MessageData.class,
			MeetingData.class, EmployeeData.class,
			SnCloudDiskCache2LocalData.class, Topic.class,PaEntity.class,QueuedServerRequestOfMessageHistory.class };
	private final HashMap<Class<?>, RuntimeExceptionDao<?, Integer>> runtimeDaos = new HashMap<Class<?>, RuntimeExceptionDao<?, Integer>>();


	/**
	 * Collects distinct sqlite_sequence names matching 'session_%'. On any exception it logs and
	 * returns whatever it gathered, possibly an empty list, and the cursor is closed either way.
	 */
	private List<String> getAllTableNames(SQLiteDatabase db){

		Cursor cursor = null;
		List<String> list = new Vector<String>();
		try {
			cursor = db.rawQuery("select name FROM sqlite_sequence WHERE name like 'session_%'",null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					String tableName = cursor.getString(0);
					if(!list.contains(tableName)){
						list.add(tableName);
					}
				}while(cursor.moveToNext());
			}
			
		} catch (Exception e) {
			LogX.e(tag,e.toString());
		}finally{
			if(cursor!= null){
				cursor.close();
			}			
		}
		return list;
		
		
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper.
	 */
	public synchronized static DataBaseHelper getHelper(Context context) {
		if (sSingleton == null) {
			sSingleton = new DataBaseHelper(context);
		}
		return sSingleton;
	}

	public DataBaseHelper(Context context) {
		super(context, "com.mivaro.snmessenger.db", null, DATABASE_VERSION,
				R.raw.ormlite_config);

	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Returns false instead of throwing when the statement raises android.database.SQLException.
	 */
	public boolean execSQL(SQLiteDatabase db, String sql) {
		boolean ok = true;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			LogX.e(tag, "execSQL error: " + e.toString());
			e.printStackTrace();
			ok = false;
		}

		return ok;
	}

	@SuppressWarnings("unchecked")
	public <T> RuntimeExceptionDao<T, Integer> getDataDao(Class<T> clsName) {
		RuntimeExceptionDao<T, Integer> dao = (RuntimeExceptionDao<T, Integer>) runtimeDaos
				.get(clsName);
		if (dao == null) {
			dao = getRuntimeExceptionDao(clsName);
			runtimeDaos.put(clsName, dao);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			LogX.d(tag, "====onCreate ");
			// One failed createTable aborts the loop as a RuntimeException, so later tables are
			// not created.
			for (int i = 0, n = tables.length; i < n; ++i)
				TableUtils.createTable(connectionSource, tables[i]);
		} catch (java.sql.SQLException e) {
			LogX.e(DataBaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Only logs, so raising DATABASE_VERSION alone leaves existing tables unchanged.
		LogX.i(tag, String.format("upgrade database from %d to %d ",
				oldVersion, newVersion));
	}
}

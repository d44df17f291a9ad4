/*
 * Static helpers that read and write banner rows through the Android ContentResolver at
 * BannerDetail.CONTENT_URI, mapping each row to and from a BannerEntity. Every read opens a
 * cursor, walks all rows, logs any exception instead of throwing it, and closes the cursor in
 * finally, so callers get an empty or partial list, or 0, rather than an error. Writes build
 * ContentValues with the same column names the reads use. The class keeps no state of its own; all
 * calls share only the provider's table.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig.BannerDetail;
import com.mivaro.snmessenger.session.banner.BannerEntity;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

public class OperationBanners {

	private static final String TAG = "OperationBanners";

	/**
	 * 删除所有的banners
	 * 
	 * @param context
	 */
	public static void deleteBanner(Context context) {
		// A null selection with null arguments matches every row, so this empties the whole banner
		// table.
		context.getContentResolver().delete(BannerDetail.CONTENT_URI, null,
				null);
	}

	/**
	 * 删除指定id的一条数据
	 * 
	 * @param context
	 * @param bannerId
	 */
	public static void deleteBannerById(Context context, String bannerId) {
		context.getContentResolver().delete(BannerDetail.CONTENT_URI,
				"banner_id=?", new String[] { bannerId });
	}

	/**
	 * 获取所有的banners
	 * 
	 * @param context
	 * @return
	 */
	public static List<BannerEntity> getAllBannerList(Context context) {
		// This list is returned even when the query fails; an exception partway through the loop
		// leaves the rows already parsed in it.
		List<BannerEntity> bannerEntities = new ArrayList<BannerEntity>();
		Cursor cursor = null;
		try {
			// Ordering by start_time ascending returns the banners in schedule order.
			cursor = context.getContentResolver().query(
					BannerDetail.CONTENT_URI, null, null, null,
					"start_time ASC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String bannerId = cursor.getString(cursor
							.getColumnIndex("banner_id"));// 取出bannerId
					// Times and versions are read as strings and parsed with Long.valueOf; a null
					// or non-numeric value throws, which the catch logs, ending the loop early.
					Long startTime = Long
							.valueOf(cursor.getString(cursor
									.getColumnIndex("start_time"))); // 取出开始时间
					String title = cursor.getString(cursor
							.getColumnIndex("title"));// 取出标题
					Long endTime = Long.valueOf(cursor.getString(cursor
							.getColumnIndex("end_time")));// 取出结束时间
					String name = cursor.getString(cursor
							.getColumnIndex("name"));// 取出名字
					int openMode = cursor.getInt(cursor
							.getColumnIndex("open_mode"));// 取出打开方式
					String pic = cursor.getString(cursor
							.getColumnIndex("pic"));// 图片
					String localPath = cursor.getString(cursor
							.getColumnIndex("local_path"));// 图片
					String pid = cursor.getString(cursor
							.getColumnIndex("pid"));// pid
					String url = cursor.getString(cursor
							.getColumnIndex("url"));// 取出url
					Long position_ver = Long.valueOf(cursor.getString(cursor
							.getColumnIndex("position_ver")));// position_ver
					Long ver = Long.valueOf(cursor.getString(cursor
							.getColumnIndex("ver")));// ver

					// The open_flag column is passed as the constructor's last argument, after
					// position_ver.
					int op_flag = cursor.getInt(cursor
							.getColumnIndex("open_flag"));// 取出状态类型
					BannerEntity entity = new BannerEntity(bannerId, title,
							startTime, endTime, ver, pid, name, pic,
							localPath, url, openMode, position_ver, op_flag);
					bannerEntities.add(entity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bannerEntities;
	}

	/**
	 * 批量插入banner数据
	 * 
	 * @param context
	 * @param bannerEntities
	 */
	public static void insertBanners(Context context,
			List<BannerEntity> bannerEntities) {
		// Each entity is inserted with its own call, so a failure partway leaves the earlier rows
		// inserted; no check is made for an existing banner_id.
		for (BannerEntity entity : bannerEntities) {
			ContentValues values = new ContentValues();
			values.put("banner_id", entity.getBannerId()); // bannerId
			values.put("title", entity.getTitle()); // title
			values.put("start_time", entity.getStartTime());
			values.put("end_time", entity.getEndTime());
			values.put("ver", entity.getVer());
			values.put("pid", entity.getPid()); // pid
			values.put("name", entity.getName()); // 名字
			values.put("pic", entity.getPic()); // 图片  
			values.put("local_path", entity.getLocalPath()); // 图片  
			values.put("url", entity.getUrl()); // url
			values.put("open_mode", entity.getOpenMode()); // 打开方式
			values.put("position_ver", entity.getPositionVer()); // position_ver  
			// Only insert writes open_flag; updateBanner leaves that column unchanged.
			values.put("open_flag", entity.getOpFlag()); // status

			context.getContentResolver().insert(BannerDetail.CONTENT_URI,
					values);
		}
	}

	/**
	 * Returns the ver of the row with this id; if several rows match, the last one read wins. It
	 * returns 0 when none match or on any error, so a missing banner and version 0 look the same.
	 */
	public static long getBannerVerById(Context context, String bannerId) {
		long result = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					BannerDetail.CONTENT_URI,
					new String[] { "ver" },
					"banner_id=?", new String[] { bannerId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = Long.valueOf(cursor.getString(cursor
							.getColumnIndex("ver"))); // 取出ver
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
			// The finally block still closes the cursor before this value is returned.
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static List<String> getBannerIdList(Context context) {
		List<String> bannerIds = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					BannerDetail.CONTENT_URI,
					new String[] { "banner_id" }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String bannerId = cursor.getString(cursor
							.getColumnIndex("banner_id"));// 取出bannerId
					bannerIds.add(bannerId);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogX.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bannerIds;
	}

	/**
	 * Writes every column except banner_id and open_flag. If no row has this id, nothing changes
	 * and no row is added.
	 */
	public static void updateBanner(Context context, BannerEntity entity) {
		ContentValues values = new ContentValues();
		values.put("title", entity.getTitle()); // title
		values.put("start_time", entity.getStartTime());
		values.put("end_time", entity.getEndTime());
		values.put("ver", entity.getVer());
		values.put("pid", entity.getPid()); // pid
		values.put("name", entity.getName()); // 名字
		values.put("pic", entity.getPic()); // 图片
		values.put("local_path", entity.getLocalPath()); // 图片
		values.put("url", entity.getUrl()); // url
		values.put("open_mode", entity.getOpenMode()); // 打开方式
		values.put("position_ver", entity.getPositionVer()); // position_ver
		context.getContentResolver().update(BannerDetail.CONTENT_URI, values,
				"banner_id=?",
				new String[] { entity.getBannerId() });
	}
}

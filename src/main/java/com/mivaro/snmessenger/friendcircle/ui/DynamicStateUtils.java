/*
 * Helpers for the friend-circle screens. They build the current user's contact entry from the user
 * database, download pictures to local files, and show local photos in image views, falling back
 * to the default portrait. They also find a user's head-picture path and delete a state item on
 * the server and then locally. The photo methods check the PhotoContainer memory cache first,
 * decode on a miss and cache any non-null result, so later calls for the same path skip decoding.
 * AsyncDeleteStateItem makes the server call off the UI thread and reports the outcome on it
 * through optional Runnables.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.os.Handler;
import android.widget.Toast;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.http.DeleteDynamicStateItem;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;

import org.springframework.web.client.RestClientException;

/**
 * Logic deal with DynamicState
 * 
 */
public class DynamicStateUtils {
	private final static String TAG = DynamicStateUtils.class.getSimpleName();

	public static final int REFRESH_THE_PIC = 1;

	private static DynamicStateUtils dynamicStateInstance = null;

	/**
	 * Returns null when no detail info is stored for the current user ID; otherwise the entry
	 * carries the current photo path and JID. The display name falls back to the login name when
	 * the nickname is null, empty or the literal text "null".
	 */
	public ContactsEntity getContactEntity() {
		OperationUser operationUserInstance = OperationUser
				.getOperationUserInstance(SnApp.getAppContext());
		String currentJid = UserUtils.currentUserJID();
		UserItem info = null;
		String loginname = null;
		ContactsEntity entity = null;
		info = operationUserInstance.getUserDetailInfoByUID(UserUtils
				.currentUserID());
		if (info != null) {
			loginname = info.getNickName();
			if (loginname == null || loginname.isEmpty()
					|| loginname.equals("null")) {
				loginname = info.getLoginName();
			}
			String localPic = operationUserInstance.getCurrentPhoto();
			entity = new ContactsEntity(localPic, null, loginname, null,
					currentJid, true);
		}
		return entity;
	}

	private static void addPhotoToMemoryCache(String path,
			CacheableBitmapDrawable photo) {
		PhotoContainer.addPhotoToMemoryCache(path, photo);
	}

	/**
	 * Thumbnail variant of downLoadPicture: returns the downloaded file's path, or null when url
	 * is null, the download returns no file or any exception is thrown (exceptions are only
	 * logged).
	 */
	public static String downloadThumbnailPicture(String url) {
		if (url != null) {
			File file = null;
			try {
				boolean isThumbnail = true;
				file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
						url, null, isThumbnail, 30000, null);
			} catch (RestClientException e) {
				LogX.e(TAG, "Failure GET image >" + url + "<" + e);
			} catch (Exception e) {
				LogX.e(TAG, "Failure GET image >" + url + "<" + e);
			}

			if (file != null) {
				return file.getPath();
			}
		}
		return null;
	}

	/**
	 * Full-size variant; same null-on-failure rule as downloadThumbnailPicture and the same 30000
	 * argument.
	 */
	public static String downLoadPicture(String url) {
		String localPath = null;
		if (url != null) {
			File file = null;
			try {
				file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
						url, null, 30000, null);
			} catch (RestClientException e) {
				LogX.e(TAG, "Failure GET image >" + url + "<" + e);
			} catch (Exception e) {
				LogX.e(TAG, "Failure GET image >" + url + "<" + e);
			}

			if (file != null) {
				localPath = file.getPath();
			}
		}
		return localPath;
	}

	/**
	 * The SD card check comes before the cache lookup, so an unmounted card always shows the
	 * default portrait even if the path is cached. A null path, a failed decode or any exception
	 * also ends in the default portrait.
	 */
	public static void setPhotoIcon(CircleView image, String path) {
		try {
			if (path != null) {
				if (!FileUtil.isSDCARDMounted()) {
					image.setImageResource(R.drawable.portrait_default);
					return;
				}
				CacheableBitmapDrawable photo = PhotoContainer
						.getPhotoFromMemCache(path);

				if (photo == null) {

					photo = PhotoContainer.decodeImageUri2(path);
					if (photo != null) {

						PhotoContainer.addPhotoToMemoryCache(path, photo);
					}
				}

				if (photo != null) {

					image.setImageDrawable(photo);
				} else {
					image.setImageResource(R.drawable.portrait_default);
				}

			} else {
				image.setImageResource(R.drawable.portrait_default);
			}
		} catch (Exception e) {
			image.setImageResource(R.drawable.portrait_default);
		}
	}

	public static void downLoadPhoto(ImageView viewImage, DynamicStatePic pic,
			String localPhotoPath, Handler handler) {
		CacheableBitmapDrawable photo = null;
		try {
			// Set the default first so a reused view does not keep showing an earlier picture
			// while this one loads.
			viewImage.setImageResource(R.drawable.portrait_default);
			if (pic != null) {

				try {
					if (!FileUtil.isSDCARDMounted()) {
						viewImage.setImageResource(R.drawable.portrait_default);
					} else {

						// Only the thumbnail path of pic is read; with no thumbnail, photo stays
						// null and the default portrait remains.
						if (pic.getThumbnail() != null) {
							photo = getPhotoFromMemCache(pic.getThumbnail()); // 从内存中查找大头贴
							if (photo == null) {
								photo = PhotoContainer.decodeImageUri2(pic
										.getThumbnail());
								if (photo != null) {
									addPhotoToMemoryCache(pic.getThumbnail(),
											photo);
								}
							}
						}
					}
					if (photo != null) {
						viewImage.setImageDrawable(photo);
					} else {
						viewImage.setImageResource(R.drawable.portrait_default);
					}

				} catch (Exception e) {
					viewImage.setImageResource(R.drawable.portrait_default);
				}
			} else {
				viewImage.setImageResource(R.drawable.portrait_default);
			}
		} catch (Exception e) {
			if (LogX.isLoggable()) {
				LogX.e("dynamic state util download photo", e.toString());
			}
			viewImage.setImageResource(R.drawable.portrait_default);
		}

	}

	/**
	 * Returns the shared instance.
	 */
	public synchronized static DynamicStateUtils getInstances() {
		if (dynamicStateInstance == null) {
			dynamicStateInstance = new DynamicStateUtils();
		}
		return dynamicStateInstance;
	}

	/**
	 * get photo
	 * 
	 * @param photoUrl
	 */
	private static CacheableBitmapDrawable getPhotoFromMemCache(String photoUrl) {
		return PhotoContainer.getPhotoFromMemCache(photoUrl);
	}

	/**
	 * get the user's headpic
	 * 
	 * @param jid
	 */
	public static String getLocalPhotoPath(String jid) {
		OperationUser operationUser = OperationUser
				.getOperationUserInstance(SnApp.getAppContext());
		UserItem userInfo = operationUser.getCurrentUserSetting();
		String uid = userInfo.getJid();
		if (!jid.contains("@")) {
			jid = Utils.completeJid(jid);
		}
		String headPicLocalPath = null;
		if (uid.equals(jid)) { // self
			headPicLocalPath = userInfo.getLocalPhotoPath();
		} else { // friend
			headPicLocalPath = null;
			FriendItem frdInfo = OperationFriends.getDetailedFriendsInfoByJID(
					SnApp.getAppContext(), FriendUtils.currentUserID(), jid);

			if (frdInfo != null) { // friend is in the list
				headPicLocalPath = frdInfo.getLocalPhotoPath();
			} else {
				// The path stays null for this call; NotificationListAdapter registers its refresh
				// handler with DownLoadStrangerInfo so rows can be bound again later.
				DownLoadStrangerInfo.checkStrangerInfo(jid);
			}
		}
		return headPicLocalPath;
	}

	/**
	 * Execute with exactly four arguments: uid (String), item ID (String), success Runnable or
	 * null, failure Runnable or null. Fewer arguments or other types throw in doInBackground.
	 */
	public static class AsyncDeleteStateItem extends AsyncTask<Object, Void, Boolean> {

		private Runnable mOnSucceedRunnable = null;
		private Runnable mOnFailRunnable = null;
		// set in the background, shown on the UI thread
		private boolean mPermissionDenied = false;

		@Override
		protected Boolean doInBackground(Object... objects) {
			int deleteResult;
			String uid = (String) objects[0];
			String deleteItemID = (String) objects[1];

			if (objects[2] != null) {
				mOnSucceedRunnable = (Runnable) objects[2];
			}

			if (objects[3] != null) {
				mOnFailRunnable = (Runnable) objects[3];
			}

			DeleteDynamicStateItem deleteStateItem = new DeleteDynamicStateItem(
					uid, deleteItemID);
			deleteResult = deleteStateItem.deleteDynamicState();

			// A code of 0 means success; the local row is removed only after the server accepts,
			// so a failed call leaves the local copy in place. Code 490 marks the failure as
			// permission denied.
			boolean result = (deleteResult == 0);
			// Delete from db if success on server
			if (result) {
				OperationDynamicState.getInstance(SnApp.getAppContext())
						.deleteDynamicStateItemByDID(deleteItemID);
			} else if (deleteResult == 490) {
				mPermissionDenied = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean deleteResult) {
			// Runs on the UI thread, so the permission toast appears before the failure Runnable
			// runs.
			if (mPermissionDenied) {
				Toast.makeText(SnApp.getAppContext(),
						R.string.funcion_permission_denied, Toast.LENGTH_SHORT)
						.show();
			}
			if (deleteResult) {
				if (mOnSucceedRunnable != null) {
					mOnSucceedRunnable.run();
				}
			} else {
				if (mOnFailRunnable != null) {
					mOnFailRunnable.run();
				}
				// delete fail
			}
		}
	}
}

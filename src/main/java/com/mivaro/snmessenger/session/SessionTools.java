/*
 * Static helpers behind the chat screens: deleting emoticon codes from the input box, reading
 * fields out of share-file message bodies, sending kicked, rejoin and typing broadcasts,
 * formatting byte counts, building the pinned-then-newest session list, decoding down-sampled
 * bitmaps, and keeping per-user preference flags. Two history-sync threads fetch message pages
 * over HTTP and merge them with the local store and the open SessionActivity's in-memory list,
 * retagging queue flags so page boundaries are marked. Attachments are either uploaded or, for
 * uncached files, marked as forwarded remotely, and only then is the chat message sent and the
 * adapter refreshed. Shared static state includes one auto-reply flag tied to a single current
 * session id, the download-thread and temp-file maps emptied by releaseResourse, and a weak
 * reference to the one registered down-sync thread.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetSessionByHttpTemplate;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.picture.browser.BitmapUtil;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UriImage;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionTools {

	private static final String TAG = "SessionTools";

    public static int ONE_KILO = 1024;
	

	/**
	 * Loaded once, when the class is first used, from the application context; SnApp must already
	 * hold that context by then. backDelete matches deletion candidates against this array.
	 */
	public static String[] expressionList = SnApp.getAppContext().getResources().getStringArray(R.array.expression_text);

	public static int activedPosition = -1;

	/**
	 * Keys are sessionId + "_" + current user id, so each signed-in account keeps its own quit
	 * timestamps; entries live only in memory.
	 */
	private static final ConcurrentHashMap<String, Long> mSessionLastQuitTimeHolder = new ConcurrentHashMap<String, Long>();

	/**
	 * 拍照图片压缩后的最大文件大小
	 */
	private static final int MAX_CAPTURE_IMAGE_FILESIZE = 300 * 1024;

	/**
	 * Preference key prefixes; the current user id is appended on every read and write, so each
	 * account has its own flag.
	 */
	private static final String KEY_FIRST_BAR_FLAG = "session_had_bar_message";
	private static final String HAS_ALREADY_SHOW_DIALOG = "has_already_show_dialog";

	/**
	 * Live download threads by key; releaseResourse stops each one and then empties the map while
	 * holding the map's lock.
	 */
	public static final ConcurrentHashMap<String, ImageSendRecv.DownloadThread> mDownLoadThreadMap = new ConcurrentHashMap<String, ImageSendRecv.DownloadThread>();
	/**
	 * Temporary download files per message; a plain HashMap handed out as-is by
	 * getmDownLoadTempFileMap and emptied by the background thread in releaseResourse.
	 */
	final static HashMap<MessageData, File> mDownLoadTempFileMap = new HashMap<MessageData, File>();
	
	/**
	 * Auto-reply is tracked for one session at a time: the flag applies only while
	 * currentSessionId names that session.
	 */
	private static boolean autoReply = true;
	private static String currentSessionId = null;

	private SessionTools() {
	}
	
	/**
	 * Switching the tracked session always turns auto-reply back on, discarding the value set for
	 * the previous session.
	 */
	public static void resetAutoReply(String id){
		autoReply = true;
		currentSessionId = id;
	}
	
	/**
	 * Calls for any session other than the tracked one are ignored.
	 */
	public static void setAutoReplyByKey(String sessionId, boolean reply) {
		if (TextUtils.equals(sessionId, currentSessionId))
			autoReply = reply;
	}
	
	/**
	 * Untracked sessions report true, matching the value resetAutoReply starts from.
	 */
	public static boolean getAutoReplyByKey(String sessionId) {
		if (TextUtils.equals(sessionId, currentSessionId))
			return autoReply;
		else
			return true;
	}
	
	public static void destroyGifView() {
	}

	/**
	 * 缓存成员的名称和头像路径
	 */
	public static class CacheMemberInfo {

		/**
		 * Both fields are public and mutable; the constructor stores them as given, nulls
		 * included.
		 */
		public String senderName, memberPhotoPath;

		public CacheMemberInfo(String senderName, String memberPhotoPath) {
			this.senderName = senderName;
			this.memberPhotoPath = memberPhotoPath;
		}
	}
	
	/**
	 * Encodes as JPEG at quality 95, so the bytes are lossy and carry no alpha channel; a null
	 * bitmap throws.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {  
	       ByteArrayOutputStream  baos = new ByteArrayOutputStream();    
	        bm.compress(Bitmap.CompressFormat.JPEG, 95, baos);  
	        return baos.toByteArray();
	    }
	    
	    /**把字节转换为Bitmap * * @param b 
	    * @return 
	    */  
	public static Bitmap Bytes2Bimap(byte[] b) {  
	    // An empty array gives null without decoding; a null array throws on the length check. The
	    // decode runs at full size (sample size 1) and the log prints the decoded height and
	    // width.
	    if (b.length != 0) {   
	    	 BitmapFactory.Options options = new BitmapFactory.Options();
	    	 options.inSampleSize = 1;
	    	 options.inJustDecodeBounds = false;
	        Bitmap bitmap= BitmapFactory.decodeByteArray(b, 0, b.length, options);  
	        LogX.d(TAG,""+options.outHeight+"====="+options.outWidth);
	        return bitmap;
	    } else {  
	        return null;  
	    } 
	}  
	/**
	 * Returns the shared map itself, so callers' changes affect what releaseResourse later
	 * deletes.
	 */
	public static HashMap<MessageData, File> getmDownLoadTempFileMap() {
		return mDownLoadTempFileMap;
	}
	/**
	 * Returns the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path without
	 * '/' comes back whole, and one ending in '/' gives "".
	 */
	public static String path2name(String path) {
		int index = path.lastIndexOf('/');
		if (index == -1) {
			return path;
		}
		return path.substring(index + 1);
	}
	
	/**
	 * 处理删除逻辑
	 * @param text 输入框的内容
	 * @param indexPosition 光标在输入框的相对位置
	 * @return 返回处理后在输入框显示的内容
	 */
	public static String backDelete(String text, int indexPosition) {
		// Only the last "/:" in the text is considered. When the cursor is past it, the span from
		// "/:" up to the cursor is checked against expressionList; a match removes the whole code,
		// otherwise one character before the cursor is removed. Every branch returns a prefix, so
		// text after the cursor is dropped, and a cursor at 0 or 1 gives "". Example: text
		// "ab/:hey", cursor 7, and a list holding "/:hey" gives "ab"; with no match it gives
		// "ab/:he".
		String DeleteStr = "";

		List<String> expressions = Arrays.asList(expressionList);   //表情列表
		if (text.contains("/:")) {    //是否包含"/:"这个表情的前两个符号
			int index = text.lastIndexOf("/:");    //获取 text 字符串中最后一个"/:"的位置

			// The candidate stops at the cursor, so characters typed after the code are not part
			// of the match.
			if (indexPosition>index) {
				DeleteStr = text.substring(index, indexPosition);
			}

			if (expressions.contains(DeleteStr)) {    //判断是否包含表情符号的集合中  包含则返回   "/:"前的字符串如 "123 /:hey123"  返回"123 "
				return text.substring(0, index);
			} else if (indexPosition>1) {
				return text.substring(0, indexPosition - 1);
			}	
		} else if (indexPosition>1) {
			return text.substring(0, indexPosition - 1);
		}		
		return "";
	}

	 /** 解析分享群文件消息中的群ID */
    public static String parseRoomJID(String body) {
        // Bodies without the share-file CDATA prefix give null; a matching body with no receiver
        // element gives "" from xmlParseValue. A null body throws.
        String roomJID = null;
        if (body.startsWith("<![CDATA[<sharefile>")) {
            roomJID = xmlParseValue(body, "receiver");
        }
        return roomJID;
    }
    
    /**
     * 解析出消息跳转前群文件的url
     * @param body
     * @return
     */
    public static String parseFileID(String body) {
        // Same rule as parseRoomJID but reads the url element; the local variable holds the url,
        // not a room id.
        String roomJID = null;
        if (body.startsWith("<![CDATA[<sharefile>")) {
            roomJID = xmlParseValue(body, "url");
        }
        return roomJID;
    }
    
    
    public static void broadcastIsKicked(String sessionId) {

		// Sent through the application context to every receiver registered for this action, with
		// the session id as the room extra.
		Intent broadcastIntent = new Intent("com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY");
		broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", sessionId);
		SnApp.getAppContext().sendBroadcast(broadcastIntent);
	}
    
    public static void broadcastIsRejoined(String sessionId) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_IS_REJOIN");
		broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", sessionId);
		
		SnApp.getAppContext().sendBroadcast(broadcastIntent);
	}
    
    /**
     * 广播消息对方正在输入状态
     * @param sessionId 
     * @param chatState
     */
    public static void broadcastTypingState(String sessionId, String chatState) {

		// Uses a different extra key for the id than the kicked and rejoin broadcasts, so
		// receivers must read this one; chatState is passed through unchanged.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivaro.saas.snmessenger.intent.action.TYPING_STATE");
		broadcastIntent.putExtra("com.mivaro.saas.extra.JID", sessionId);
		broadcastIntent.putExtra("chatState", chatState);
		SnApp.getAppContext().sendBroadcast(broadcastIntent);
	}

	public static String bytes2mb(long bytes) {
		// Divides by 1048576.0 and uses toPlainString so small values never print in exponent
		// form. One digit after the point is kept by truncation, not rounding: 1572864 bytes gives
		// "1.5", 1000000 bytes (0.953...) gives "0.9", 100 bytes gives "0.0".
		String string = BigDecimal.valueOf(bytes / (1024 * 1024.0)).toPlainString();
		int point = string.indexOf('.');
		if (point >= 0) {
			string = string.substring(0, point + 2);
		}
		return string;
	}
	public static String bytes2kb(long bytes) {
		// Divides by 1024.0 and keeps one decimal digit by truncating the text: 1536 gives "1.5",
		// 1000 (0.9765625) gives "0.9".
		String string = String.valueOf(bytes / 1024.0);
		int point = string.indexOf('.');
		if (point >= 0) {
			string = string.substring(0, point + 2);
		}
		return string;
	}
	public static String parseFileName(String remoteFileId) {
		
		// Keeps the text after the last '/'; with no '/' the index is -1 + 1 = 0 and the whole id
		// is returned. Null or empty ids come back unchanged.
		if (!TextUtils.isEmpty(remoteFileId)) {
			remoteFileId = remoteFileId.substring(remoteFileId.lastIndexOf('/') + 1);
		}
		return remoteFileId;
	}

	public static void sortSessionList(List<SessionListEntity> list) {

		// Sorts in place, newest timestamp first; Collections.sort is stable, so equal timestamps
		// keep their incoming order.
		Collections.sort(list, new Comparator<SessionListEntity>() {

			@Override
			public int compare(SessionListEntity lhs, SessionListEntity rhs) {

				long id1 = lhs.getMessageData().getTimestamp();
				long id2 = rhs.getMessageData().getTimestamp();
				// Explicit comparisons avoid casting a long difference to int, which could
				// overflow and flip the order.
				if (id1>id2) {
					return -1;
				} else if (id1<id2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		// Logs each timestamp after sorting; this does not change the list.
		for (int i=0; i<list.size(); i++) {
			
			 SessionListEntity entity = list.get(i);
			 LogX.d(TAG, "---sortSessionList---time--->"+entity.getMessageData().getTimestamp());
		}
	}
	public static CopyOnWriteArrayList<SessionListEntity> getSessionList() {
		
		// Each MessageData from the store becomes one entity. Sessions listed by
		// SessionInfo.getTopMostSessions are pinned and always placed before all others, each
		// group sorted newest first. A null or empty store list gives an empty result.
		CopyOnWriteArrayList<SessionListEntity> retList = new CopyOnWriteArrayList<SessionListEntity>();
		List<MessageData> msgList = MessageData.getSessionList();
		List<String> topmostSession = SessionInfo.getTopMostSessions();
		 ArrayList<SessionListEntity> topList=new ArrayList<SessionListEntity>();
		 ArrayList<SessionListEntity> othersList=new ArrayList<SessionListEntity>();
		if (msgList==null || msgList.isEmpty()) {
			return  retList;
		}
		for (MessageData msgData : msgList) { 
			boolean bTop = topmostSession.contains(msgData.getSessionID());
			SessionListEntity sessionListEntity = new SessionListEntity(msgData,bTop);				

			// The contact name wins; without one, group chats fall back to getGroupName and other
			// chats get "".
			String sessionName = msgData.getContact();    /* Default */

			if (!TextUtils.isEmpty(sessionName)) {
				sessionListEntity.setSessionName(sessionName);
			} else {
				sessionName = msgData.isGroupChat() ? getGroupName(msgData) : "";
				sessionListEntity.setSessionName(sessionName);
			}
			if(sessionListEntity.isSetTop()){
				topList.add(sessionListEntity);
			}else{
				othersList.add(sessionListEntity);
			}
		}       

		sortSessionList(topList);
		sortSessionList(othersList);
		retList.addAll(topList);
		retList.addAll(othersList);

		return retList;
	}
	public static CopyOnWriteArrayList<SessionListEntity> getNoticeSessionList() {
		
		CopyOnWriteArrayList<SessionListEntity> retList = new CopyOnWriteArrayList<SessionListEntity>();
		// Rebuilds the full list from storage on each call and keeps only notice sessions,
		// preserving pinned-then-newest order.
		CopyOnWriteArrayList<SessionListEntity> sessionList = getSessionList();
		for (int i=0; i<sessionList.size(); i++) {
			SessionListEntity msgData = sessionList.get(i);
			if (msgData.getMessageData().isMsgOfNotice()) {
				retList.add(msgData);
			}
		}
		return retList;
	}
	public static CopyOnWriteArrayList<SessionListEntity> getNormalSessionList() {
		
		CopyOnWriteArrayList<SessionListEntity> retList = new CopyOnWriteArrayList<SessionListEntity>();
		// The complement of getNoticeSessionList: every session whose message is not a notice, in
		// the same order.
		CopyOnWriteArrayList<SessionListEntity> sessionList = getSessionList();
		for (int i=0; i<sessionList.size(); i++) {
			SessionListEntity msgData = sessionList.get(i);
			if (!msgData.getMessageData().isMsgOfNotice()) {
				retList.add(msgData);
			}
		}
		return retList;
		}
	public static void setSessionQuitLastMessageTimestamp(String sessionId, long timestamp) {

		// A timestamp of 0 removes the entry, so a later get returns 0 again, the same as never
		// set.
		String sessionIdentifier = sessionId + "_" + UserUtils.currentUserID();
		synchronized (mSessionLastQuitTimeHolder) {
			if (0 == timestamp) {
				mSessionLastQuitTimeHolder.remove(sessionIdentifier);
			} else {
				mSessionLastQuitTimeHolder.put(sessionIdentifier, timestamp);
			}
		}
	}

	public static long getSessionQuitLastMessageTimestamp(String sessionId) {

		// Returns 0 when no entry exists for this session under the current user.
		long timestamp = 0;
		String sessionIdentifier = sessionId + "_" + UserUtils.currentUserID();
		synchronized (mSessionLastQuitTimeHolder) {
			Long l = mSessionLastQuitTimeHolder.get(sessionIdentifier);
			if (null != l) {
				timestamp = l.longValue();
			}
		}
		return timestamp;
	}

	public static Bitmap decodeImageUriBest(Uri uri) {

		// Target 400 px: the sample size doubles while both halved dimensions stay at or above it.
		// Example: 3000x2000 goes 1 to 2 (1500x1000), to 4 (750x500), then stops since 375 < 400,
		// so the bitmap decodes at 750x500. Failures, out-of-memory included, are logged and give
		// null.
		Bitmap bm = null;
		int size = 400;
		InputStream is = null;
		boolean isFile = false;
		if (!uri.getPath().startsWith("file://")) {
			try {
				is = SnApp.getAppContext().getContentResolver().openInputStream(uri);
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}
		} else {
			isFile = true;
		}
		if (null == is) {
			isFile = true;
			try {
				is = new FileInputStream(new File(uri.getPath()));
			} catch (Exception e1) {
				LogX.e(TAG, e1.toString());
			}
		}
		if (null != is) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, o);
				// The bounds-only pass consumes the stream, so it is closed here and a fresh one
				// is opened for the real decode.
				is.close();
				int scale = 1;
				while ((o.outWidth / scale / 2 >= size) && (o.outHeight / scale / 2 >= size)) {
					scale += scale;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				// ARGB_4444 keeps alpha at half the memory of ARGB_8888.
				o2.inPreferredConfig = Bitmap.Config.ARGB_4444;
				o2.inPurgeable = true;
				o2.inInputShareable = true;
				if (!isFile) {
					is = SnApp.getAppContext().getContentResolver().openInputStream(uri);
				} else {
					is = new FileInputStream(new File(uri.getPath()));
				}
				bm = BitmapFactory.decodeStream(is, null, o2);
			} catch (OutOfMemoryError e) {
				LogX.e(TAG, e.toString());
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}finally {
				try {
					is.close();
				} catch (Exception ex) {
					LogX.e(TAG, ex.toString());
				}
			}
		}
		return bm;
	}
	public static Bitmap decodeImageUri(Uri uri) {
		// The 70 is raised to 150 by the clamp in the two-argument overload, so the effective
		// target is 150.
		return decodeImageUri(uri, 70);
	}

	public static Bitmap decodeImageUri(Uri uri, int size) {

		// Sizes under 150 are clamped to 150. The sample size doubles while both halved dimensions
		// stay at or above it. Example with 1200x900: scale 2 (600x450), scale 4 (300x225), stop
		// since 112 < 150, so the bitmap decodes at 300x225.
		if (size < 150) {
			size = 150;
		}
		Bitmap bm = null;
		InputStream is = null;
		boolean isFile = false;
		if (!uri.getPath().startsWith("file://")) {
			try {
				is = SnApp.getAppContext().getContentResolver().openInputStream(uri);
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}
		} else {
			isFile = true;
		}
		if (null == is) {
			isFile = true;
			try {
				is = new FileInputStream(new File(uri.getPath()));
			} catch (Exception e1) {
				LogX.e(TAG, e1.toString());
			}
		}
		if (null != is) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, o);
				is.close();
				int scale = 1;
				while ((o.outWidth / scale / 2 >= size) && (o.outHeight / scale / 2 >= size)) {
					scale += scale;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				// RGB_565 has no alpha channel and uses half the memory of ARGB_8888.
				o2.inPreferredConfig = Bitmap.Config.RGB_565;
				o2.inPurgeable = true;
				o2.inInputShareable = true;
				if (!isFile) {
					is = SnApp.getAppContext().getContentResolver().openInputStream(uri);
				} else {
					is = new FileInputStream(new File(uri.getPath()));
				}
				bm = BitmapFactory.decodeStream(is, null, o2);
			} catch (OutOfMemoryError e) {
				LogX.e(TAG, e.toString());
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}finally {
				try {
					is.close();
				} catch (Exception ex) {
					LogX.e(TAG, ex.toString());
				}
			}
		}
		return bm;
	}

	public static Bitmap decodeImageUri(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		Bitmap bitmap;
		if (StaticPhotos.isSystemAvatar(uri)) {
			bitmap = decodeImageUri(Uri.parse(StaticPhotos.convertSystemAvatar(uri)));
			return bitmap;
		}
		if (uri.startsWith("/")) {
			bitmap = decodeImageUri(Uri.parse("file://" + uri));
			return bitmap;
		}

		if (FileUtil.isDocumentUri(Uri.parse(uri))) {
			bitmap = decodeImageUri(Uri.parse("file://" + FileUtil.getPathFromUri(Uri.parse(uri))));
			return bitmap;
		}
		bitmap = decodeImageUri(Uri.parse(uri));
		return bitmap;
	}

	public static void addBitmapToMemoryCache(String sessionId, BitmapDrawable drawable) {
		// Thin wrappers over PhotoContainer, keyed by session id.
		PhotoContainer.addPictureToMemoryCache(sessionId, drawable);
	}

	public static BitmapDrawable getBitmapFromMemCache(String sessionId) {
		return PhotoContainer.getPictureFromMemCache(sessionId);
	}

	/**
	 * The down-sync thread that is currently registered; a weak reference, so it does not keep a
	 * finished thread object alive. It is set in run and cleared by stopThread or when the run
	 * ends.
	 */
	static WeakReference<MyDownSyncHistoryThread> mDownSyncHistoryThread = null;

	/**
	 * Fetches message pages of 50 for one chat, starting at the head message's timestamp. Each
	 * page is merged into the local store, with queue flags marking where a cached run starts and
	 * continues, and the handler gets message 1204 after one second if anything changed. Only one
	 * thread is registered at a time: a thread for a different jid stops the registered one when
	 * it starts.
	 */
	public static class MyDownSyncHistoryThread extends Thread {

		private final Handler handler;
		private final MessageData headMsg;
		private final MessageData tailMsg;
		private final boolean isGroupChat;
		private final String jid;
		private final WeakReference<SessionActivity> mActivity;

		/**
		 * Checked once per pass of the sync loop; stopping is cooperative, and a request takes
		 * effect only at the next check.
		 */
		private boolean bStopThread = false;

		MyDownSyncHistoryThread(SessionActivity sessionActivity, Handler handler, boolean isGroupChat,
				String jid, MessageData head, MessageData tail) {
			mActivity = new WeakReference<SessionActivity>(sessionActivity);
			this.handler = handler;
			this.headMsg = head;
			this.tailMsg = tail;
			this.isGroupChat = isGroupChat;
			this.jid = jid;
			// MIN_PRIORITY + 2 is Java priority 3; run also lowers the OS thread priority.
			setPriority(MIN_PRIORITY + 2);
		}

		/**
		 * Static synchronized, so this and the static stopThread share the class lock.
		 */
		public static synchronized String getRunningJid() {

			if (null != mDownSyncHistoryThread) {
				MyDownSyncHistoryThread t = mDownSyncHistoryThread.get();
				if (null != t) {
					return t.getJid();
				}
			}
			return null;
		}

		/**
		 * Acts only when the registered thread's jid equals the given one (two nulls count as
		 * equal). It sets the stop flag and unregisters the thread without waiting for it to end.
		 */
		public static synchronized void stopThread(String jid) {

			if (null != mDownSyncHistoryThread) {
				MyDownSyncHistoryThread t = mDownSyncHistoryThread.get();
				if (null != t) {
					if (TextUtils.equals(t.getJid(), jid)) {
						t.stopThread();
						mDownSyncHistoryThread = null;
					}
				}
			}
		}

		public void stopThread() {
			bStopThread = true;
		}
		String getJid() {
			return jid;
		}

		@Override
		public void run() {

			// Niceness 14, below the default of 0, so the sync yields to the UI thread.
			Process.setThreadPriority(14);
			// When head and tail are the same message, nothing is fetched and no handler message
			// is sent.
			if (headMsg.getId() != tailMsg.getId()) {
				String oldThreadJid = getRunningJid();
				// A thread for the same jid is not stopped, only replaced in the registration
				// below.
				if (!TextUtils.equals(oldThreadJid, getJid())) {
					stopThread(oldThreadJid);
				}
				mDownSyncHistoryThread = new WeakReference<MyDownSyncHistoryThread>(MyDownSyncHistoryThread.this);
				boolean isDelete = syncServerRecent20HistoryMessages();
				if (isDelete) {
					SessionActivity activity = mActivity.get();
					if (activity != null) {
						// This branch runs only when isDelete is true, so arg1 is always 1; obj
						// carries the head timestamp.
						Message msg = handler.obtainMessage(1204);
						msg.arg1 = isDelete ? 1 : 0;
						msg.obj = headMsg.getTimestamp();
						handler.sendMessageDelayed(msg, 1000);
					}
				} else {
					if (LogX.isLoggable()) {
						LogX.d(TAG, "no need to reload data");
					}
				}
				// Unregistering compares jids, not thread identity, so a newer thread registered
				// for the same jid is also cleared.
				if (TextUtils.equals(getRunningJid(), getJid())) {
					mDownSyncHistoryThread = null;
				}
			}
		}

		/**
		 * Returns true when any local row was created or had its status changed. Each pass picks a
		 * start timestamp: the first uncached message after the head on the first pass, then the
		 * last message merged. Server status changes are applied first, then the page is merged
		 * and flags are retagged. The loop ends on no progress, an empty or failed page, a stop
		 * request or a lost login.
		 */
		private boolean syncServerRecent20HistoryMessages() {

			boolean isDelete = false;
			SessionActivity activity = mActivity.get();
			if (activity == null) {
				return false;
			}
			String sessionName = activity.mSessionName;
			HashList<Integer, MessageData> listDATA = activity.mListDATA;
			long latestDownTimestamp = headMsg.getTimestamp();
			final String sessionId = headMsg.getSessionID();
			long prevLatestDownTimestamp = -1;
			long localQueueFlag = 0L;
			List<MessageData> localHttpSessionDownMsgs = null;
			MessageData localFirst = null;
			MessageData localLast = null;
			for (;;) {
				if (!bStopThread && SnApp.getApplication().isLoginOK()) {
					if (null == localFirst) {
						// If nothing uncached is found, the head timestamp is used unchanged.
						MessageData msgData = MessageData.seekDownToFirstNoneCached(sessionId,	latestDownTimestamp);
						if (null != msgData) {
							latestDownTimestamp = msgData.getTimestamp();
						}
					} else {
						latestDownTimestamp = localLast.getTimestamp();
					}
					// The start timestamp did not move since the last pass, so fetching again
					// would return the same page; stop here.
					if (prevLatestDownTimestamp != latestDownTimestamp) {
					} else {
						break;
					}
					List<MessageData> msgDownCache = new ArrayList<MessageData>();
					try {
						GetSessionByHttpTemplate tmpl = new GetSessionByHttpTemplate(isGroupChat, jid,
								latestDownTimestamp, 50,
								sessionName, true, msgDownCache);
						localHttpSessionDownMsgs = tmpl.getResponseData();
					} catch (Exception e) {
						LogX.e(TAG, "" + e.getMessage());
						localHttpSessionDownMsgs = null;
					}
					// The template fills msgDownCache with messages whose server status changed;
					// the activity's in-memory copy is preferred so the visible instance gets the
					// new status.
					if (!msgDownCache.isEmpty()) {
						boolean isNotify = false;
						for (MessageData serverMsg : msgDownCache) {
							MessageData.ServerStatus serverSide = serverMsg.getServerStatus();
							if (null != serverMsg) {
								MessageData localVersion = null;
								synchronized (listDATA) {
									localVersion = listDATA
											.get(Integer.valueOf(serverMsg.getId()));
								}
								if (null != localVersion) {
									serverMsg = localVersion;
								}
							}
							MessageData.updateEx(serverMsg.setServerStatus(serverSide), false);
							isNotify = true;
							isDelete = true;
						}
						if (isNotify) {
							MessageDataContentObserver.onChange(jid);
						}
					}
					// An empty or failed page, a stop request, or a lost login ends the loop.
					if (null != localHttpSessionDownMsgs && !localHttpSessionDownMsgs.isEmpty()
							&& !bStopThread && SnApp.getApplication().isLoginOK()) {
					} else {
						break;
					}
					boolean isNotify = false;
					for (int i = 0; i < localHttpSessionDownMsgs.size(); i++) {
						MessageData serverMsg = localHttpSessionDownMsgs.get(i);
						MessageData localMsg = null;
						if (serverMsg.getCheckXmppPacketID()) {
							localMsg = MessageData.getExistsMessagePacketID(jid,
									serverMsg.getXmppMsgId());
						}
						if (null != localMsg) {
							MessageData localVersion = null;
							synchronized (listDATA) {
								localVersion = listDATA.get(Integer.valueOf(localMsg.getId()));
							}
							if (null != localVersion) {
								localMsg = localVersion;
							}
						}

						if (null == localMsg) {
							// localFirst is set only while null, so it is the first message of the
							// whole sync across all pages, not the first of each page.
							if (null == localFirst) {
								localFirst = serverMsg;
							}
							// New messages are stored with flag 11 if they are the run's first
							// message and 22 otherwise.
							if (serverMsg.getId() == localFirst.getId()) {
								serverMsg.setQueueFlag(11L);
							} else {
								serverMsg.setQueueFlag(22L);
							}
							MessageData.createEx(serverMsg, false);
							isNotify = true;
							isDelete = true;
							localLast = serverMsg;
						} else {
							if (null == localFirst) {
								localQueueFlag = localMsg.getQueueFlag();
								localFirst = localMsg;
							}
							boolean isModify = false;
							int queueType = (int) localMsg.getQueueFlag();

							// For the run's first message: 11 and 22 are kept, 33 becomes 22, any
							// other value becomes 11. For the others: 22 is kept and every other
							// value becomes 22.
							if (localMsg.getId() == localFirst.getId()) {
								switch (queueType) {
								case 11:
								case 22:
									break;

								case 33:
									localMsg.setQueueFlag(22L);
									isModify = true;
									break;

								default:
									localMsg.setQueueFlag(11L);
									isModify = true;
									break;
								}
							} else {
								switch (queueType) {
								case 11:
									localMsg.setQueueFlag(22L);
									isModify = true;
									break;

								case 22:
									break;

								case 33:
									localMsg.setQueueFlag(22L);
									isModify = true;
									break;

								default:
									localMsg.setQueueFlag(22L);
									isModify = true;
									break;
								}
							}
							// localLast moves forward whether or not the flag changed, so the next
							// pass starts from the last merged message.
							if (isModify) {
								MessageData.updateEx(localMsg, false);
								isNotify = true;
								localLast = localMsg;
							} else {
								localLast = localMsg;
							}
						}
						// Only messages that already existed locally have their server status
						// compared and copied.
						if (null != localMsg) {
							if (localMsg.getServerStatus() != serverMsg.getServerStatus()) {
								MessageData.updateEx(
										localMsg.setServerStatus(serverMsg.getServerStatus()),
										false);
								isDelete = true;
								isNotify = true;
							}
						}
					}
					if (isNotify) {
						MessageDataContentObserver.onChange(jid);
					}
			         // Records this pass's start timestamp so the no-progress check can compare
			         // against it next pass.
			         prevLatestDownTimestamp = latestDownTimestamp;
				} else {
					break;
				}
			}
			// If the sync touched only one message, its flag becomes its own timestamp. That value
			// is stored only when the message already existed with a flag in 1..1000;
			// localQueueFlag stays 0 for a newly created first message, so nothing is written.
			// Otherwise the last message is tagged 33 and stored.
			if (null != localLast) {
				if (localFirst.getId() == localLast.getId()) {
					long newCacheId = localLast.getTimestamp();
					localLast.setQueueFlag(newCacheId);
					if (localQueueFlag > 0 && localQueueFlag <= 1000) {
						MessageData.update(localLast);
					}
				} else {
					localLast.setQueueFlag(33L);
					MessageData.update(localLast);
				}
			}
			return isDelete;
		}
	}

	/**
	 * Loads one page before the head message, or the latest page when head is null (timestamp 0).
	 * After the sync it always posts a handler message (what 0) if the activity is still alive:
	 * arg1 is the sync result and arg2 is 12 when there was no head message.
	 */
	public static class MyUpSyncHistoryThread extends Thread {

		private final Handler handler;
		private final MessageData headMsg;
		private final boolean isGroupChat;
		private final String jid;
		private final WeakReference<SessionActivity> mActivity;

		MyUpSyncHistoryThread(SessionActivity sessionActivity, Handler handler, boolean isGroupChat,
				String jid, MessageData head) {
			mActivity = new WeakReference<SessionActivity>(sessionActivity);
			this.handler = handler;
			this.headMsg = head;
			this.isGroupChat = isGroupChat;
			this.jid = jid;
		}

		@Override
		public void run() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			boolean isDelete = syncServerRecent20HistoryMessages();
			SessionActivity activity = mActivity.get();
			if (activity != null  ) {
				Message msg = handler.obtainMessage();
				msg.arg1 = isDelete ? 1 : 0;
				msg.arg2 = null == headMsg ? 12 : 0;
				handler.sendMessageDelayed(msg, 1000);
			}
		}

		/**
		 * Returns true when the previous page is already cached locally (no network call) or when
		 * a page was merged. It returns false when the activity is gone, the request throws, or
		 * the page is empty, even if status updates from msgUpCache were already written.
		 */
		private boolean syncServerRecent20HistoryMessages() {
			
			SessionActivity activity = mActivity.get();
			if (activity == null) {
				return false;
			}
			String sessionName = activity.mSessionName;
			HashList<Integer, MessageData> listDATA = activity.mListDATA;
			long latestDownTimestamp = 0;
			ArrayList<MessageData> msgUpCache = new ArrayList<MessageData>();
			List<MessageData> localHttpSessionDownMsgs = null;
			if (null != headMsg) {
				latestDownTimestamp = headMsg.getTimestamp();
				if (MessageData.isPrevPageCached(headMsg.getSessionID(), latestDownTimestamp)) {
					LogX.i(TAG, "--- 使用本地消息缓存 ---");
					return true;
				}
			}
			try {
				GetSessionByHttpTemplate tmpl = new GetSessionByHttpTemplate(isGroupChat, jid,
						latestDownTimestamp, sessionName,
						msgUpCache);
				localHttpSessionDownMsgs = tmpl.getResponseData();
			} catch (Exception e) {
				LogX.e(TAG, "" + e.getMessage());
				return false;
			}
			boolean isDelete = false;
			// Messages whose server status changed are written first, with the activity's
			// in-memory copy preferred so the visible instance is updated.
			if (!msgUpCache.isEmpty()) {
				isDelete = false;
				for (MessageData serverMsg : msgUpCache) {
					MessageData.ServerStatus serverSide = serverMsg.getServerStatus();
					if (null != serverMsg) {
						MessageData localVersion = null;
						synchronized (listDATA) {
							localVersion = listDATA
									.get(Integer.valueOf(serverMsg.getId()));
						}
						if (null != localVersion) {
							serverMsg = localVersion;
						}
					}
					MessageData.updateEx(serverMsg.setServerStatus(serverSide), false);
					isDelete = true;
				}
				if (isDelete) {
					MessageDataContentObserver.onChange(jid);
				}
			}
			if (null != localHttpSessionDownMsgs && !localHttpSessionDownMsgs.isEmpty()) {
			} else {
				return false;
			}
			int count = localHttpSessionDownMsgs.size();
			boolean isModify = false;
			for (int i = 0; i < count; i++) {
				MessageData serverMsg = localHttpSessionDownMsgs.get(i);
				MessageData localMsg = null;
				if (serverMsg.getCheckXmppPacketID()) {
					localMsg = MessageData.getExistsMessagePacketID(jid,
							serverMsg.getXmppMsgId());
				}
				if (null != localMsg) {
					MessageData localVersion = null;
					synchronized (listDATA) {
						localVersion = listDATA
								.get(Integer.valueOf(localMsg.getId()));
					}
					if (null != localVersion) {
						localMsg = localVersion;
					}
				}
				if (null == localMsg) {
					// Position in the page decides the flag for new messages when count > 1: index
					// 0 gets 33, the last index gets 11, and the rest get 22. A single-message
					// page sets no flag.
					if (count > 1) {
						if (i == 0) {
							serverMsg.setQueueFlag(33L);
						} else if (i == (count - 1)) {
							serverMsg.setQueueFlag(11L);
						} else {
							serverMsg.setQueueFlag(22L);
						}
					}
					MessageData.createEx(serverMsg, false);
					isDelete = true;
				} else {
					// Existing messages when count > 1: at index 0, 11 becomes 22, 22 and 33 are
					// kept, other values become 33; at the last index, 11 and 22 are kept, 33
					// becomes 22, other values become 11; in between, 22 is kept and every other
					// value becomes 22.
					if (count > 1) {
						int queueType = (int) localMsg.getQueueFlag();
						if (i == 0) {
							switch (queueType) {
							case 11:
								localMsg.setQueueFlag(22L);
								isModify = true;
								break;

							case 22:
								break;

							case 33:
								break;

							default:
								localMsg.setQueueFlag(33L);
								isModify = true;
								break;
							}
						} else if (i == (count - 1)) {
							switch (queueType) {
							case 11:
								break;

							case 22:
								break;

							case 33:
								localMsg.setQueueFlag(22L);
								isModify = true;
								break;

							default:
								localMsg.setQueueFlag(11L);
								isModify = true;
								break;
							}
						} else {
							switch (queueType) {
							case 11:
								localMsg.setQueueFlag(22L);
								isModify = true;
								break;

							case 22:
								break;

							case 33:
								localMsg.setQueueFlag(22L);
								isModify = true;
								break;

							default:
								localMsg.setQueueFlag(22L);
								isModify = true;
								break;
							}
						}
					}
					if (isModify) {
						MessageData.updateEx(localMsg, false);
						isDelete = true;
					}
				}
				if (null != localMsg) {
					if (localMsg.getServerStatus() != serverMsg.getServerStatus()) {
						MessageData.updateEx(
								localMsg.setServerStatus(serverMsg.getServerStatus()),
								false);
						isDelete = true;
					}
				}
				if (null != localMsg) {
					// For messages where isMsgOfBAR is true, a difference in hidden or burned
					// state copies both from the server, persists them, and broadcasts the message
					// id on the delete-message action.
					if (localMsg.isMsgOfBAR()) {
						if (localMsg.isMsgHidden() != serverMsg.isMsgHidden()
								|| localMsg.isBurned() != serverMsg.isBurned()) {
							MessageData.updateEx(localMsg.setMsgHidden(serverMsg.isMsgHidden()),
									false);
							MessageData.updateEx(
									localMsg.setBurnStatus(serverMsg.isBurned() ? 1 : 0), false);
							Intent deleteIntent = new Intent("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
							deleteIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", localMsg.getId());
							SnApp.getAppContext().sendBroadcast(deleteIntent);
						}
					}
				}
			}
			if (isDelete) {
				MessageDataContentObserver.onChange(jid);
			}
			// Reached whenever the page was non-empty, even if no row changed.
			return true;
		}
	}

	public static String getGroupName(MessageData msgEx) {
		// The message's user field is treated as the room id. An empty id, or a room with no
		// stored name, gives the fixed default label.
		String roomJIDs = msgEx.getUser();
		String groupName = "讨论组";
		if (TextUtils.isEmpty(roomJIDs)) {
			LogX.i(TAG, "---getGroupName, roomjid is empty---");
			return groupName;
		}
		groupName = MeetingData.getNameOfMeetingRoom(roomJIDs);
		if (!TextUtils.isEmpty(groupName)) {
			LogX.d(TAG, "---getGroupName name--->" + groupName);
		} else {
			groupName = "讨论组";
			LogX.i(TAG, "---getGroupName, can't find this group--->" + roomJIDs);
		}
		return groupName;
	}

	public static String xmlParseValue(String xml, String label) {
		// Takes the first opening tag and the first closing tag after it, and returns the text
		// between them, or "" if either is missing. Example: "<x><url>a/b</url></x>" with label
		// "url" gives "a/b". Without an opening tag the index is -1, so "" is returned even if a
		// closing tag exists.
		String beginLabel = "<" + label + ">";
		String endLabel = "</" + label + ">";
		int beginIndex = xml.indexOf(beginLabel);
		int endIndex = xml.indexOf(endLabel, beginIndex + 1);

		if (beginIndex >= 0 && endIndex >= 0) {
			return xml.substring(beginIndex + beginLabel.length(), endIndex);
		}
		return "";
	}

	public static boolean getFirstBarMsgFlag() {
		// Preferences live in a private file named by TAG, with keys per user; a user who never
		// set the flag reads false.
		SharedPreferences p = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return p.getBoolean(KEY_FIRST_BAR_FLAG + UserUtils.currentUserID(), false);
	}

	public static void setFirstBarMsgFlag() {
		SharedPreferences p = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putBoolean(KEY_FIRST_BAR_FLAG + UserUtils.currentUserID(), true);
		// apply writes to disk asynchronously, but later reads in the same process see true at
		// once. No method here clears this flag.
		ed.apply();
	}

	public static void setDialogShowFlag() {
		SharedPreferences p = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = p.edit();
		ed.putBoolean(HAS_ALREADY_SHOW_DIALOG + UserUtils.currentUserID(), true);
		ed.apply();
	}

	public static boolean getDialogShowFlag() {
		SharedPreferences p = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return p.getBoolean(HAS_ALREADY_SHOW_DIALOG + UserUtils.currentUserID(), false);
	}

	public static void releaseResourse() {
		// Stops and forgets every download thread under the map's lock, so the map is empty before
		// this method returns.
		synchronized (mDownLoadThreadMap) {
			for (Map.Entry<String, ImageSendRecv.DownloadThread> e : mDownLoadThreadMap.entrySet()) {
				e.getValue().stopDownloadThread();
			}
			mDownLoadThreadMap.clear();
		}

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					// Temp files are deleted 2048 ms after the stop requests, on a background
					// thread; an interrupted sleep is logged and deletion still runs.
					Thread.sleep(2 * 1024);
				} catch (InterruptedException e) {
					LogX.e(TAG, "" + e.getMessage());
				}
				if (null != mDownLoadTempFileMap && !mDownLoadTempFileMap.isEmpty()) {
					Iterator<Map.Entry<MessageData, File>> itor = mDownLoadTempFileMap
							.entrySet().iterator();
					Map.Entry<MessageData, File> e;
					while (itor.hasNext()) {
						e = itor.next();
						FileUtil.deleteFile(e.getValue());
					}
					mDownLoadTempFileMap.clear();
					return;
				}
			}
		});
		t.start();
	}
	/**
	* 
	* @param dstfile 压缩后存放的文件
	*/
	public static int compressImage(File dstfile,Uri srcUri){
		// Screen size comes from the last SessionActivity, and the longer screen side caps both
		// width and height, with a target file size of 300 KB. The result is the file length after
		// closing, cast to int, or 0 when resizing returns no data or the file cannot be opened.
		SessionActivity activity =SessionActivity.getLastActivity();
		SnApp.Size size = SnApp.getScreenSize(activity);
		int maxWidth = Math.max(size.width, size.height);
		byte[] data = UriImage.getResizedImageData(size.width, size.height, maxWidth, maxWidth, MAX_CAPTURE_IMAGE_FILESIZE, srcUri, activity);
		if(data!=null){
			int filesize = 0;
		FileOutputStream fos =null;
		    try {
		    	fos = new FileOutputStream(dstfile);
		    	fos.write(data);
		    	fos.flush();
		    	} catch (Exception e) {
		    		if(LogX.isLoggable()) LogX.e(TAG,e.toString());
		    	}finally{
		    		if(fos!=null)
		    	try {
		    		fos.close();
			    	filesize = (int) dstfile.length();
			    	if(LogX.isLoggable()) LogX.d(TAG, "get\timage\tfile\t(resized)\tsize\t=\t"+filesize);
		    	} catch (Exception e) {
		    		if(LogX.isLoggable()) LogX.e(TAG,e.toString());
				}
		    }
		    return filesize;
		}
	
		return 0;
	}
	/**
	* 
	* @param srcfile 压缩后存放的文件
	*/
	public static int rotateBitmap(File srcfile,Uri srcUri){
		// The rotation angle is read from the source path, the whole image is decoded, rotated,
		// re-encoded as JPEG 95 through Bitmap2Bytes, and written to srcfile. If decodeFile
		// returns null, createBitmap throws and the outer catch returns 0.
		Matrix matrix = new Matrix(); 
		String path = FileUtil.getPathFromUri(srcUri);
		int degree = BitmapUtil.getRotateDegree(path);
		 matrix.postRotate(degree);
		try{
		Bitmap bm = BitmapFactory.decodeFile(path, null);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),matrix, true);
		byte[] data =Bitmap2Bytes(bm);
		// Safe to recycle here because the pixels are already copied into the JPEG byte array.
		bm.recycle();
		if(data!=null){
			int filesize = 0;
		FileOutputStream fos =null;
		    try {
		    	fos = new FileOutputStream(srcfile);
		    	fos.write(data);
		    	fos.flush();
		    	} catch (Exception e) {
		    		if(LogX.isLoggable()) LogX.e(TAG,e.toString());
		    	}finally{
		    		if(fos!=null)
		    	try {
		    		fos.close();
			    	filesize = (int) srcfile.length();
		    	} catch (Exception e) {
		    		if(LogX.isLoggable()) LogX.e(TAG,e.toString());
				}
		    }
		    return filesize;
		}
		}catch(Exception e){
			LogX.e(TAG,""+e.getMessage());
		}
		return 0;
	}
	/**
	 * 上传附件（图片）
	 * @param msgData
	 */
	public static void sendAttachment(final MessageData msgData) {
		// File-class messages whose attachment is not cached locally skip the upload:
		// forwardAttachment marks the remote file instead. Everything else is uploaded, and the
		// message is sent only from the upload's success callback.
		if(LogX.isLoggable()) LogX.d(TAG,"sendAttachment()\t--->\t");
		if(MessageData.ContentTypeClass.FILE==msgData.getContentTypeClassOfSend()&&!msgData.isAttachmentCached()){
			forwardAttachment(msgData);
		}else{
		final MessageData _this = msgData;

		boolean b = ImageSendRecv.upload(msgData, true, null, null,
				new ImageSendRecv.ProcessingCallback() {

					// On success the percent is set to 100 and the body is built (a
					// picture-specific body for images), then the message is sent asynchronously.
					// On failure the message is marked failed and persisted. Either way, the chat
					// adapter is refreshed on the UI thread if the active screen shows this
					// session.
					@Override
					public void onComplete(boolean success, final MessageData _this, Object param1, Object param2, Object param3) { 

						if(LogX.isLoggable()) LogX.d(TAG,"ImageSendRecv.upload()\t-\tonComplete()\twith\t"+success);

						/* 根据上传结果 */
						if (success) {
							_this.setPercent(100);
							String user = _this.getUser();
							String msgBody;
							if(MessageData.ContentTypeClass.IMAGE==_this.getContentTypeClassOfSend()){
								msgBody = _this.getMessageBodyWhenSendPicture();
							}else{
								msgBody = _this.getMessageBody();
							}
							try {								
								if(LogX.isLoggable()) LogX.d("------------------>" , "sendMessage");
								if(LogX.isLoggable()) LogX.d(TAG,"ImageSendRecv.upload()\t-\tonComplete()\t-\tsend\tto\t"+user+",\tmsg\t=\t"+msgBody);
								LogX.d("SessionTools--completeuploadAttachment"+_this.getXmppMsgId()+"-------"+_this.getSessionID()+_this.getAttachmentFileName());
								MessageSender.sendMessageAsynchronous(user, msgBody, _this);
							} catch (Exception e) {
								if(LogX.isLoggable()) LogX.e(TAG,""+e.toString());
							}
						} else {
							// A late failure report does not overwrite a message already delivered
							// or already at 100%.
							if (_this.getDeliveryStatus() == MessageData.DeliveryStatus.SUCCEED
									|| _this.getPercent() == 100) {
								return;
							}
							_this.setPercent(0);
							_this.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
							MessageData.update(_this);
						}                    
						SessionActivity activity = SessionActivity.getActivateActivity();
						if (activity != null && TextUtils.equals(activity.getSessionId(), _this.getSessionID())) {

							final SessionActivity activity1 = activity;
							activity1.runOnUiThread(new Runnable() {                            
								@Override
								public void run() {
									if (activity1 != null && activity1.mChatAdpater != null) {
										activity1.mChatAdpater.onPercentChanged(_this.getSessionID(), _this.getId(), _this.getPercent(), activity1);
										activity1.mChatAdpater.onDeliveryStatusChanged(_this.getSessionID(),_this.getId(), _this.getDeliveryStatus());
										activity1.mChatAdpater.notifyDataSetChanged();
									}
								}
							});

						}
					}

					// Progress is done / (total / 100) in integer math, with total raised to at
					// least done and at least 100. Example: 512000 of 1024000 gives 512000 / 10240
					// = 50. With done = total = 199, 199 / 1 = 199, which the cap brings to 100.
					// The callback always returns true.
					@Override
					public boolean onProcessing(long done, long process, MessageData _this, Object param1, Object param2, Object param3) {
						if (done > process) {
							process = done;
						}
						if (process < 100) { // 如果总大小小于100，设置为100
							process = 100;
						}
						int percent = (int) (done / (process / 100));
						if (percent > 100) { 
							percent = 100;
						}

						_this.setPercent(percent);

						SessionActivity activity = SessionActivity.getActivateActivity();
						if (activity != null && TextUtils.equals(activity.getSessionId(), _this.getSessionID())) {
							activity.mChatAdpater.onPercentChanged(_this.getSessionID(), _this.getId(), percent, activity);
						}
						

						return true;
					}

				});

		// A false return means the upload never started, so the failure is recorded here instead
		// of in onComplete.
		if (false == b) {   /* 本地处理失败 */
			_this.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
			MessageData.update(_this);
			if(LogX.isLoggable()) LogX.d(TAG,"ImageSendRecv.upload()\t-\tFAIL\t-\tnotifyDataSetChanged");
			SessionActivity activity = SessionActivity.getActivateActivity();
			if (activity != null && TextUtils.equals(activity.getSessionId(), _this.getSessionID())) {
				final SessionActivity activity1 = activity;
				activity1.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity1 != null && activity1.mChatAdpater != null) {
							activity1.mChatAdpater.onDeliveryStatusChanged(_this.getSessionID(),_this.getId(), _this.getDeliveryStatus());
							activity1.mChatAdpater.notifyDataSetChanged();
						}
					}
				});
				
			}
		}
		}
	}

	public static void forwardAttachment(MessageData msgEx) {
		if(LogX.isLoggable()) LogX.d(TAG, "forwardAttachment()   --->");
		new AsyncTask<MessageData, Void, Boolean>() {
			
			MessageData msg;
			
			// Runs off the UI thread. Progress is set to 10% before the request, and an exception
			// counts as failure.
			@Override
			protected Boolean doInBackground(MessageData... params) {
				msg = params[0];
				boolean success = false;
				String fileId = msg.getAttachmentRemoteFileId();
				msg.setPercent(10); // 先来个10%
				try {
					success = SnCloudDiskUtil2.setFileForwardFlag(SnApp.getAppContext(), fileId);
				} catch (Exception e) {
					LogX.e(TAG, "" + e.toString(), e);
				}
				return success;
			}
			
			// Runs on the UI thread after the request. Success sends the message; failure resets
			// progress to 0 and persists the failed status. Either way the adapter is refreshed if
			// the active screen shows this session.
			@Override
			protected void onPostExecute(Boolean success) {
				if(LogX.isLoggable()) LogX.d(TAG, "setFileForwardFlag() - onComplete() with " + success);
				if (success) {
					msg.setPercent(100);
					String user = msg.getUser();
					String msgBody;
					if (MessageData.ContentTypeClass.IMAGE == msg.getContentTypeClassOfSend()) {
						msgBody = msg.getMessageBodyWhenSendPicture();
					} else {
						msgBody = msg.getMessageBody();
					}
					try {
						if(LogX.isLoggable()) {
							LogX.d("------------------>" , "sendMessage");
							LogX.d(TAG,"setFileForwardFlag() - onComplete() - send to "+user+", msg =   "+msgBody);
						}
						MessageSender.sendMessageAsynchronous(user, msgBody, msg);
					} catch (Exception e) {
						if(LogX.isLoggable()) LogX.e(TAG,""+e.toString());
					}
				} else {
					msg.setPercent(0);
					msg.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
					MessageData.update(msg);
				}
				SessionActivity activity = SessionActivity.getActivateActivity();
				if (activity != null && TextUtils.equals(activity.getSessionId(), msg.getSessionID())) {
					if(LogX.isLoggable()) LogX.d(TAG, "setFileForwardFlag() - onComplete() - notifyDataSetChanged");
					if (activity != null && activity.mChatAdpater != null) {
						activity.mChatAdpater.onPercentChanged(msg.getSessionID(), msg.getId(), msg.getPercent(), activity);
						activity.mChatAdpater.onDeliveryStatusChanged(msg.getSessionID(), msg.getId(), msg.getDeliveryStatus());
						activity.mChatAdpater.notifyDataSetChanged();
					}
				}
			}
		}.execute(msgEx);
	}
}

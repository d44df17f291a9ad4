/*
 * Runs message attachment transfers on background threads through SnCloudDiskUtil2, writes the
 * results back into MessageData and reports them through callbacks. Downloads go into
 * SessionTools.mDownLoadThreadMap, keyed by the message id followed by its session ID, and remove
 * themselves when they finish or stop. Uploads go into threadMapOfUpload under the same key.
 * startNextThread then starts the oldest waiting uploads, keeping at most five started at once.
 * stopThread flags both the upload and the download for one message, and each finished upload
 * triggers the next scheduling pass.
 */
package com.mivaro.snmessenger.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.session.MessageSender;
import com.mivaro.snmessenger.session.SessionTools;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestClientException;

public class ImageSendRecv
{
	private static final String TAG = "ImageSendRecv";
	/**
	 * Holds both queued and started uploads, keyed by message id plus session ID. upload adds
	 * entries; stopThread and the end of UploadThread.run remove them. Every access locks the map
	 * itself, so a scan in startNextThread never overlaps a put or remove.
	 */
	static final ConcurrentHashMap<String,UploadThread> threadMapOfUpload=new ConcurrentHashMap<String,UploadThread>();
	/**
	 * A null message, a non-attachment message or an unmounted SD card makes the method call
	 * onComplete(false, ...) on the caller's thread and return false. Otherwise the download runs
	 * on a new thread and the method returns true.
	 */
	public static boolean download(
            MessageData msg,
            Object param1,
            Object param2,
            Object param3,
            ProcessingCallback callback)
    {
		boolean bSuccess = false;

        if(LogX.isLoggable()) LogX.d(TAG, "download()");

        // Check for message params.
        bSuccess = true;

        if (msg == null) {
            LogX.w(TAG, "download() - Message is NULL");
            bSuccess = false;
        } else if (!msg.isAttachment() ) {
            LogX.w(TAG, "download() - Message is plain/text");
            bSuccess = false;
        } else if (!FileUtil.isSDCARDMounted()){
        	LogX.w(TAG, "download() - SD card not exists. Abort");
        	bSuccess = false;
        }

        if (bSuccess == false) {
            if (callback != null) {
                callback.onComplete(false, msg, param1, param2, param3);
            }
        } else {
            DownloadThread downloadThread = new DownloadThread(msg, param1, param2, param3, callback);
        	// The key joins the id and the session ID as text, so id 12 in session "s1" gives
        	// "12s1". stopThread and the thread's own cleanup rebuild the same key.
        	String key = msg.getId() + msg.getSessionID();
        	synchronized(SessionTools.mDownLoadThreadMap){
        		// An entry already under the key is kept, so stopThread still reaches the first
        		// registered thread. The new thread is started either way.
        		if(!SessionTools.mDownLoadThreadMap.containsKey(key)){
					SessionTools.mDownLoadThreadMap.put(key,downloadThread);
				}
			}
            downloadThread.start();
            bSuccess = true;
        }

        return bSuccess;
    }


	/**
	 * The checks are the same as in download. The thread is built with the 800x600 flag, so images
	 * come from the 800x800 endpoint and the saved file is renamed with a THUMB800x600_ prefix.
	 */
	public static boolean download800x600(
            MessageData msg,
            Object param1,
            Object param2,
            Object param3,
            ProcessingCallback callback)
    {
		boolean bSuccess = false;

        if(LogX.isLoggable()) LogX.d(TAG, "download 800x600");

        // Check for message params.
        bSuccess = true;

        if (msg == null) {
            LogX.w(TAG, "download 800x600 - Message is NULL");
            bSuccess = false;
        } else if (!msg.isAttachment() ) {
            LogX.w(TAG, "download 800x600 - Message is plain/text");
            bSuccess = false;
        } else if (!FileUtil.isSDCARDMounted()){
        	LogX.w(TAG, "download 800x600 - SD card not exists. Abort");
        	bSuccess = false;
        }

        if (bSuccess == false) {
            if (callback != null) {
                callback.onComplete(false, msg, param1, param2, param3);
            }
        } else {
            DownloadThread downloadThread = new DownloadThread(msg, param1, param2, param3, callback, true);
        	String key = msg.getId() + msg.getSessionID();
        	synchronized(SessionTools.mDownLoadThreadMap){
        		if(!SessionTools.mDownLoadThreadMap.containsKey(key)){
					SessionTools.mDownLoadThreadMap.put(key,downloadThread);
					LogX.d("mDownLoadThreadMap", "download put"+SessionTools.mDownLoadThreadMap.size());
				}
			}
            downloadThread.start();
            bSuccess = true;
        }

        return bSuccess;
    }

	/**
	 * 下载动态的图片或视频缩略图
	 * */
	public static boolean downloadStateThumbnai(DynamicStatePic picItem,
			String friJid, ProcessingCallback callStatBack) {
		// Unlike the other downloads, this blocks the calling thread. It fetches the item's
		// original URL and stores the file path as the item's thumbnail. An exception from the
		// fetch is logged and returns false without any callback.
		boolean bSuccess = true;
		// Check for SD card.
		if (!FileUtil.isSDCARDMounted()) {
			LogX.w(TAG, "downloadThumbnailImage() - SD card not exists. Abort");
			bSuccess = false;
		}
		if (bSuccess) {
			String originUrl = picItem.getOriginalUrl();
			File imageFile = null;
			try
			{// 下载原图
				// 30 * 1000, i.e. 30000, is passed as the timeout. A null progress callback means
				// no progress reports.
				imageFile = SnCloudDiskUtil2.doPhotoRestGet(
						SnApp.getAppContext(), originUrl, friJid, 30 * 1000,
						null);
				if (imageFile == null)
				{
					LogX.w(TAG, "File I/O Error, imageFile is null");
					if (callStatBack != null)
					{
						callStatBack.onComplete(false, null, null, null, null);
					}
					return false;
				} else
				{
					picItem.setThumbnail(imageFile.getPath());
					if (callStatBack != null)
					{
						callStatBack.onComplete(true, null, null, null, null);
					}
					return true;
				}
			} catch (RestClientException e)
			{
				LogX.e(TAG, "Failure GET image >" + originUrl + "<" + e);
			} catch (Exception e)
			{
				LogX.e(TAG, "Failure GET image >" + originUrl + "<" + e);
			}
			return false;
		} else
		{
			if (callStatBack != null)
			{
				callStatBack.onComplete(false, null, null, null, null);
			}
			return false;
		}

	}

	/**
	 * A message that is not an attachment is only logged here. The content class must be IMAGE or
	 * VIDEO. This thread is not put in mDownLoadThreadMap, so stopThread cannot reach it.
	 */
	public static boolean downloadThumbnailImage(
            MessageData msg,
            Object param1,
            Object param2,
            Object param3,
            ProcessingCallback callback)
    {
		boolean bSuccess = false;

        if(LogX.isLoggable()) LogX.d(TAG, "downloadThumbnailImage()");

        // Check for message params.
        bSuccess = true;

        if (msg == null) {
            LogX.w(TAG, "downloadThumbnailImage() - Message is NULL");
            bSuccess = false;
        } else {
        	if (!msg.isAttachment() ) {
        		LogX.w(TAG, "downloadThumbnailImage() - Message is plain/text");
        	}

        	MessageData.ContentTypeClass iContentTypeClass = msg.getContentTypeClass();
            if (iContentTypeClass != MessageData.ContentTypeClass.IMAGE && iContentTypeClass != MessageData.ContentTypeClass.VIDEO) {
        	    LogX.w(TAG, "downloadThumbnailImage() - Message is not an image");
        	    bSuccess = false;
            } else if (!FileUtil.isSDCARDMounted()){
            	LogX.w(TAG, "downloadThumbnailImage() - SD card not exists. Abort");
            	bSuccess = false;
            }
        }

        if (bSuccess == false) {
            if (callback != null) {
                callback.onComplete(false, msg, param1, param2, param3);
            }
        } else {
            DownloadThumbnailThread downloadThumbnailThread = new DownloadThumbnailThread(msg, param1, param2, param3, callback);
            downloadThumbnailThread.start();
            bSuccess = true;
        }

        return bSuccess;
    }

	/**
	 * Being static synchronized lets only one scheduling pass run at a time. The pass splits the
	 * queue into started and waiting threads and sorts the waiting ones by sort id. It then starts
	 * the oldest of them until five are started. Example: with 3 started and 4 waiting, min(5-3,
	 * 4) = 2, so the two oldest start. If five or more are already started, nNext is zero or
	 * negative and nothing starts.
	 */
	static synchronized void startNextThread() {
		Vector<UploadThread> vThreadWaiting=new Vector<UploadThread>();
		int nThreadStarting=0;
		synchronized (ImageSendRecv.threadMapOfUpload) {
			for (Map.Entry<String, UploadThread> entry : threadMapOfUpload.entrySet()) {
				UploadThread aThread=entry.getValue();
				if(aThread.isStarting()){
					nThreadStarting++;
				}else{
					vThreadWaiting.add(aThread);
				}
			}
		}
		if(!vThreadWaiting.isEmpty()){
			Collections.sort(vThreadWaiting,new ComparatorData());
		}
		int nNext=Math.min(5-nThreadStarting, vThreadWaiting.size());
		for(int i=0; i<nNext; i++){
			UploadThread aThread=vThreadWaiting.get(i);
			// Rechecked because startNextThread is called from upload, stopThread and the end of
			// UploadThread.run, and Thread.start throws IllegalThreadStateException on a second
			// call.
			if(!aThread.isStarting()){
				aThread.start();
			}
		}
	}

	/**
	 * A live upload is flagged stopped and reports failure through its callback. The entry is
	 * removed even when the thread never started, so a queued upload is dropped and its slot goes
	 * to the next one. The download for the same key is only flagged, and it notices the flag on
	 * its next progress report.
	 */
	public static void stopThread(MessageData msg) {
		String key = msg.getId() + msg.getSessionID();
		UploadThread uploadThread;
		synchronized (threadMapOfUpload) {
			uploadThread = threadMapOfUpload.get(key);
		}
		if (uploadThread != null && uploadThread.isAlive()) {
			uploadThread.stopThread(false, msg);
		}
		synchronized (ImageSendRecv.threadMapOfUpload) {
			threadMapOfUpload.remove(key);
		}
		startNextThread();
		synchronized (SessionTools.mDownLoadThreadMap) {
			if (SessionTools.mDownLoadThreadMap.containsKey(key)) {
				DownloadThread downloadThread = SessionTools.mDownLoadThreadMap.get(key);
				if (downloadThread != null) {
					downloadThread.stopDownloadThread();
				}
			}
		}
	}

	/**
	 * An upload needs a non-null, outgoing attachment message; any other message fails through the
	 * callback and returns false. The map size at creation is passed as nPos and added to the
	 * creation time. Two uploads created in the same millisecond with sizes 0 and 1 therefore get
	 * sort ids t and t+1. A second upload under an existing key replaces the first in the map.
	 */
	public static boolean upload(
            MessageData msg,
            Object param1,
            Object param2,
            Object param3,
            ProcessingCallback callback)
    {
		boolean bSuccess = false;

        // Check for message params.
        bSuccess = true;

        if (msg == null) {
            LogX.w(TAG, "upload() - Message is NULL");
            bSuccess = false;
        } else if (!msg.isAttachment() ) {
            LogX.w(TAG, "upload() - Message is plain/text");
            bSuccess = false;

        } else if (!msg.isOutgoingMessage()) {
            LogX.w(TAG, "upload() - Message is a incomming type");
            bSuccess = false;
        }

        if (bSuccess == false) {
            if (callback != null) {
                callback.onComplete(false, msg, param1, param2, param3);
            }
        } else {
            synchronized (ImageSendRecv.threadMapOfUpload) {
            	UploadThread uploadThread = new UploadThread(msg, param1, param2, param3, callback, threadMapOfUpload.size());
            	threadMapOfUpload.put(msg.getId() + msg.getSessionID(), uploadThread);
            }
        	startNextThread();
            bSuccess = true;
        }

        return bSuccess;
    }
	/**
	 *  当文件在服务端已经被回滚的广播通知
	 * */
	public static void broadcastRollbackFileNotification(String sessionID,
			int msgId) {
		// The intent carries the session ID and message id as extras. DownloadThread sends it when
		// the server reports that the file was rolled back.
		Intent intent = new Intent();
		intent.setAction("com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK");
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msgId);
		SnApp.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Sorts by sort id in ascending order, so startNextThread starts the earliest-created uploads
	 * first. Comparing the values directly avoids the overflow that subtracting two longs could
	 * cause.
	 */
	static class ComparatorData implements Comparator<UploadThread>{

		@Override
		public int compare(UploadThread lhs, UploadThread rhs) {
			long lhsId=lhs.getSortId();
			long rhsId=rhs.getSortId();
			return (lhsId > rhsId ? 1 : lhsId < rhsId ? -1 : 0);
		}

	}

	/**
	 * Works like downloadStateThumbnai but on its own thread, reporting through a
	 * DynamicStateProcessingCallback. On success it passes the updated picItem; on failure it
	 * passes null.
	 */
	public static class DownloadStateThumbnaiThread extends Thread {
		private final DynamicStatePic picItem;
		private final DynamicStateProcessingCallback callStatBack;
		private final String friJid;

		public DownloadStateThumbnaiThread(DynamicStatePic picItem,
				String friJid, DynamicStateProcessingCallback callStatBack) {
			this.picItem = picItem;
			this.friJid = friJid;
			this.callStatBack = callStatBack;
		}

		@Override
		public void run() {
			Process
					.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			File imageFile = null;
			boolean bSuccess = true;
			// The original URL is fetched, and the saved file's path becomes the item's thumbnail.
			// Any exception leaves imageFile null, which leads to the failure callback.
			String thumbUrl = picItem.getOriginalUrl();
			try
			{
				imageFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp
						.getAppContext(), thumbUrl, friJid, 30 * 1000, null);
			} catch (RestClientException e)
			{
				LogX.e(TAG, "Failure GET image >" + thumbUrl + "<" + e);
				imageFile = null;
			} catch (Exception e)
			{
				LogX.e(TAG, "Failure GET image >" + thumbUrl + "<" + e);
				imageFile = null;
			}

			if (imageFile == null)
			{
				LogX.w(TAG, "File I/O Error, imageFile is null");
				bSuccess = false;
			}

			if (!bSuccess)
			{
				if (callStatBack != null)
				{
					callStatBack.onComplete(false, null, null, null, null);
				}

			} else
			{
				picItem.setThumbnail(imageFile.getPath());
				if (callStatBack != null)
				{
					callStatBack.onComplete(true, picItem, null, null, null);
				}
			}

		}

	}

	/**
	 * Downloads one message attachment, stores the local path and delivery status in the message
	 * and calls onComplete. It removes its own key from mDownLoadThreadMap when it ends.
	 */
	public static class DownloadThread extends Thread {
	    protected final MessageData msg;
	    protected final Object param1;
	    protected final Object param2;
	    protected final Object param3;
	    protected ProcessingCallback callback;
	    protected final boolean mode800x600;
	    /**
	     * stopDownloadThread sets this flag. It is read only inside the progress adapter, so a
	     * download that makes no progress reports does not see it until it finishes.
	     */
	    public boolean mStop = false;
	    
	    
	    public DownloadThread(MessageData msg, Object param1, Object param2,Object param3, ProcessingCallback callback)
	    {
	    	this(msg, param1, param2, param3, callback, false);     
	    }
	    
	    public DownloadThread(MessageData msg, Object param1, Object param2,
	            Object param3, ProcessingCallback callback, boolean bmode800x600)
	    {
	        super();
	        this.msg = msg;
	        this.param1 = param1;
	        this.param2 = param2;
	        this.param3 = param3;
	        this.callback = callback;
	        this.mode800x600 = bmode800x600;
	    }
	    
	    public MessageData getMessageData()
	    {
	    	return msg;
	    }

	    @Override
	    public void run() {
	        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	        
	        boolean bSuccess = true;
	        File imageFile = null;
	        if (LogX.isLoggable()) LogX.d(TAG,"start "+System.currentTimeMillis());
	        // The adapter is built with the attachment size cast to int as its total. It relays
	        // progress to the ProcessingCallback in whole percent steps.
	        HttpMessageConverter.ProcessingCallback progressCallback = new HttpMessageConverter.ProcessingCallback(
	                (int)msg.getAttachmentSize(),
	                callback,
	                msg,
	                null,
	                param1,
	                param2,
	                param3)
	        {
	            private int lastProgressValue = 0;

	            // Removes this message's registration from mDownLoadThreadMap and always returns
	            // false. Callers use that false as the processing result.
	            private boolean onStop(MessageData message)
	            {//停止事件响应
					if(message!=null){
						String key = message.getId() + message.getSessionID();
						synchronized(SessionTools.mDownLoadThreadMap){
							if(SessionTools.mDownLoadThreadMap.containsKey(key)){
								SessionTools.mDownLoadThreadMap.remove(key);
								LogX.d("mDownLoadThreadMap", "download stop remove"+SessionTools.mDownLoadThreadMap.size());
							}
						}
					}

	                 return false;
	            }
	            
	            @Override
	            public boolean onProcessing(int processed,
	                                        int total,
	                                        Object callback,
	                                        Object msg,
	                                        Object extra,
	                                        Object param1,
	                                        Object param2,
	                                        Object param3) {
	        		boolean bSuccess = true;
	                // Once a stop has been requested, every progress report unregisters the
	                // message and returns false.
	                if(mStop){
	            		onStop((MessageData) msg);
	            		return false;
	                }
	                
	                // A processed count above total turns total into twice that count, so the
	                // percent stays near 50. A total below 100 becomes 100, so total / 100 is at
	                // least 1 and the division cannot be by zero. Example: 5000 of 20000 gives
	                // 5000 / 200 = 25. 30000 of 20000 becomes 30000 / 600 = 50.
	                if (processed > total)
	                    total = processed + processed;

	                if (total < 100)
	                    total = 100;

	                int progress = processed / (total / 100);
	                // Progress goes to the app callback only when the whole percent changes. A
	                // false reply from the app unregisters the download and returns false, just as
	                // a stop request does.
	                if (progress != lastProgressValue && callback != null) {
	                    lastProgressValue = progress;
	                    bSuccess = ((ProcessingCallback)callback).onProcessing(
	                    													processed,
	                                                                        total,
	                                                                        (MessageData)msg,
	                                                                        param1,
	                                                                        param2,
	                                                                        param3);
	                    if (bSuccess == false){
	                				
	                		onStop((MessageData) msg);
	                		return false;
	                	}
	                }
	                return true;
	            }
	        };
	        
	        String imageUrl = msg.getAttachmentRemoteUri().toString();
	        String imageFilename = msg.getAttachmentFileName();
	        MessageUtils.FileRollBackException fileRollBackException = null;
	        String roomJid = null;
	        // In group chats the message user is passed to the fetch as the room; in one-to-one
	        // chats the room is null.
	        if(msg.isGroupChat()){
	        	roomJid=msg.getUser();
	        }
	        
	        try {
	        	//根据文件内容类型使用不同的下载接口
				MessageData.ContentTypeClass iContentTypeClass =msg.getContentTypeClass();
				
				// Images use doImageRestGet with the thumbnail flag false, or the 800x800 variant.
				// Audio uses doFileRestGet with a 30000 timeout. Every other class uses
				// doFileRestGet with -1 as the timeout.
				if(MessageData.ContentTypeClass.IMAGE == iContentTypeClass){
					if (LogX.isLoggable()) LogX.d(TAG,"before doImageRestGet "+System.currentTimeMillis());
					if (!mode800x600) {
						imageFile = SnCloudDiskUtil2.doImageRestGet(SnApp.getAppContext(), imageUrl, imageFilename, false, 
							roomJid, 30 * 1000, progressCallback);
					} else {
						imageFile = SnCloudDiskUtil2.doImageRestGet800x800(SnApp.getAppContext(), imageUrl, imageFilename,
							roomJid, 30 * 1000, progressCallback);
						if (imageFile != null) {
							String imageFilePath = imageFile.getAbsolutePath();
							int lastIndex = imageFilePath.lastIndexOf('/');
							// Inserts the prefix before the last path segment, so "/d/a.jpg"
							// becomes "/d/THUMB800x600_a.jpg". When the rename fails, the file
							// keeps its original name and path.
							String imageFilePath2 =  imageFilePath.substring(0, lastIndex + 1) + "THUMB800x600_" + imageFilePath.substring(lastIndex + 1) ;
							File imageFile2 = new File(imageFilePath2);
							if (FileUtil.renameFile(imageFile,  imageFile2))
								imageFile = imageFile2;
						}
					}
					if (LogX.isLoggable()) LogX.d(TAG,"after doImageRestGet "+System.currentTimeMillis());
				}else if(MessageData.ContentTypeClass.AUDIO == iContentTypeClass){
					if (LogX.isLoggable()) LogX.d(TAG,"before doFileRestGet "+System.currentTimeMillis());
					imageFile = SnCloudDiskUtil2.doFileRestGet(SnApp.getAppContext(), imageUrl, imageFilename, 
							roomJid, 30 * 1000, progressCallback);
					if (LogX.isLoggable()) LogX.d(TAG,"after doFileRestGet "+System.currentTimeMillis());
				}else{
					if (LogX.isLoggable()) LogX.d(TAG,"before doFileRestGet "+System.currentTimeMillis());
					imageFile = SnCloudDiskUtil2.doFileRestGet(SnApp.getAppContext(), imageUrl, imageFilename, 
							roomJid,-1,progressCallback);
					if (LogX.isLoggable()) LogX.d(TAG,"after doFileRestGet "+System.currentTimeMillis());
				}
				
	        	if (LogX.isLoggable()) LogX.d(TAG,"get file = " + imageFile);
				
	        }catch(MessageUtils.FileRollBackException fileRollBackExpt){
	        	fileRollBackException = fileRollBackExpt;
				LogX.e(TAG, "Failure GET file >" + imageUrl + "<" + fileRollBackExpt);
			}catch (RestClientException e) {
	            LogX.e(TAG, "Failure GET file >" + imageUrl + "<" + e);
	        
	        } catch (Exception excp) {
	            LogX.e(TAG, "Failure GET file >" + imageUrl + "<" + excp);
	        }

	        if(fileRollBackException != null){
	        	// The message is marked through setIsCallBack and saved, and then the rollback
	        	// broadcast is sent.
	        	msg.setIsCallBack(true);
	        	msg.update();
	        	ImageSendRecv.broadcastRollbackFileNotification(msg.getSessionID(), msg.getId());
	        }
	        
	        if (LogX.isLoggable()) LogX.d(TAG,"leave () "+System.currentTimeMillis());
	        
	        if (imageFile == null) {
	            LogX.w(TAG, "File I/O Error, imageFile is null");
	            bSuccess = false;
	        }
	        
	        if (!bSuccess) {
	            // A message already marked SUCCEED keeps that status; any other status becomes
	            // FAILED. onComplete is called only when MessageData.update returns true.
	            if (msg.getDeliveryStatus() != MessageData.DeliveryStatus.SUCCEED) {
	                msg.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
	            }
	            msg.setRead();
	            if (MessageData.update(msg)) {
	                if (callback != null) {
	                    callback.onComplete(false, msg, param1, param2, param3);
	                }
	            }

	        } else {
	            msg.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
	            msg.setAttachmentCached(imageFile.getPath());
				if (LogX.isLoggable())
					LogX.i("OKAY", "" + msg.getAttachmentCachedUri());
	            // A size of zero or less is taken as unknown and filled in from the downloaded
	            // file's length.
	            if (msg.getAttachmentSize() <= 0) {
	                msg.setAttachmentSize(imageFile.length());
	            }

	            msg.setRead();
	            if (MessageData.update(msg)) {
	                if (callback != null) {
	                    callback.onComplete(true, msg, param1, param2, param3);
	                }
	            }

	            // After a successful download of an incoming FILE message in a one-to-one chat, an
	            // outgoing notify message goes back to the sender. It carries the remote file id,
	            // the name and the size. It is sent only if create() succeeded, and a failed send
	            // is only logged.
	            if(MessageData.ContentTypeClass.FILE == msg.getContentTypeClass()){
	            	if(msg.getDirection() == MessageData.Direction.INCOMING){
	                	if(!msg.isGroupChat()){
	                		if (LogX.isLoggable())
	            				LogX.d(TAG, "客户端离线文件收到后，发送通知报文");
		                	MessageData sendFile = MessageDataFormat.makeOfflineFileReceived(
		                			MessageData.Direction.OUTGOING,
		                			null, 
		                			msg.getUser(), 
		                			UserUtils.currentUserName(), 
		                			true, 
		                			"" + msg.getAttachmentRemoteFileId(),
		                			msg.getAttachmentFileName(),
		                			msg.getAttachmentSize(),
		                			null);
		                	sendFile.setIsNotify(true);
		                    if(sendFile.create()){
		                        try {
		    						MessageSender.sendMessageAsynchronous(msg.getUser(), sendFile.getMessageBody(), sendFile);
		    					} catch (Exception e) {
		    						if(LogX.isLoggable())
		    							LogX.e("ImageSendRecv", e.toString());
		    					}
		                    }
	                	}
	            	}
	            }
	        }
	        // Runs on every path through run, so the key is gone once the thread ends, whether it
	        // succeeded or failed.
	        String key = msg.getId() + msg.getSessionID();
	        synchronized(SessionTools.mDownLoadThreadMap){
	    		if(SessionTools.mDownLoadThreadMap.containsKey(key)){
	    			SessionTools.mDownLoadThreadMap.remove(key);
					LogX.d("mDownLoadThreadMap", "download remove"+SessionTools.mDownLoadThreadMap.size());
				}
	    	}
	    }
	    
	    /**
	     * Replaces the callback that run uses for its completion calls.
	     */
	    public void setCallBack(ProcessingCallback callback){
	    	 this.callback = callback;
	    }
	    
	    public void stopDownloadThread(){
	    	mStop = true;
	    }
	}

	/**
	 * Fetches a thumbnail for one IMAGE or VIDEO message. Videos use the message's video picture
	 * URL and file name; other messages use the attachment's remote URI and name.
	 */
	static class DownloadThumbnailThread extends Thread {
	    private final MessageData msg;
	    private final Object param1;
	    private final Object param2;
	    private final Object param3;
	    private final ProcessingCallback callback;
	    
	    public DownloadThumbnailThread(MessageData msg, Object param1, Object param2,
	            Object param3, ProcessingCallback callback) {
	        super();
	        this.msg = msg;
	        this.param1 = param1;
	        this.param2 = param2;
	        this.param3 = param3;
	        this.callback = callback;
	    }
	    
	    @Override
	    public void run() {
	        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	        
	        boolean bSuccess = true;
	        MessageData.ContentTypeClass iContentTypeClass = msg.getContentTypeClass();
	        
	        String imageUrl = null;
	        String imageFilename = null;
	        if (MessageData.ContentTypeClass.VIDEO == iContentTypeClass) {
	            imageUrl = msg.getVideoPicurl();
	            imageFilename = msg.getVideoPicfilename();
	        } else {
	            imageUrl = msg.getAttachmentRemoteUri().toString();
	            imageFilename = msg.getAttachmentFileName();
	        }
	        File imageFile = null;
	        String roomJid = null;
	        if(msg.isGroupChat()){
				roomJid=msg.getUser();
	        }
	            try {
	                // The thumbnail flag is true and no progress callback is passed, so no
	                // progress reports are made. The 30000 timeout is the same as for image
	                // downloads.
	                imageFile = SnCloudDiskUtil2.doImageRestGet(
	                    SnApp.getAppContext(),
	                    imageUrl,
	                    imageFilename,
	                    true,
	                    roomJid,
	                    30 * 1000,
	                    null);
	            } catch (RestClientException e) {
	                bSuccess = false;
	                LogX.e(TAG, "Failure GET image >" + imageUrl + "<" + e);
	            } catch (Exception excp) {
	                bSuccess = false;
	                LogX.e(TAG, "Failure GET image >" + imageUrl + "<" + excp);
	            }
	        
	        if (imageFile == null) {
	            LogX.w(TAG, "File I/O Error, imageFile is null");
	            bSuccess = false;
	        }
	        
	        if (!bSuccess) {
	            if (callback != null) {
	                callback.onComplete(false, msg, param1, param2, param3);
	            }
	            
	        } else {
	            // On success the thumbnail's cached path is stored and the message is marked read.
	            // onComplete(true) is called only when MessageData.update succeeds.
	            msg.setImageThumbnailCached(imageFile.getPath());
	            msg.setRead();
	            if (MessageData.update(msg)) {
	                if (callback != null) {
	                    callback.onComplete(true, msg, param1, param2, param3);
	                }
	            }
	        }
	    }
	}

	public interface DynamicStateProcessingCallback {
		public boolean onProcessing(int process, DynamicStatePic picItem,
				Object param1, Object param2, Object param3);

		public void onComplete(boolean success, DynamicStatePic picItem,
				Object param1, Object param2, Object param3);
	}

	public interface GroupShareFileUpLoadProcessingCallback {
		public boolean onProcessing(int process, ShareFileInfo info, Object param1,
				Object param2, Object param3);

		public void onComplete(boolean success, ShareFileInfo info, Object param1,
				Object param2, Object param3);
		
		public void onTotalComplete(boolean success, List<ShareFileInfo> files, Object param1,
				Object param2, Object param3);
	}

	/**
	 * DownloadThread treats a false return from onProcessing as a request to stop the transfer.
	 */
	public interface ProcessingCallback {
		public boolean onProcessing(long process, long total, MessageData msg,
				Object param1, Object param2, Object param3);

		public void onComplete(boolean success, MessageData msg, Object param1,
				Object param2, Object param3);
	}

	/**
	 * Uploads each shared file in list order on one thread. An entry with a null or empty path is
	 * skipped without any callback. Every other entry gets onComplete with its result, and a
	 * success also stores the returned file id in the entry.
	 */
	public static class UploadGroupFileThread extends Thread {

		private final List<ShareFileInfo> mFiles;
		private final String mRoomJid;
		private final GroupShareFileUpLoadProcessingCallback mCallback;

		public UploadGroupFileThread(final List<ShareFileInfo> files, final String roomJid,
				final GroupShareFileUpLoadProcessingCallback callBack) {
			this.mFiles = files;
			this.mRoomJid = roomJid;
			this.mCallback = callBack;
		}

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			for (final ShareFileInfo info : mFiles) {
				final String filePath = info.getPath();
				if (filePath == null || filePath.length() == 0) {
					LogX.w(ImageSendRecv.TAG, "File path is null!");
					continue;
				}
				String fileId = null;

				try {
					fileId = SnCloudDiskUtil2.doFileRestPut(
							SnApp.getAppContext(), filePath, mRoomJid, null);
				} catch (Exception e) {
					fileId = null;
					LogX.e(TAG, "Failure upload group file >" + filePath + "<", e);
				}

				if (fileId == null) {
					LogX.w(ImageSendRecv.TAG, "File I/O Error, imageFile is null");
					if (mCallback != null) {
						mCallback.onComplete(false, info, null, null, null);
					}
				} else {
					info.setFileDownloadID(fileId);
					if (mCallback != null) {
						mCallback.onComplete(true, info, null, null, null);
					}
				}
			}

			if (mCallback != null) {
				// Reached after every entry has been tried, and always reports true, whatever the
				// results for the single files were.
				mCallback.onTotalComplete(true, mFiles, null, null, null);
			}

		}

	}

	/**
	 * One queued attachment upload. startNextThread starts it, and it tries the upload up to three
	 * times. It then updates the message, removes itself from threadMapOfUpload and starts the
	 * next waiting upload.
	 */
	static class UploadThread extends Thread
	{
		private final MessageData msg;
		private final Object param1;
		private final Object param2;
		private final Object param3;
		private final ProcessingCallback callback;
		private final long createTimestamp;
		private UploadProcessingCallback progressCallback;
		private boolean bStarting = false;
		private boolean mStopped=false;
		public UploadThread(MessageData msg, Object param1, Object param2,
				Object param3, ProcessingCallback callback, int nPos)
		{
			super();
			this.msg = msg;
			this.param1 = param1;
			this.param2 = param2;
			this.param3 = param3;
			this.callback = callback;
			progressCallback = new UploadProcessingCallback(
					(int) msg.getAttachmentSize(), callback, msg, null, param1,
					param2, param3);
			// This is the sort key used by ComparatorData. nPos breaks ties between uploads
			// created in the same millisecond.
			createTimestamp=SystemClock.elapsedRealtime() + nPos;
		}
		
		public long getSortId(){
			return createTimestamp;
		}
		
		/**
		 * Reads bStarting under the same lock that start() uses, so the scheduler sees the flag
		 * once start has begun.
		 */
		public synchronized boolean isStarting(){
			return bStarting;
		}
		@Override
		public void run()
		{
			LogX.d("ImageSendRecv---upload---", "" + msg + "---upload---" + "Run:start");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Uri url = msg.getAttachmentCachedUri();

			String imageUrl = null;
			String thumbnailUrl = null;
			if (LogX.isLoggable())
				LogX.d(ImageSendRecv.TAG, "url = " + url);

			MessageData.ContentTypeClass iContentTypeClass = msg.getContentTypeClassOfSend();
			// Makes up to three attempts. After each failed attempt except the last, the thread
			// waits up to 18 × 10 s = 180 s. If the client was logged out when the wait began, the
			// wait ends early once login succeeds again. An interrupt also ends the wait.
			for(int i=0 ; i<3 ; i++){
				if(mStopped)
					return;
				LogX.d("ImageSendRecv---upload---", "" + msg + "---upload---Run:loop"+i);
				if (MessageData.ContentTypeClass.IMAGE == iContentTypeClass)
				{
					imageUrl = SnCloudDiskUtil2.doImageRestPut(SnApp
							.getAppContext(), FileUtil.getFileFromUri(url), msg.getUser(), progressCallback);
				} else if (MessageData.ContentTypeClass.VIDEO == iContentTypeClass)
				{
					// Each video attempt uploads the thumbnail first, without progress. The video
					// file is uploaded only when the thumbnail URL is non-empty, and imageUrl then
					// holds the video's URL.
					Uri thumbnailUri = msg.getImageThumbnailUri();
					// 上传视频缩略图
					thumbnailUrl = SnCloudDiskUtil2.doImageRestPut(SnApp
							.getAppContext(), FileUtil.getFileFromUri(thumbnailUri), msg.getUser(), null);
					// 上传视频
					if (!TextUtils.isEmpty(thumbnailUrl))
					{
						String filePath = FileUtil.getPathFromUri(url);
						imageUrl = SnCloudDiskUtil2.doFileRestPut(SnApp
								.getAppContext(), filePath, msg.getUser(), progressCallback);
					}
				} else
				{
					String filePath = FileUtil.getPathFromUri(url);
					
					imageUrl = SnCloudDiskUtil2.doFileRestPut(SnApp
							.getAppContext(), filePath, msg.getUser(), progressCallback);
					LogX.d("ImageSendRecv---upload---", "" + msg + "---upload---loop:" + i);
				}
				if(mStopped)
					return;
				// A non-empty URL counts as success and ends the retry loop.
				if( !TextUtils.isEmpty(imageUrl)){
					LogX.d("ImageSendRecv---upload---", "" + msg + "---upload---loop:" + i);
					break;
				}
				if(i!=2){
					// Wait before retrying; stop waiting early once an offline client is logged in again
					boolean bOffLine=!SnApp.getApplication().isLoginOK();
					for(int j=0; j<18;j++){
						try
						{
							Thread.sleep(10000);
						} catch (InterruptedException e)
						{
							break;
						}
						if(bOffLine){
							if(SnApp.getApplication().isLoginOK()){
								break;
							}
						}
					}
				}
			}

			// A stopped thread returns without touching the map, because stopThread has already
			// removed the entry and scheduled the next upload.
			if(mStopped)
				return;
			if (!TextUtils.isEmpty(imageUrl))
			{
				msg.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
				msg.setAttachmentRemoteUri(imageUrl);
				msg.setRead();
				// Videos also record both the video URL and the thumbnail URL through updateVideo.
				if (MessageData.ContentTypeClass.VIDEO == iContentTypeClass)
				{
					msg.updateVideo(imageUrl, thumbnailUrl);
				}

				boolean b = MessageData.update(msg);
				LogX.d(ImageSendRecv.TAG + "---uploadAttachment---" + msg);
				if (b)
				{
					if (callback != null)
					{
						callback.onComplete(true, msg, param1, param2, param3);
					}
				}
			} else
			{
				msg.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
				LogX.d("ImageSendRecv---upload---", "" + msg + "---FAILED---");
				msg.setRead();
				boolean b = MessageData.update(msg);
				// A stop that arrives during the update skips this failure callback, because
				// stopThread has already sent onComplete(false).
				if (mStopped)
					return;
				if (b)
				{
					if (callback != null)
					{
						callback.onComplete(false, msg, param1, param2, param3);
					}
				}
			}

			// Frees this upload's slot, so the following startNextThread call can start a waiting
			// upload.
			synchronized (ImageSendRecv.threadMapOfUpload)
			{
				ImageSendRecv.threadMapOfUpload.remove(msg.getId() + msg.getSessionID());
			}
			ImageSendRecv.startNextThread();
		}
		
		@Override
		public synchronized void start(){
			bStarting = true;
			super.start();
		}

		/**
		 * Sets the stop flag and passes the stop to the progress callback for this message. It
		 * reports failure right away, so the caller gets onComplete(false) before run has seen the
		 * flag.
		 */
		public void stopThread(boolean bStop, MessageData msg) {
			mStopped = true;
			progressCallback.stopThread(msg);
			if (callback != null) {
				callback.onComplete(false, msg, param1, param2, param3);
			}
		}
	}
}

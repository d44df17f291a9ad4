/*
 * Shows an action panel for one chat message and carries out the chosen action. onCreate reads the
 * session id, message id, remark, text content and attachment URI string from the launching
 * intent, loads the message, and init builds a layout whose buttons depend on the message's
 * content type. Each click deletes, forwards, copies or saves and then closes the activity.
 * ClearTask and HideMsgTask run the database work off the UI thread, then broadcast DELETE_MSG
 * with the message id so listeners can drop it from their list.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.ContentTypeClass;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;

import java.io.File;

/**
 * 删除会话界面
 * 
 */
public class CopyTextActivity extends SNBaseActivity implements OnClickListener {
	private final String tag = "CopyTextActivity";
	private String remark;
	private String content;
	/**
	 * Defaults to -1 when the intent has no id; -1 skips both the database delete in ClearTask and
	 * the attachment-file removal.
	 */
	int msgId;
	String mSessionId;
	/**
	 * Attachment URI string from "extra.uri". A null value blocks file removal and saving; an
	 * empty value hides the save button for images.
	 */
	String params;
	MessageData msg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_from_list:
				// Three labels map to the menu's three buttons: local-only delete, delete with
				// server, and cancel.
				IMMenu mIMMenu = new IMMenu(this, 3);
				mIMMenu.setText(new int[] {R.string.delete_chat_history_only_local, R.string.delete_chat_history_with_server,R.string.cancel});
				mIMMenu.setOnClickListener(new BaseIMMenuOnClickListener() {

					// 删除本地聊天记录
					public void onBtn1Click() {
						// ClearTask runs asynchronously, so deleteSomeOthers starts before the
						// database row is gone.
						new ClearTask(mSessionId, msgId, false).execute();
						deleteSomeOthers();
					}

					// 同时删除服务器上的聊天记录
					public void onBtn2Click() {
						new ClearTask(mSessionId, msgId, true).execute();
						deleteSomeOthers();
					}

					// Removes the local file behind params. It is skipped for an outgoing
					// non-attachment message and whenever msgId is -1.
					private void deleteSomeOthers() {
						if (-1 != msgId) {
							LogX.d(tag, "=================>" + msgId);
							// 删除对应的附件文件
							if (msg.isOutgoingMessage() && !msg.isAttachment()) {

							} else {
								if ((params) != null) {
									try {
										Uri file = Uri.parse(params);
										String filePath = file.getPath();
										LogX.d("copyText====", filePath + "00000000");
										File deleteFile = new File(filePath);
										if (deleteFile.exists()) {
											deleteFile.delete();
										}
									} catch (Exception ex) {
										LogX.e(tag, ex.toString());
									}
								}
							}
						}
					}

				});
				mIMMenu.show();
				finish();
				break;
			case R.id.forward_from_list:
				Intent iForward = new Intent(CopyTextActivity.this, ContactsListActivity.class);
				iForward.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 0);
				iForward.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", true);
				// The forward extra is attached only when text content came with the intent.
				if (content != null) {
					iForward.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", content);
				}
				startActivity(iForward);
				finish();
				break;
			case R.id.copy_from_list:
				SnApp.copyToClipboard(content);
				finish();
				break;
			// Saving prefers the cached attachment URI and falls back to the thumbnail URI. The
			// file is copied into DCIM/Camera on external storage under the attachment's file
			// name. save_result stays false when params is null or any step throws.
			case R.id.save_pic:
				boolean save_result = false;
				if (params != null) {
					Uri file = msg.getAttachmentCachedUri();
					if (file == null) {
						file = msg.getImageThumbnailUri();
					}
					// 保存文件到目录
					String dirPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
					File imageDir = new File(dirPath);
					if (!imageDir.exists()) {
						try {
							imageDir.mkdirs();
						} catch (Exception e) {
							LogX.e(tag, e.toString());
						}
					}
					File imageFile = new File(dirPath, msg.getAttachmentFileName());
					try {
						File source = new File(file.getPath());
						boolean saveOk = FileUtil.copyFile(source, imageFile);
						// The media scan is requested whether or not the copy succeeded.
						FileUtil.scanFileAsync(imageFile);
						if (saveOk) {
							save_result = true;
						} else {
							save_result = false;
						}
					} catch (Exception e) {
						LogX.e(tag, "" + e.getMessage());
					}
				}
				Toast.makeText(CopyTextActivity.this, save_result ? getString(R.string.save_pic_file_ok, "DCIM/Camera") : getString(R.string.save_pic_file_fail), Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
		}
	}

	private void init() {
		ContentTypeClass emType = msg.getContentTypeClass();
		// Text messages get activity_delete_text; every other type uses activity_delete_session.
		this.setContentView(ContentTypeClass.TEXT == emType ? R.layout.activity_delete_text : R.layout.activity_delete_session);
		TextView name = (TextView) findViewById(R.id.fird_name);
		Button btn_delete = (Button) findViewById(R.id.delete_from_list);
		Button save_pic = (Button) findViewById(R.id.save_pic);
		switch (emType) {
			// TEXT and any type without its own case land here and get copy and forward buttons.
			default:
				Button btn_copy = (Button) findViewById(R.id.copy_from_list);
				btn_copy.setOnClickListener(this);
				Button btn_forward = (Button) findViewById(R.id.forward_from_list);
				btn_forward.setOnClickListener(this);
				btn_forward.setVisibility(View.VISIBLE);
				break;
			case IMAGE:
				btn_delete.setText(R.string.delete_from_list);
				save_pic.setOnClickListener(this);
				if (TextUtils.isEmpty(params)) {
					save_pic.setVisibility(View.GONE);
				}
				// An incoming image shows the save button even when the earlier check hid it for
				// an empty URI.
				if (!msg.isOutgoingMessage()) {
					save_pic.setVisibility(View.VISIBLE);
				}
				break;
			case AUDIO:
				btn_delete.setText(R.string.delete_from_audio);
				save_pic.setVisibility(View.GONE);
				break;
			case VIDEO:
				btn_delete.setText(R.string.delete_from_video);
				save_pic.setVisibility(View.GONE);
				break;
			case FILE:
				btn_delete.setText(R.string.delete_from_offlinefile);
				save_pic.setVisibility(View.GONE);
				break;
			case VCARD:
				btn_delete.setText(R.string.delete_from_vcard);
				save_pic.setVisibility(View.GONE);
				break;
			case LOCATION:
				btn_delete.setText(R.string.delete_from_position);
				save_pic.setVisibility(View.GONE);
				break;
		}
		// 删除聊天记录
		btn_delete.setOnClickListener(this);
		// 设置标题
		name.setText(remark);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		remark = intent.getStringExtra("extra.fridRemark");
		content = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT");
		msgId = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", -1);
		mSessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
		params = intent.getStringExtra("extra.uri");

		// A null message ends the activity before init, so init and the click handlers can assume
		// msg is non-null.
		msg = MessageData.getMessage(mSessionId, msgId);
		if (msg == null) {
			finish();
			return;
		}
		init();
	}

	/**
	 * 异步删除聊天记录任务
	 * 
	 */
	public static class ClearTask extends AsyncTask<String, String, Boolean> {

		private final String mSessionId;

		private final int msgId;
		private final boolean deleteServerToo;

		/**
		 * 构造删除某条聊天记录时执行此任务
		 * 
		 */
		public ClearTask(String sessionId, int msgId, boolean serverToo) {
			super();
			this.mSessionId = sessionId;
			this.msgId = msgId;

			this.deleteServerToo = serverToo;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With id -1 nothing is deleted, yet the task still returns true and onPostExecute
			// still broadcasts.
			if (-1 != msgId) {
				MessageData.delete(mSessionId, msgId, deleteServerToo);
			}
			return Boolean.valueOf(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 从会话信息列表移除
			Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msgId);
			SnApp.getAppContext().sendBroadcast(intent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 异步隐藏聊天记录任务
	 * 
	 */
	public static class HideMsgTask extends AsyncTask<String, String, Boolean> {

		private final MessageData mData;
		private final boolean deleteServerToo;

		/**
		 * 构造隐藏某条聊天记录时执行此任务
		 * 
		 */
		public HideMsgTask(MessageData msg, boolean serverToo) {
			super();
			this.mData = msg;
			this.deleteServerToo = serverToo;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Mirrors ClearTask, but hides the row through hideFromDB instead of deleting it.
			if (-1 != mData.getId()) {
				MessageData.hideFromDB(mData, deleteServerToo);
			}
			return Boolean.valueOf(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 从会话信息列表移除
			Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", mData.getId());
			SnApp.getAppContext().sendBroadcast(intent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, outside its buttons, closes the panel.
		finish();
		return true;
	}

}

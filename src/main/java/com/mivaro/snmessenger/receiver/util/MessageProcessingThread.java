/*
 * Drains the shared incoming queue owned by IMessageReceiver on a background thread, turning each
 * queued MessageDatas into a stored MessageData row, a delivery receipt or a typing-state
 * broadcast, and, where the row is new, into a status-bar notification. run polls the queue and
 * passes each item to the one-argument processingData. That method may split a mixed
 * picture-and-text HTML message into one text item plus one picture item per image. Every item
 * then goes to the two-argument processingData, which sends items carrying a receipt status to
 * handleMessageReceipt. Static helpers turn HTML bodies into plain text through a small shared
 * cache, and building the notification is serialized and rings at most once every two seconds.
 */
package com.mivaro.snmessenger.receiver.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.IMessageReceiver;
import com.mivaro.snmessenger.session.AtMeInfo;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;
import com.mivaro.snmessenger.setting.notifysetting.NotifyTaskbarIcon;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.HtmlUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.PushMessage;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.TextExtractingVisitor;

/**
 * Each instance is a one-shot worker: run returns as soon as the queue is empty, and a Java thread
 * cannot be started twice, so later messages need a new instance.
 */
public class MessageProcessingThread extends Thread {
	private static final String TAG = "MessageProcessingThread";
	private static final String JOIN_STRING = ": ";
	/**
	 * One fixed id, so each new-message notification replaces the one before it;
	 * cancelNewMessageNotification cancels by the same id.
	 */
	private static final int NOTIFY_ID_NEW_MSG = 2147352533;
	/**
	 * Minimum gap, in milliseconds of elapsed realtime, between two notifications allowed to use
	 * the sound and vibration defaults; checked in ifNeedRing.
	 */
	private final static long DONT_RING_TIME_SEP = 2000;

	/**
	 * Loaded from resources the first time a non-null body reaches the filter in processingData;
	 * any body containing this text is dropped.
	 */
	private static String IOS_SAY_HELLO = null;

	/**
	 * Both identity fields are read once in the constructor, so this thread instance does not see
	 * a later change of the current user.
	 */
	private final int mUid;
	private final String mMyselfJid;
	/**
	 * Shared by all instances; read and written only inside the static synchronized ifNeedRing.
	 */
	private static long sLastRingTime = 0;
	/**
	 * Gets a PushMessage for each handled message whose contact is empty or starts with "sn".
	 * getNoContactMessages returns this same list object, so callers see and can change its
	 * entries.
	 */
	private static ArrayList<PushMessage> mRecievedMessageList = new ArrayList<PushMessage>();
	/**
	 * Created together with mEmptyActivity the first time putNewMessageNotification runs, then
	 * reused; it turns expression markup in notification text into Chinese words.
	 */
	private static ExpressionSwitch mExpressionSwitch;
	/**
	 * Used only as the context argument for AtSpannableString when building notification text.
	 */
	private static Activity mEmptyActivity = null;

	/**
	 * Maps raw HTML to its extracted text. Only the non-parse-only path of getHtmlText fills it,
	 * and after each add it is cut back to 15 entries. Every access locks on the list itself.
	 */
	private static HashList<String, String> mCachedHtml2Text = new HashList<String, String>();

	public MessageProcessingThread() {
		mUid = UserUtils.currentUserID();
		mMyselfJid = UserUtils.currentUserJID();
	}

	/**
	 * Sends the message to this app's package only; the text is HTML-escaped, and the JID also
	 * serves as the threadID extra, since this form carries no room id.
	 */
	public static void broadcastNewMessage(String jid, String msg) {
		Intent i = new Intent();
		i.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
		i.putExtra("com.mivaro.saas.extra.JID", jid);
		i.putExtra("threadID", jid);
		i.putExtra("message", TextUtils.htmlEncode(msg));
		i.setPackage(SnApp.getAppContext().getPackageName());
		SnApp.getAppContext().sendBroadcast(i);
	}

	/**
	 * HTML-escapes msg before delegating, because broadcastNewMessageEx puts the text into the
	 * intent unchanged.
	 */
	public static void broadcastNewMessage(String roomJid, String jid, String msg, boolean systemNotify, String packetId) {
		broadcastNewMessageEx(roomJid, jid, TextUtils.htmlEncode(msg), systemNotify, packetId);
	}

	/**
	 * For group messages threadID carries the room JID, not the sender. The packet id goes in the
	 * "subject" extra only when it is non-null, and isSystemNotify is sent as the string "true" or
	 * an empty string, not as a boolean.
	 */
	private static void broadcastNewMessageEx(String roomJid, String jid, String msg, boolean systemNotify, String packetId) {
		Intent i = new Intent();
		i.setAction("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
		i.putExtra("com.mivaro.saas.extra.JID", jid);
		i.putExtra("com.mivaro.saas.extra.ROOM_ID", roomJid);
		i.putExtra("threadID", roomJid);
		i.putExtra("message", msg);
		if (packetId != null) {
			i.putExtra("subject", packetId);
		}
		i.putExtra("isSystemNotify", systemNotify ? "true" : "");
		i.setPackage(SnApp.getAppContext().getPackageName());

		SnApp.getAppContext().sendBroadcast(i);
	}

	/**
	 * Clears both this class's notification and the public-account one. Any exception while
	 * getting or using the NotificationManager is logged and swallowed.
	 */
	public static void cancelNewMessageNotification() {
		try {
			NotificationManager mgr = (NotificationManager) SnApp.getApplication().getSystemService(
					Context.NOTIFICATION_SERVICE);
			mgr.cancel(NOTIFY_ID_NEW_MSG);

			mgr.cancel(PublicAccountMsgProcessingThread.NOTIFY_ID_NEW_MSG);
		} catch (Exception e) {
			LogX.e(TAG, "clear new message notification error: " + e.toString());
		}
	}

	/**
	 * processingData calls this with the room JID for group messages and with the sender JID for
	 * one-to-one messages.
	 */
	private static boolean getGroupNotifyStatus(String jid) {
		return NewMsgNotifyManager.isNewMsgNotify(jid);
	}

	/**
	 * Empty or null input returns "" and is never cached. A cached result is returned even when
	 * bParseOnly is true. The non-parse-only path tries newGetHtmlText, falls back to
	 * TextExtractingVisitor, and caches the trimmed result. The parse-only path always uses the
	 * visitor and never writes the cache. A ParserException from the visitor propagates to the
	 * caller.
	 */
	private static String getHtmlText(String html, boolean bParseOnly) throws ParserException {
		if (TextUtils.isEmpty(html)) {
			return "";
		}
		// The lock is dropped before parsing, so parsing runs unlocked, and two threads can both
		// convert the same input before either caches it.
		synchronized (mCachedHtml2Text) {
			if (mCachedHtml2Text.containsKey(html)) {
				return mCachedHtml2Text.get(html);
			}
		}

		String rc = "";

		// The "<p />" prefix is applied to a copy only; the cache key stays the caller's original
		// html.
		StringBuffer s = new StringBuffer("<p />");
		s.append(html);

		if (!bParseOnly) {
			try {
				rc = newGetHtmlText(s.toString()).trim();
			} catch (Exception e) {
				Parser p = new Parser(s.toString());
				TextExtractingVisitor v = new TextExtractingVisitor();
				p.visitAllNodesWith(v);

				rc = v.getExtractedText().trim();
			}

			synchronized (mCachedHtml2Text) {
				mCachedHtml2Text.add(html, rc);
				// Removes index 0 repeatedly until at most 15 entries remain; with 16 entries
				// after the add, delete is 1 and a single removal happens.
				int delete = mCachedHtml2Text.size() - 15;
				for (int i = 0; i < delete; ++i) {
					mCachedHtml2Text.remove(0);
				}
			}
		} else {
			// Reached only from htmlIsEmpty. Its output is never stored, so the cache holds only
			// text produced by the newGetHtmlText-first path.
			Parser p = new Parser(s.toString());
			TextExtractingVisitor v = new TextExtractingVisitor();
			p.visitAllNodesWith(v);

			rc = v.getExtractedText().trim();
		}
		return rc;
	}

	/**
	 * Returns the live static list, not a copy.
	 */
	public static ArrayList<PushMessage> getNoContactMessages() {
		return mRecievedMessageList;
	}

	/**
	 * Only the special bean contact gets a flag. Its resource suffix "/winner", "/loser" or
	 * "/yearparty" maps to the matching word, and any other sender or suffix gives null. For
	 * example, a sender whose node equals BEAN_JID_NODE and that ends in "/loser" yields "loser".
	 */
	private String getYearFlag(String from) {
		String yearFlag = null;
		if (TextUtils.equals(StringUtils.parseName(FriendUtils.rightJid(from)), SpecialContacts.BEAN_JID_NODE)) {
			if (from.endsWith("/winner")) {
				yearFlag = "winner";
			} else if (from.endsWith("/loser")) {
				yearFlag = "loser";
			} else if (from.endsWith("/yearparty")) {
				yearFlag = "yearparty";
			}
		}
		return yearFlag;
	}

	/**
	 * Applies a receipt status to every stored row with this packet id. When the open session
	 * screen shows that user, the screen's in-memory copy is changed instead, so the list and the
	 * database agree. "read" marks unread rows as arrived, "burn" hides and burns already-read
	 * rows, and any type except "stored" is written as the server status. A row is saved only when
	 * a flag says it changed.
	 */
	private void handleMessageReceipt(final boolean groupMessage, final String room, final boolean receivedFromMobile,
			final boolean receivedFromLocal, final String to, final String from, final String xmppMsgId, final String type) {

		if (!TextUtils.isEmpty(xmppMsgId) && !TextUtils.isEmpty(type))
			LogX.d("handleMessageRecipet", "receive message receipt---XmppMsgId-->" + xmppMsgId + "---table name--->"
					+ (groupMessage ? room : !receivedFromMobile && receivedFromLocal ? to : from) + "---status--->" + type);

		// processingData passes isMyself as receivedFromLocal. A receipt for a message this
		// account sent from a non-mobile client is therefore looked up under the recipient `to`;
		// otherwise it is looked up under `from`, or under the room for groups.
		List<MessageData> mdList = MessageData.getAllExistsMessagePacketID(
				groupMessage ? room : !receivedFromMobile && receivedFromLocal ? to : from, xmppMsgId);
		if (mdList != null) {
			SessionActivity activity = SessionActivity.getLastActivity();
			MessageData msg;
			boolean saved = false;
			boolean repaint = false;
			for (MessageData messageData : mdList) {
				String logMessage = messageData.getMessageBody();
				if (!TextUtils.isEmpty(logMessage)) {
					LogX.d("handleMessageRecipet", "db existed message--->" + logMessage);
				}

				if (activity != null && TextUtils.equals(messageData.getUser(), activity.getFriendJid())
						&& activity.mListDATA != null) {
					synchronized (activity.mListDATA) {
						// mListDATA is keyed by the integer row id. Setting the packet id on that
						// object is what makes the open screen need a repaint.
						msg = activity.mListDATA.get(Integer.valueOf(messageData.getId()));
						if (msg != null) {
							msg.setXmppMsgId(xmppMsgId);
							repaint = true;
						} else {
							msg = messageData;
						}
					}
				} else {
					msg = messageData;
				}

				if (msg != null) {
					// "read" changes only rows not yet read on the server, and "burn" acts only on
					// rows that are. A burn receipt for an unread row skips both branches and only
					// records "burn" as the server status below.
					if (!msg.isServerRead() && TextUtils.equals("read", type)) {
						msg.setArrived();
						saved = true;
					} else if (msg.isServerRead() && TextUtils.equals("burn", type)) { // 阅后即焚
						if (!msg.isBurned()) {
							msg.setBurnStatus(1);
						}
						if (!msg.isMsgHidden()) {
							msg.setMsgHidden(true);
						}
						saved = true;

						// Tells listeners in this package to remove the burned message, sending
						// its row id and body.
						Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
						intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msg.getId());
						intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", msg.getMessageBody());
						intent.setPackage(SnApp.getAppContext().getPackageName());
						SnApp.getAppContext().sendBroadcast(intent);
					}

					// "stored" receipts leave the row's server status unchanged; every other type,
					// including "read" and "burn", is written and forces an update.
					if (!TextUtils.equals("stored", type)) {
						msg.setServerStatus(type);
						saved = true;
					}

					if (saved) {
						msg.update();
					}
				}

				// Asks the session screen's handler to redraw with message 1205 after one second.
				// This happens only after an in-memory copy on that screen has been changed and
				// the row belongs to the chat shown.
				if (repaint && activity != null && TextUtils.equals(msg.getUser(), activity.getFriendJid())) {
					Message updateMsg = activity.mHandler.obtainMessage(1205);
					activity.mHandler.sendMessageDelayed(updateMsg, 1000);
				}
			}
		}
	}

	/**
	 * With checkBody set, keeps the text from the first "<body" up to the last "</body" and
	 * rewraps it. For example, "<html><head>x</head><body>hi</body></html>" becomes
	 * "<html><body>hi</body></html>" before conversion. Any failure, and a null html, gives "".
	 */
	public static String html2Text(String html, boolean checkBody) {
		String rc = "";

		try {
			if (checkBody) {
				int begin = html.indexOf("<body");
				int end = html.lastIndexOf("</body");
				if (begin != -1 && end != -1) {
					html = "<html>" + html.substring(begin, end) + "</body></html>";
				}
			}

			rc = getHtmlText(html, false);
		} catch (Exception e) {
			LogX.e(TAG, "" + e.toString());
		}

		return rc;
	}

	/**
	 * Uses the same body trimming but the uncached parse-only path. Any exception leaves rc true,
	 * so HTML that cannot be parsed counts as empty.
	 */
	public static boolean htmlIsEmpty(String html, boolean checkBody) {
		boolean rc = true;

		try {
			if (checkBody) {
				int begin = html.indexOf("<body");
				int end = html.lastIndexOf("</body");
				if (begin != -1 && end != -1) {
					html = "<html>" + html.substring(begin, end) + "</body></html>";
				}
			}

			rc = TextUtils.isEmpty(getHtmlText(html, true));
		} catch (Exception e) {
			LogX.e(TAG, "" + e.toString());
		}
		return rc;
	}

	/**
	 * Only text that starts exactly with "<html><body>" is converted; everything else, including
	 * CDATA bodies and upper-case tags, passes through unchanged. A null argument is caught and
	 * gives "".
	 */
	public static String htmlOrText(String text) {
		String rc = "";

		try {
			if (text.startsWith("<html><body>")) {
				rc = getHtmlText(text, false);
			} else {
				rc = text;
			}
		} catch (Exception e) {
			LogX.e(TAG, "" + e.toString());
		}
		return rc;
	}

	/**
	 * Locks on the class, so concurrent notifications share one clock. The time is recorded only
	 * when true is returned. With the last ring at 10000, a call at 11500 returns false and a call
	 * at 13000 returns true and records 13000.
	 */
	static synchronized boolean ifNeedRing() {
		boolean rc = false;

		long now = SystemClock.elapsedRealtime();
		if (now > (sLastRingTime + DONT_RING_TIME_SEP)) {
			sLastRingTime = now;
			rc = true;
		}

		return rc;
	}

	/**
	 * Null or empty bodies are never cloud-file messages; otherwise only the exact CDATA prefix
	 * counts.
	 */
	private boolean isSNCLoudFileMessage(String sMsgBody) {
		return TextUtils.isEmpty(sMsgBody) ? false : sMsgBody.startsWith("<![CDATA[<cloudfile>");
	}

	/**
	 * Same test as isSNCLoudFileMessage, with the share-file prefix.
	 */
	private static boolean isShareFileMessage(String sMsgBody) {
		return TextUtils.isEmpty(sMsgBody) ? false : sMsgBody.startsWith("<![CDATA[<sharefile>");
	}

	/**
	 * Text nodes are joined with "\r\n". Only the trimmed part is entity-decoded, and leading
	 * whitespace is kept. For "  a&amp;b " the result is "  a&b". A whitespace-only node adds only
	 * the separator.
	 */
	private static String newGetHtmlText(String html) throws ParserException {
		StringBuilder out = new StringBuilder();
		// The parser is given the GBK charset name along with the string input.
		Parser parser = Parser.createParser(html, "GBK");

		// Only text nodes are collected, so tags such as img and br add nothing of their own to
		// the output.
		NodeList nodeList = parser.extractAllNodesThatMatch(new NodeClassFilter(TextNode.class));
		Node[] nodes = nodeList.toNodeArray();

		for (int i = 0; i < nodes.length; i++) {
			// The separator depends on the output length, so text nodes before the first non-empty
			// text add no separator and no blank line.
			if (out.length() > 0) {
				out.append("\r\n");
			}

			String text = ((TextNode) nodes[i]).toPlainTextString();
			if (!TextUtils.isEmpty(text)) {
				String trimText = text.trim();

				// trimText begins with a non-whitespace character, so its first match cannot start
				// on leading whitespace; trimPos is the count of leading whitespace characters,
				// and trailing whitespace is dropped.
				int trimPos = text.indexOf(trimText);

				String outText = HtmlUtils.htmlDecode(trimText);

				if (trimPos > 0) {
					out.append(text.substring(0, trimPos)).append(outText);
				} else {
					out.append(outText);
				}

			}
		}

		return out.toString();
	}

	private void processingData(MessageDatas messageDatas) {
		String content = messageDatas.getMessage();

		if (!TextUtils.isEmpty(content)
				&& (content.contains("<img src=\"loading.gif\"") || content.contains("<img src=\"file://"))
				&& content.contains("</html>")) { // 情况一：图文数据
			if (!TextUtils.isEmpty(content) && content.contains("<img src=\"file://")) {
				content = content.replace("<img src=\"file://", "<img src=\"loading.gif\" tag=\"file://");
			}
			String temp_content = "<img src=\"loading.gif\"";
			// The escaping makes split match the literal tag text. array[0] is the text before the
			// first image, and each later element starts just after one image's loading.gif src.
			String[] array = content.split(temp_content.replace("|", "\\|").replace(".", "\\."));

			int size = array == null ? 0 : array.length;
			if (size > 1) {
				String sender = messageDatas.getJid();
				String receiver = messageDatas.getToJID();
				String xmppMsgId = messageDatas.getPacketID();
				long delay = messageDatas.getTimeDelay();
				String status = messageDatas.getChatState();
				String roomJid = messageDatas.getRoomJid();
				boolean isSystemNotify = messageDatas.isSystemNotify();
				boolean isGroupMessage = !TextUtils.isEmpty(roomJid);
				boolean isAutoReply = messageDatas.isAutoReply();
				String contact = messageDatas.getContacts();
				String sendNick = messageDatas.getSenderNickName();
				String ampStatus = messageDatas.getAmpStatus();
				String appKey = messageDatas.getAppKey(); 
				String appName = messageDatas.getNoticeTitle();

				ArrayList<String> fileIds = new ArrayList<String>();

				for (int i = 1; i < size; i++) {
					// Normalizes spaced " fileid = \"" so the fixed-offset search below finds it.
					String text = (array[i]).replace(" fileid = \"", " fileid=\"");

					// The offsets 11, 9 and 5 are the lengths of ` filesize="`, ` fileid="` and `
					// id="`, and each value runs to the next quote. For example, ` filesize="2048"
					// fileid="ab" id="p.jpg"` gives fileLength 2048, fileId "ab" and fileName
					// "p.jpg".
					int begin = text.indexOf(" filesize=\"");
					int end = text.indexOf(" fileid=\"");
					int end2 = text.indexOf(" id=\"");

					if (-1 != begin && -1 != end && -1 != end2) {
						try {
							long fileLength = Long.parseLong(text.substring(begin + 11, text.indexOf('\"', begin + 11)));
							String fileId = text.substring(end + 9, text.indexOf('\"', end + 9));
							String fileName = text.substring(end2 + 5, text.indexOf('\"', end2 + 5));

							StringBuilder builder = new StringBuilder();

							builder.append("<![CDATA[<pic_load><picture>");
							builder.append(fileName);
							builder.append("</picture>");
							builder.append("<picurl>");
							builder.append(fileId);
							builder.append("</picurl>");
							builder.append("<picreceiver>");
							// The picture's receiver is the room for group messages and the sender
							// otherwise.
							builder.append(isGroupMessage ? roomJid : sender);
							builder.append("</picreceiver>");
							builder.append("<picfilename>");
							builder.append(fileName);
							builder.append("</picfilename>");
							builder.append("<picfilesize>");
							builder.append(fileLength);
							builder.append("</picfilesize>");
							builder.append("<pictimestamp>");
							builder.append(System.currentTimeMillis());
							builder.append("</pictimestamp>");
							builder.append("<load>true</load>");
							builder.append("</pic_load>]]>");
							// A non-numeric filesize or a missing closing quote throws before this
							// add, so that image produces no item.
							fileIds.add(builder.toString());

						} catch (Exception e) {
							// skip images with malformed attributes
						}
					}
				}

				// A packet id that is already stored means the message was handled before, so
				// neither the text nor any picture is processed again.
				if (!TextUtils.isEmpty(xmppMsgId)
						&& MessageData.getExistsMessagePacketID(isGroupMessage ? roomJid : sender, xmppMsgId) != null) { // 已存在
					return;
				}

				// The Resources\Image src is the marker the two-argument method looks for to
				// detect picture-only and mixed bodies.
				String temp = content.replace("<img src=\"loading.gif\"",
						"<img src=\"Resources\\Image\\loading.gif\"");
				messageDatas.setMessage(temp);
				// doArg false skips the two-argument method's own duplicate check. The text and
				// picture items share one packet id, so the first one stored would otherwise block
				// the rest.
				processingData(messageDatas, false);

				int count = 0;
				for (String str : fileIds) {// 拆分数据后重新组装消息流并处理
					count++;
					// With a positive delay each picture gets delay + count as its delay, so with
					// delay 1000 the pictures get 1001, 1002 and keep their order.
					MessageDatas datas = new MessageDatas(sender, receiver, xmppMsgId, str, delay > 0 ? delay
							+ count : delay, status, roomJid, isSystemNotify, contact, sendNick, ampStatus, isAutoReply, appKey, appName);
					processingData(datas, false);
				}
			} else {
				// No image pattern found by split: handled as an ordinary message with duplicate
				// checking.
				processingData(messageDatas, true);
			}
		} else {
			processingData(messageDatas, true);
		}
	}

	/**
	 * Sends an arrival receipt, routes receipt statuses to handleMessageReceipt, and otherwise
	 * builds and stores a MessageData. The outcome depends on group versus direct chat, on whether
	 * the sender is this account, and on whether the message came from a mobile client. Messages
	 * that are dropped or filtered get a read receipt when they carry a packet id. Stored messages
	 * may trigger @-mention tracking and a delayed notification.
	 */
	private void processingData(MessageDatas messageDatas, boolean doArg) {
		String sender = messageDatas.getJid();
		String receiver = messageDatas.getToJID();
		String xmppMsgId = messageDatas.getPacketID();
		String content = messageDatas.getMessage();
		long delay = messageDatas.getTimeDelay();
		String status = messageDatas.getChatState();
		String roomJid = messageDatas.getRoomJid();
		boolean isSystemNotify = messageDatas.isSystemNotify();
		boolean isGroupMessage = !TextUtils.isEmpty(roomJid);
		boolean isAutoReply = messageDatas.isAutoReply();
		String contact = messageDatas.getContacts();
		String sendNick = messageDatas.getSenderNickName();
		String ampStatus = messageDatas.getAmpStatus();
		// Set from the app key, not from ampStatus. When true, the content gets the notice-title
		// prefix and the row gets msgType 2.
		boolean hasAmpStatus = messageDatas.getAppKey() != null;
		String appName = messageDatas.getNoticeTitle();

		// Runs before any duplicate or filter check, so repeated and dropped messages are
		// acknowledged too; tellServerMessagesArriveNow acts only for direct chats.
		if (!TextUtils.isEmpty(xmppMsgId) && !TextUtils.isEmpty(content)) {
			tellServerMessagesArriveNow(messageDatas);
		}

		boolean fromMobile = FriendUtils.fromMobile(sender);
		boolean shareFile = isShareFileMessage(content);
		boolean cloudFile = isSNCLoudFileMessage(content);

		String rightJid = FriendUtils.rightJid(sender);
		String roomRightJid = FriendUtils.rightJid(roomJid);

		final boolean isMyself = TextUtils.equals(mMyselfJid, rightJid);
		// An ampStatus of exactly "burn", or any status without "burn" in it such as "read", is
		// treated as a receipt. Any other value containing "burn" is handled as content and later
		// marks the row msgType 1.
		if (!TextUtils.isEmpty(ampStatus) && !TextUtils.isEmpty(xmppMsgId)
				&& (TextUtils.equals(ampStatus, "burn") || !ampStatus.contains("burn"))) {// 消息回执
			handleMessageReceipt(isGroupMessage, roomRightJid, fromMobile, isMyself, receiver, rightJid, xmppMsgId,
					ampStatus);
		} else {// 非消息回执
			String friendName = sendNick;
			// An unknown sender triggers a stranger-info download and keeps the sender nickname. A
			// friend's remark replaces the nickname unless it is empty or the literal text "null".
			FriendItem info = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), mUid, rightJid);
			if (info == null) {
				DownLoadStrangerInfo.checkStrangerInfo(rightJid);
			} else {
				// remark(if has)
				String remark = info.getRemark();
				if (!TextUtils.isEmpty(remark) && !TextUtils.equals("null", remark))
					friendName = remark;
			}

			MessageData xmppMessage = MessageData.getExistsMessagePacketID(isGroupMessage ? roomRightJid : rightJid,
					xmppMsgId);
			// Goes on when there is no packet id, when called from the splitter, or when no stored
			// row matches. A stored match instead only re-sends the read receipt, and only if that
			// row is already server-read.
			if (TextUtils.isEmpty(xmppMsgId) || !doArg || xmppMessage == null) {
				if (!TextUtils.isEmpty(content)) {// 拼接应用内推内容
					if (hasAmpStatus) {
						StringBuilder builder = new StringBuilder();
						builder.append("【").append(appName).append("】<br>").append(content);
						content = builder.toString();
					}

					// Only these three spellings of the html tag, or a CDATA marker, count as
					// markup. Anything else is wrapped, so "hi" becomes
					// "<html><body>hi</body></html>", which htmlOrText later turns back into plain
					// text.
					if (!(content.contains("<html") || content.contains("<HTML") || content.contains("<Html") || content
							.contains("<![CDATA["))) {
						content = "<html><body>" + content + "</body></html>";
					}
				}

				// Null content from someone else is a typing-state change, broadcast for the room
				// or the sender. Null content from this account falls through with a null body and
				// ends in the read receipt at the bottom.
				if ((content == null) && (!isMyself)) {
					SessionTools.broadcastTypingState(isGroupMessage ? roomRightJid : rightJid, status);
				} else {
					boolean isNotify = isSystemNotify;
					String xmppMsgBody = content;

					// Only bodies rewritten by the splitter carry this marker. A body with no text
					// left after parsing becomes an empty notify item; its empty body later keeps
					// it from being created.
					if ((xmppMsgBody != null) && xmppMsgBody.contains("<img src=\"Resources\\Image\\loading.gif")
							&& xmppMsgBody.contains("</html>")) {
						if (htmlIsEmpty(xmppMsgBody, true)) {// 情况三：单图片
							xmppMsgBody = "";
							isNotify = true;
						} else {// 情况二：图文数据
							// Puts a label before each image, in Chinese numerals for the first
							// ten and digits after that, and renames the path so the loop finds
							// the next image. With two images the labels are "（图一）" and "（图二）",
							// and an eleventh image gets "（图11）".
							int count = 0;
							while (true) {
								int begin = xmppMsgBody.indexOf("<img src=\"Resources\\Image\\loading.gif");
								if (begin < 0) {
									break;
								}

								StringBuilder builder = new StringBuilder();
								builder.append(xmppMsgBody.substring(0, begin));
								builder.append("（图");

								if (++count <= 10) {
									builder.append("一二三四五六七八九十".charAt(count - 1));
								} else {
									builder.append(count);
								}

								builder.append("）<img src=\"Resources\\XXX\\loading.gif");
								builder.append(xmppMsgBody
										.substring(begin + "<img src=\"Resources\\Image\\loading.gif".length()));
								xmppMsgBody = builder.toString();
							}
						}
					}

					// CDATA control bodies that cancel an online file or carry a label are
					// dropped, and so are group input-state bodies and the stock greeting text
					// below. Each dropped body gets a read receipt if it has a packet id.
					if (xmppMsgBody != null) {
						if (xmppMsgBody.contains("<![CDATA[")) {
							if (xmppMsgBody.contains("<CancelOnlinefile>")) {
								xmppMsgBody = null;
							} else if (xmppMsgBody.contains("<label>")) {
								xmppMsgBody = null;
							}
						}
					}
					if (xmppMsgBody != null && isGroupMessage) {
						if (xmppMsgBody.contains("<![CDATA[") && xmppMsgBody.contains("mucinputting")) {
							xmppMsgBody = null;
						}
					}
					if (xmppMsgBody != null) {
						if (IOS_SAY_HELLO == null)
							IOS_SAY_HELLO = SnApp.getAppContext().getResources().getString(R.string.ios_say_hello_to_new_friend);
						if (IOS_SAY_HELLO != null) {
							if (xmppMsgBody.contains(IOS_SAY_HELLO))
								xmppMsgBody = null;
						}
					}

					if (xmppMsgBody != null) {
						xmppMsgBody = htmlOrText(xmppMsgBody);
					}

					if (xmppMsgBody != null) {
						MessageData md = null;
						if (isGroupMessage) {
							// The outgoing copy built here is kept only when the sender is this
							// account; for anyone else the incoming row built below replaces it.
							if (!fromMobile) {
								if (shareFile) {
									md = MessageData.fromXmppMessage(MessageData.Direction.OUTGOING, roomRightJid,
											mMyselfJid, xmppMsgBody, xmppMsgId, null);
									md.setMessageBody(xmppMsgBody);
									md.setIsNotify(false).setRoomSenderJid(mMyselfJid)
											.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
								} else {
									md = MessageData.fromXmppMessage(MessageData.Direction.OUTGOING, roomRightJid,
											mMyselfJid, xmppMsgBody, xmppMsgId, null);
									md.setIsNotify(false).setRoomSenderJid(mMyselfJid)
											.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
									md.setRoomSenderName(UserUtils.currentUserName());

									// Content types other than those listed get their body
									// replaced by the type description and stop counting as
									// attachments.
									switch (md.getContentTypeClass()) {
									case TEXT:
									case IMAGE:
									case FILE:
									case VCARD:
									case LOCATION:
									case MUC_NOTICE:
										// do nothing
										break;
									default:
										md.setMessageBody(md.getContentTypeClassDescription());
										md.setIsAttachment(false);
										md.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
										break;
									}
								}

								// msgType is 1 for any status containing "burn", 2 when an app key
								// is present, and 0 otherwise. The first burn message also sets a
								// one-time session flag.
								if (ampStatus != null && ampStatus.contains("burn")) {
									md.setMsgType(1);
									if (!SessionTools.getFirstBarMsgFlag()) {
										SessionTools.setFirstBarMsgFlag();
									}
								} else if (hasAmpStatus) {
									md.setMsgType(2);
								} else {
									md.setMsgType(0);
								}
							}

							// Another member's message is stored as incoming under the room, with
							// the remark or nickname as the sender name.
							if (!isMyself) {
								md = MessageData.fromXmppMessage(MessageData.Direction.INCOMING, roomRightJid,
										rightJid, xmppMsgBody, xmppMsgId, null);
								if (!TextUtils.isEmpty(friendName)) {
									md.setRoomSenderName(friendName);
								}
								if (shareFile) {
									md.setMessageBody(xmppMsgBody);
								}
							} else {
								LogX.d(TAG, "IMessageReceiver---> isMyself:" + isMyself);
								// When this account's own group message is a notify item, a new
								// outgoing row replaces any copy built above. An own message from
								// a mobile client without notify leaves md null and gets only a
								// read receipt.
								if (isNotify) {
									LogX.d(TAG, "IMessageReceiver---> message:" + xmppMsgBody);
									md = new MessageData(MessageData.Direction.OUTGOING, roomRightJid, rightJid,
											xmppMsgBody, isNotify, null);
									if (!TextUtils.isEmpty(contact)) {
										md.setContact(contact);
									}
									md.setRoomSenderName(UserUtils.currentUserName());
									md.setXmppMsgId(xmppMsgId);
								}
							}
						} else {
							// A direct message from this account sent on a non-mobile client is
							// stored as outgoing to the receiver. The same account's message from
							// a mobile client is discarded below, and everyone else's becomes an
							// incoming row.
							if (!fromMobile && isMyself) {
								if (cloudFile) {
									md = MessageData.fromXmppMessage(MessageData.Direction.OUTGOING,
											FriendUtils.rightJid(receiver), xmppMsgBody, xmppMsgId, null);
									md.setMessageBody(xmppMsgBody);
									md.setIsNotify(false).setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
								} else {
									md = MessageData.fromXmppMessage(MessageData.Direction.OUTGOING,
											FriendUtils.rightJid(receiver), xmppMsgBody, xmppMsgId, null);
									md.setIsNotify(false).setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);

									switch (md.getContentTypeClass()) {
									case TEXT:
									case IMAGE:
									case FILE:
									case VCARD:
									case LOCATION:
										// do nothing
										break;
									default:
										md.setMessageBody(md.getContentTypeClassDescription());
										md.setIsAttachment(false);
										md.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
										break;
									}
								}
								if (!TextUtils.isEmpty(xmppMsgId)) {
									md.setXmppMsgId(xmppMsgId);
								}
							} else {
								if (isMyself && fromMobile) {
									// Leaves without storing anything and without sending a read
									// receipt.
									return;
								}
								md = MessageData.fromXmppMessage(MessageData.Direction.INCOMING, rightJid,
										xmppMsgBody, xmppMsgId, friendName);
								if (cloudFile) {
									md.setMessageBody(xmppMsgBody);
								}
							}

							if (ampStatus != null && ampStatus.contains("burn")) {
								md.setMsgType(1);
								if (!SessionTools.getFirstBarMsgFlag()) {
									SessionTools.setFirstBarMsgFlag();
								}
							} else if (hasAmpStatus) {
								md.setMsgType(2);
							} else {
								md.setMsgType(0);
							}
						}

						// An auto-reply is kept only when auto-reply is on for its session; a
						// dropped one still gets a read receipt below.
						if (md != null && isAutoReply && (SessionTools.getAutoReplyByKey(md.getSessionID()) == false)) {
							md = null;// 不保存和解析自动回复信息
						}

						if (md != null) {
							md.setIsNotify(isNotify);
							if (isAutoReply)
								md.setIsAutoReply();

							// A positive delay replaces the row timestamp; split pictures carry
							// delay plus their position, so they stay in order.
							if (delay > 0) {
								md.setTimestamp(delay);
							}
							// Own messages are marked read so they never add to unread counts.
							if (isMyself) {
								md.setRead();
							}
						}
						if (md == null) {
							if (!TextUtils.isEmpty(xmppMsgId)) {
								if (LogX.isLoggable())
									LogX.d("tell server messages Received");
								tellServerMessagesReadNow(messageDatas);
							}
						} else if ((md.getUser() != null) && TextUtils.isEmpty(md.getRoomSenderJid())
								&& md.getUser().startsWith("of")) {
							// invalid offline message
						} else {
							// File-receive bodies are always flagged as notify items unless the
							// row is a system message.
							if ((!md.isSystemMessage()) && (md.getMessageBody().startsWith("<![CDATA[<fileReceive>"))) {
								md.setIsNotify(true);
							}

							boolean create = false;
							int contentLen = md.getMessageBody().length();

							// An empty body is not created, so create stays false and no
							// notification follows, but the push entry below is still recorded.
							if (contentLen != 0) {
								create = MessageData.create(md);
								LogX.d(TAG, "create message with body---" + contentLen);
							} else {
								LogX.w(TAG, "create message with body---" + contentLen);
							}

							if (TextUtils.isEmpty(md.getContact()) || md.getContact().startsWith("sn")) {
								if (md.isGroupChat()) {
									FriendUtils.checkRoomJid(md.getUser());
								}
								PushMessage pushMessage = new PushMessage(md.getSessionID(), md.getId(), md.getUser());
								mRecievedMessageList.add(pushMessage);
							}

							// Records the first incoming message after leaving the session, only
							// while that session's stored timestamp is still 0.
							if (create) {
								if ((!md.isSystemMessage()) && (md.getDirection() == MessageData.Direction.INCOMING)) {
									if (SessionTools.getSessionQuitLastMessageTimestamp(md.getSessionID()) == 0) {
										SessionTools.setSessionQuitLastMessageTimestamp(md.getSessionID(),
												md.getTimestamp());
									}
								}
							}
							boolean isAtMeFlag = false;
							if (isGroupMessage) { // 群聊消息管理。
								List<String> atKeys = null;
								try {
									atKeys = Utils.getFromString(xmppMsgBody);
								} catch (Exception e) {
									LogX.e(TAG, "", e);
								}
								// A message counts as @me when it contains the all-members tag, or
								// when its parsed mention keys include this account's node. If
								// mention parsing throws, only the all-members tag can set the
								// flag.
								if (xmppMsgBody.contains("@all|全体成员") || (atKeys != null && !atKeys.isEmpty())) {
									if (xmppMsgBody.contains("@all|全体成员")) {
										isAtMeFlag = true;
									}
								}

								if (!isAtMeFlag && atKeys != null && !atKeys.isEmpty()
										&& atKeys.contains("" + StringUtils.parseName(mMyselfJid))) {
									isAtMeFlag = true;
								}

								// Saves "name:text" as the session's @me content and broadcasts if
								// a session screen is open. A session already in the top-most list
								// clears the flag, so that mention alone forces no notification.
								if (isAtMeFlag) {
									// 保存所有@me和消息内容。
									String msgBody = md.getMessageBody();
									if (msgBody != null) {
										msgBody = htmlOrText(msgBody);
									}
									String body = friendName + ":" + msgBody;
									AtMeInfo.setTopSessionAtContent(md.getSessionID(), md.getId(), body);
									if (SessionActivity.getActivateActivity() != null) {
										Intent intent = new Intent();
										intent.setAction("com.mivaro.saas.snmessenger.intent.action.AT_ME_INFO");
										SnApp.getAppContext().sendBroadcast(intent);
									}
									if (setTop(md.getSessionID())) {
										isAtMeFlag = false;
									} else {
										if (SessionActivity.getActivateActivity() == null) {
											isAtMeFlag = true;
											AtMeInfo.setTopMost(md.getSessionID());
										}
									}
								}

							}

							// Only newly created rows from others notify. With the screen
							// unlocked, nothing is shown while the session list is open or the
							// open chat is this room or sender. With the keyguard on, the
							// notification always goes ahead.
							if (create) {
								if (LogX.isLoggable())
									LogX.d("-------------->", "刷新消息列表页面");
								boolean keyguardOn = NotifyTaskbarIcon.isKeyguardOn();
								if (!isMyself) {
									if (!keyguardOn) {
										if (SessionListActivity.getActivateActivity() != null) {
											return;
										} else { // check if the SessionActivity
													// is foreground
											final SessionActivity ca = SessionActivity.getActivateActivity();
											if (ca != null && TextUtils.equals(ca.getFriendJid(), isGroupMessage ? roomRightJid
													: rightJid)) {
												// 在会话
												// 来自会话的人或群
												return;
											}
										}
									}

									if (isGroupMessage) {
										String contactName = md.getContact();

										// A group notifies for an @me, or when the room's notify
										// switch is on and the message has a contact name. The
										// post waits 700 ms on the main looper.
										if (isAtMeFlag
												|| (getGroupNotifyStatus(roomRightJid) && (!TextUtils
														.isEmpty(contactName)))) {
											final MessageData tempMd = md;
											final boolean atMeFlag = isAtMeFlag;
											Handler h = new Handler(SnApp.getAppContext().getMainLooper());
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													putNewMessageNotification(tempMd, atMeFlag);
												}
											}, 700);

										}
									} else {
										// 好友消息，判断消息通知状态
										if (isAtMeFlag || getGroupNotifyStatus(rightJid)) {
											final MessageData tempMd = md;
											final boolean atMeFlag = isAtMeFlag;
											Handler h = new Handler(SnApp.getAppContext().getMainLooper());
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													putNewMessageNotification(tempMd, atMeFlag);
												}
											}, 700);
										}
									}
								}
							}
						}
					} else if (xmppMsgBody == null && !TextUtils.isEmpty(xmppMsgId)) {
						if (LogX.isLoggable())
							LogX.d("tell server messages Received");
						tellServerMessagesReadNow(messageDatas);
					}
				}
			} else if (xmppMessage.isServerRead()) {
				tellServerMessagesReadNow(messageDatas);
			}
		}
	}

	/**
	 * Locked on the class so concurrent posts build one notification at a time. Only sessions with
	 * unread messages and notify enabled are counted, and with none it returns. The text depends
	 * on the counts: 1 message shows the contact and a preview, 3 unread in 1 session show the
	 * contact and 3, and 2+3 unread across 2 sessions show 2 and 5.
	 */
	static synchronized void putNewMessageNotification(MessageData message, boolean isAtMeFlag) {
		List<MessageData> sessionList = MessageData.getSessionList();

		if (sessionList == null || sessionList.isEmpty()) {
			return;
		}

		int msgCount = 0;
		int sessionCount = 0;
		for (MessageData md : sessionList) {
			int unreadCount = md.getServerUnreadCountOfTheSession();
			if ((unreadCount > 0) && (NewMsgNotifyManager.isNewMsgNotify(md.getUser()))) {
				sessionCount++;
				msgCount += unreadCount;
			}
		}
		if (msgCount == 0) {
			return;
		}
		// Removes the taskbar icon before the new notification is posted.
		NotifyTaskbarIcon.deleteIcon();

		if (null == mEmptyActivity) {
			mEmptyActivity = new SNBaseActivity();
			mExpressionSwitch = new ExpressionSwitch();

		}
		StringBuilder builder = new StringBuilder();

		NotificationManager mgr = (NotificationManager) SnApp.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(SnApp.getApplication(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		OperationUser operationUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
		String myJid = operationUser.getCurrentUserJID();
		String user = message.getUser();
		if (1 == msgCount) {
			if (message.isMsgOfBAR()) {
				builder.append(SnApp.getAppContext().getResources().getString(R.string.one_msg_notify));

			} else {
				if (isAtMeFlag) {
					builder.append("[有人@我]" + message.getContact());
				}else
				builder.append(message.getContact());
				if (MessageData.ContentTypeClass.TEXT == message.getContentTypeClass()
						&& !message.isFileReceiveNotify()) {
					builder.append(JOIN_STRING);
					String content = html2Text(message.getMessageBody(), true);
					AtSpannableString s = new AtSpannableString(mEmptyActivity, content);
					SpannableString strAt = s.getAtStringSpan();
					// If the mention-styled text is longer than 35 characters, 35 characters of
					// the plain content plus "…" are appended. The whole "contact: text" string is
					// then re-styled and its expressions converted; shorter text is appended as
					// styled.
					if (!TextUtils.isEmpty(strAt) && strAt.length() > 35) {
						StringBuilder strBuilder = builder.append(content.substring(0, 35) + "…");
						AtSpannableString strAtSpend35Spannable = new AtSpannableString(mEmptyActivity,
								strBuilder.toString());
						builder = new StringBuilder(
								mExpressionSwitch.replace2chinese(strAtSpend35Spannable.getAtStringSpan()));
					} else {

						builder.append(mExpressionSwitch.replace2chinese(strAt));
					}
				} else {
					builder.append(JOIN_STRING + message.getContentTypeClassDescription());
				}
			}
			// 收到消息，点击直接进入对话页面
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", message.getSessionID());
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", message.getContact());
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", message.getUser());

		} else if (1 == sessionCount) {
			if (message.isMsgOfBAR()) {
				builder.append(SnApp.getAppContext().getResources().getString(R.string.more_msg_notify));

			} else {
				builder.append(SnApp.getAppContext().getResources()
						.getString(R.string.notify_new_msg1, message.getContact(), msgCount));
				AtSpannableString s = new AtSpannableString(mEmptyActivity, builder.toString());
				SpannableString strAt = s.getAtStringSpan();
				if(isAtMeFlag){
					builder =new StringBuilder("[有人@我]"+mExpressionSwitch.replace2chinese(strAt));
				}
			}
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", message.getSessionID());
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", message.getContact());
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", message.getUser());
		} else {
			if (message.isMsgOfBAR()) {
				builder.append(SnApp.getAppContext().getResources().getString(R.string.more_msg_notify));

			} else {
				builder = builder.append(SnApp.getAppContext().getResources()
						.getString(R.string.notify_new_msg2, sessionCount, msgCount));
				if(isAtMeFlag){
					builder =new StringBuilder("[有人@我]").append(builder);
				}
			}
			// With several sessions the tap opens the home screen with session id "0" instead of a
			// specific chat.
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", "0");
		}
		PendingIntent notifyIntent = PendingIntent.getActivity(SnApp.getApplication(), 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		final Notification notification = new Notification(R.drawable.ic_notification, builder,
				System.currentTimeMillis());
		// Silent by default; sound and vibration defaults apply only when ifNeedRing allows.
		notification.defaults = 0;
		if (ifNeedRing()) {
			notification.defaults = NotifySettings.getNotificationDefaults();
		}

		// Blue LED, on for 1 ms and off for 0 ms, and the notification cancels itself when tapped.
		notification.ledARGB = 0xff0000ff;
		notification.ledOffMS = 0;
		notification.ledOnMS = 1;
		notification.flags += Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(SnApp.getApplication(), SnApp.getAppContext().getResources()
				.getString(R.string.app_name), builder, notifyIntent);
		mgr.notify(NOTIFY_ID_NEW_MSG, notification);
	}

	/**
	 * Linear scan of AtMeInfo's top-most list; TextUtils.equals also matches a null session id
	 * against a null entry.
	 */
	public static boolean setTop(String sessionID) {

		List<String> topMostSessions = AtMeInfo.getTopMostSessions();

		final int size = topMostSessions.size();
		for (int i = 0; i < size; i++) {

			if (TextUtils.equals(sessionID, topMostSessions.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the spanned's string form is used, so its spans are dropped before the cached
	 * conversion without body trimming.
	 */
	public static String spanned2String(Spanned sp) {
		return html2Text(sp.toString(), false);
	}

	/**
	 * Group messages get no arrival receipt here; a direct message gets an "arrive" status for its
	 * single packet id.
	 */
	private void tellServerMessagesArriveNow(MessageDatas messageDatas) {
		String roomJid = messageDatas.getRoomJid();
		boolean isGroupChat = !TextUtils.isEmpty(roomJid);
		String packetId = messageDatas.getPacketID();
		if (!isGroupChat) {// not groupchat msg
			ArrayList<String> list = new ArrayList<String>();
			list.add(packetId);
			SendReceiptThread.tellServerMessagesAmpStatus(messageDatas.getJid(), list, "arrive");
		}
	}

	/**
	 * Group messages get a group received receipt naming the room, sender, packet id and this
	 * user's name; direct messages get a "read" status.
	 */
	private void tellServerMessagesReadNow(MessageDatas messageDatas) {
		String roomJid = messageDatas.getRoomJid();
		boolean isGroupChat = !TextUtils.isEmpty(roomJid);
		String packetId = messageDatas.getPacketID();
		if (isGroupChat) {// is groupchat msg
			SendReceiptThread.tellServerGroupMessagesReceivedNOW(roomJid, messageDatas.getJid(), packetId,
					UserUtils.currentUserName(), null);
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(packetId);
			SendReceiptThread.tellServerMessagesAmpStatus(messageDatas.getJid(), list, "read");
		}
	}

	@Override
	public void run() {
		// Runs at background priority so queue processing yields to the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		while (true) {
			int queueSize = 0;
			MessageDatas messageDatas = null;
			// Locks the same queue object that producers use, so size and poll see one consistent
			// state.
			synchronized (IMessageReceiver.mMessageQueue) {
				queueSize = IMessageReceiver.mMessageQueue.size();
				if (queueSize > 0) {
					messageDatas = IMessageReceiver.mMessageQueue.poll();
				}
			}
			// Does not wait for new items; the first empty poll ends the thread.
			if (messageDatas == null) {
				break;
			}

			LogX.d(TAG, "in thread, queue size is: " + queueSize + " message is : " + messageDatas.getMessage());

			processingData(messageDatas);
		}

		// Resets the shared flag once the queue has been found empty.
		IMessageReceiver.sMessageProcessingThread = false;
	}
}

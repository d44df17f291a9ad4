/*
 * Background thread that turns a batch of public-account messages, keyed by packet ID with JSON
 * content values, into stored MessageData rows and status-bar notifications. run parses each entry
 * with PaUtils.getPubSummary and turns its summary into plain text with
 * MessageProcessingThread.html2Text. It then builds incoming account data and saves it with
 * MessageData.create. Only entries that create returns true for can notify. When the keyguard is
 * off, showing SessionListActivity, or a SessionActivity whose friend JID matches, suppresses the
 * notification. putNewMessageNotification always posts under one fixed ID, so each notice replaces
 * the last.
 */
package com.mivaro.snmessenger.receiver.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionListActivity;
import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;
import com.mivaro.snmessenger.setting.notifysetting.NotifyTaskbarIcon;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 公众号消息处理线程
 * <p>
 * 步骤：
 * <p>
 * 1、在后台线程中逐条处理HashMap<message_packageID,content_json>中的消息；
 * 2、解析消息内容并存入数据库；
 * 3、通过Notification通知用户，显示Notification
 *
 * @see # MessageProcessingThread
 */

public class PublicAccountMsgProcessingThread extends Thread {

    /**
     * Separator between the contact name and the title in the notification text.
     */
    private static final String JOIN_STRING = ": ";

    /**
     * Packet ID to JSON content, held as passed; null or empty makes run return at once.
     */
    private HashMap<String, String> items;

    /**
     * Read from OperationUser when the thread is constructed, so both reflect the user current at
     * that moment, not when run executes.
     */
    final int uid;
    final String myselfJid;

    //通知ID
    public static final int NOTIFY_ID_NEW_MSG = 2147343326;

    /**
     * Of the parameters, only items is kept.
     */
    public PublicAccountMsgProcessingThread(String jid, String toJid, String packetId, HashMap<String, String> items) {
        uid = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        myselfJid = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();

        this.items = items;
    }


    /**
     * Broadcasts a receive-message intent carrying three packet IDs mapped to the same JID string
     * as the message map.
     */
    public static void broadcastTestMessage() {
        Intent i = new Intent();
        i.setAction("com.mivaro.saas.IM.intent.PA_RECEIVE_MESSAGE");
        HashMap<String, String> items = new HashMap<String, String>();
        items.put("15027", "pa00001@im.example");
        items.put("15035", "pa00001@im.example");
        items.put("15039", "pa00001@im.example");
        i.putExtra("com.mivaro.saas.extra.JID", "pa00001@im.example");
        i.putExtra("toJID", "user00001@im.example");
        i.putExtra("message", items);

        SnApp.getAppContext().sendBroadcast(i);
    }

    @Override
    public void run() {
        // 以后台优先级运行
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Checked after the priority change, so even an empty batch lowers this thread's priority
        // first.
        if (items == null || items.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, String>> It = items.entrySet().iterator();
        while (It.hasNext()) {

            Map.Entry<String, String> second = It.next();
            String packageID = second.getKey();
            String content_json = second.getValue();

            // Entries are visited in HashMap order, which is unspecified; an entry that cannot be
            // parsed into an entity is skipped.
            PaMsgEntity entity = PaUtils.getPubSummary(content_json, packageID);

            if (entity == null) {
                continue;
            }

            String content = entity.getSummary();

            if (!TextUtils.isEmpty(content)) {
                //解析HTML
                if (!TextUtils.isEmpty(content) && !(content.contains("<html") || content.contains("<HTML") || content.contains("<Html") || content.contains("<![CDATA["))) {
                    content = "<html><body>" + content + "</body></html>";
                }
                entity.setSummary(MessageProcessingThread.html2Text(content, false));
            }

            // The raw JSON is handed over along with the entity, marked as incoming.
            MessageData data = entity.makeAccountData(MessageData.Direction.INCOMING, content_json);

            // 保存消息并发送通知
            boolean add = MessageData.create(data);

            // A false result from create means nothing new was stored, so no notification is
            // posted.
            if (add) {
                if (LogX.isLoggable()) {
                    LogX.d("-------------->", "刷新消息列表页面");
                }
                // 锁屏时直接显示通知，否则先检查当前显示的页面
                if (!NotifyTaskbarIcon.isKeyguardOn()) {
                    // 会话列表Activity当前是否显示，
                    if (SessionListActivity.getActivateActivity() != null) {
                        // continue skips the notification for this entry only; the remaining
                        // entries are still saved.
                        continue;
                    }
                    // 当前会话Activity当前是否显示，若显示且聊天的人是消息的发送者则不显示消息通知
                    SessionActivity activity = SessionActivity.getActivateActivity();
                    if (activity != null && TextUtils.equals(activity.getFriendJid(), content_json)) {
                        continue;
                    }
                }
                // Reached when the screen is locked, or when neither active page suppressed the
                // notice.
                putNewMessageNotification(data, entity);
            }
        }
    }


    private static void putNewMessageNotification(MessageData data, PaMsgEntity entity) {
        // The existing taskbar icon is removed before the new notification is built.
        NotifyTaskbarIcon.deleteIcon();
        // 当有新消息到来时，在手机的状态栏显示，点击状态栏图标，进入新消息对话框；

        Intent i = new Intent(SnApp.getApplication(), HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String contact = data.getContact();
        String notification_content = contact + JOIN_STRING;
        String content = entity.getTitle();
        // Titles over 35 characters are cut to the first 35 plus an ellipsis: a 40-character title
        // shows 35 characters and "…". A null title is appended as the text "null".
        if (!TextUtils.isEmpty(content) && content.length() > 35) {
            content = content.substring(0, 35) + "…";
            notification_content += content;
        } else {
            notification_content += content;
        }
        // HomeActivity receives the session ID, name and JID needed to open the conversation.
        i.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", data.getSessionID());
        i.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", data.getContact());
        i.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", data.getUser());

        NotificationManager nm = (NotificationManager) SnApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so tapping
        // opens the latest message's session extras.
        PendingIntent pIntent = PendingIntent.getActivity(SnApp.getApplication(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification n = new Notification(R.drawable.ic_notification, notification_content, System.currentTimeMillis());
        // Silent by default; sound and vibration defaults are applied only when ifNeedRing returns
        // true.
        n.defaults = 0;

        if (MessageProcessingThread.ifNeedRing()) {
            n.defaults = NotifySettings.getNotificationDefaults();
        }


        //设置指示灯样式
        n.ledARGB = Color.BLUE;
        n.ledOffMS = 0;//黑色亮灯闪烁的时间
        n.ledOnMS = 1;//闪烁一次灯光亮的时间
        // Adds the auto-cancel and show-lights bits, so a tap dismisses the notice and the blue
        // LED setting is used.
        n.flags += Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;


        n.setLatestEventInfo(SnApp.getApplication(),  SnApp.getAppContext().getResources().getString(R.string.app_name),notification_content, pIntent);

        // The fixed ID makes each new message replace the previous notification rather than stack.
        nm.notify(NOTIFY_ID_NEW_MSG, n);
    }
}

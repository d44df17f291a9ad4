/*
 * Builds the list row for an outgoing text message, which may also be a system notice. For a group
 * chat the sender comes from the member cache, or else from a member lookup whose result is then
 * cached. A system message hides the avatar, bubble and status and shows a notice line, with a
 * re-invite button for one failure text. An ordinary message has its body passed through HTML/text
 * handling, @-mention spans and the expression switch before display. The expression switch is
 * created lazily and kept for the provider's lifetime, and the adapter draws time, photo and
 * status.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.ExpressionSwitchMiddle;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.ContentDoubleClick;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.ReinvitedListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.LogX;

public class OutTextViewProvider implements IViewProvider {
    private final String tag = "OutTextViewProvider";
    /**
     * Created on the first bind with that call's activity and then reused for every later row,
     * including rows bound for another activity instance.
     */
    private ExpressionSwitchMiddle mExpressionSwitch = null;

    @Override
    public View getItemView(SessionActivity f, MultiAdapter adapter, View convertView, LayoutInflater inflater,
                            int position,MessageData mMessage) {
        SessionViewHolder vh;
        String userName = mMessage.getUser();

        String senderName = "";
        String photoPath = "";
        if (mMessage.isGroupChat()) {
            userName = mMessage.getRoomSenderJid();
            SessionTools.CacheMemberInfo cache = adapter.mCacheMemberInfo.get(userName);
            if (cache != null) {
                senderName = cache.senderName;
                photoPath = cache.memberPhotoPath;
            } else {
                MeetingMembersEntity roomSender = adapter.getNameOfGroupMember(mMessage);
                if (roomSender != null) {
                    senderName = roomSender.getName();
                    photoPath = roomSender.getLocalPhotoPath();
                    adapter.mCacheMemberInfo.put(userName, new SessionTools.CacheMemberInfo(senderName, photoPath));
                } else {
                    senderName = mMessage.getRoomSenderName();
                }
            }
        }

        if (convertView == null) {
            vh = new SessionViewHolder();
            convertView = inflater.inflate(R.layout.chat_list_right_item_text, null);
            vh.mFailSend = (ImageView) convertView.findViewById(R.id.send_fail);
            vh.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            vh.tvSendSystemMsg = (TextView) convertView
                    .findViewById(R.id.tv_systemmsg);
            vh.reInvitedButton = (Button) convertView
                    .findViewById(R.id.reinvited_button);
            vh.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
            vh.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            vh.progress2 = (ProgressBar) convertView
                    .findViewById(R.id.sending_progressbar);
            // The sending progress bar is made visible once, when the row is inflated; binds of a
            // recycled row do not touch it in this method.
            vh.progress2.setVisibility(View.VISIBLE);
            vh.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
            convertView.setTag(vh);
        } else {
            vh = (SessionViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled row's header opens the sender of the message it now
        // shows.
        vh.headIcon.setOnClickListener(new IconListener(!mMessage.isOutgoingMessage(), userName, photoPath, f));
        adapter.setmMapViewHolder2MsgId(vh, mMessage);
        adapter.viewShowTime(position,mMessage,vh);

        if (mExpressionSwitch == null) {
            mExpressionSwitch = new ExpressionSwitchMiddle(f);
        }
        // System rows and chat rows share one layout, so each branch shows again the views the
        // other branch hides. Without that, a recycled row would keep the previous message's mix
        // of visible views.
        if (mMessage.isSystemMessage()) {
            String content = mMessage.getMessageBody();
            vh.mFailSend.setVisibility(View.GONE);
            vh.headIcon.setVisibility(View.GONE);
            vh.tvContent.setVisibility(View.GONE);
            vh.ampStatus.setVisibility(View.GONE);
            if (LogX.isLoggable()) {
                LogX.d(tag, "SessionAdapter---> system message--->Content:"
                        + content);
            }

            // An empty notice hides the notice text, button and time. It also sets the message's
            // own timestamp to 0, which changes the model object and not just the view.
            if (TextUtils.isEmpty(content)) {
                vh.tvSendSystemMsg.setVisibility(View.GONE);
                vh.reInvitedButton.setVisibility(View.GONE);
                vh.tvSendSystemMsg.setText(null);
                vh.tvSendTime.setVisibility(View.GONE);
                mMessage.setTimestamp(0);// 为了不显示时间
            } else {
                if (mMessage.isFileReceiveNotify()) {// 文件接收提醒
                    vh.tvSendSystemMsg.setText(mMessage
                            .getContentTypeClassDescription());
                } else {
                    vh.tvSendSystemMsg.setText(Html.fromHtml(content));
                }
                // The check is a plain substring match on the raw body before HTML parsing; the
                // re-invite click listener is attached whether the button is shown or hidden.
                if (content.contains("加入讨论组失败")) {// 显示重新邀请按钮
                    vh.reInvitedButton.setVisibility(View.VISIBLE);
                } else {
                    vh.reInvitedButton.setVisibility(View.GONE);
                }
                vh.reInvitedButton.setOnClickListener(new ReinvitedListener(
                        mMessage, f));
                vh.tvSendSystemMsg.setVisibility(View.VISIBLE);
            }
        } else {
            vh.tvSendSystemMsg.setVisibility(View.GONE);
            vh.reInvitedButton.setVisibility(View.GONE);
            vh.mFailSend.setVisibility(View.VISIBLE);
            vh.headIcon.setVisibility(View.VISIBLE);
            vh.tvContent.setVisibility(View.VISIBLE);
            String messageBody = mMessage.getMessageBody();
            // A null body skips htmlOrText. The two spaces below are added only to outgoing
            // messages, before the spans are built, so they end up at the end of the shown text.
            if (messageBody != null) {
                messageBody = MessageProcessingThread.htmlOrText(messageBody);
            }
            if (mMessage.isOutgoingMessage()) {
                messageBody = messageBody + "  ";
            }
            // The body goes through three steps in order: AtSpannableString builds the @-mention
            // span, the expression switch's replace runs on that span, and the result is shown.
            // LinkMovementMethod lets clickable spans in it respond to taps.
            AtSpannableString atstring = new AtSpannableString(f, messageBody);
            SpannableString spannableString = atstring.getAtStringSpan();
            CharSequence span = mExpressionSwitch.replace(
                    spannableString);
            vh.tvContent.setText(span);
            vh.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            vh.tvContent.setOnTouchListener(new ContentDoubleClick(
                    mMessage, f));
            // Messages for which isMsgOfBAR is true get the red send bubble and all others the
            // normal one. The background is reset on every bind, so a recycled row never keeps the
            // previous choice.
            if (mMessage.isMsgOfBAR()) {
                vh.tvContent
                        .setBackgroundResource(R.drawable.snim_dialogue_send_red);
            } else {
                vh.tvContent
                        .setBackgroundResource(R.drawable.snim_dialogue_send);
            }
        }
        // The long-click listener is attached in both branches, even when the content view is
        // hidden for a system message.
        vh.tvContent.setOnLongClickListener(new TvContentListener(mMessage,
                f));
        // 系统消息不显示发送状态
        if (mMessage.isSystemMessage()) {
            vh.mFailSend.setVisibility(View.GONE);
        }

        // Called last, so any visibility or image it sets on the holder's views overrides the
        // settings made above.
        adapter.viewMyPhotoAndStatus(mMessage, vh,f);

        return convertView;
    }
}

/*
 * Builds or recycles the chat-list row for an incoming automatic-reply text message. It resolves
 * the sender name and photo path like the other incoming rows, then binds the avatar and a control
 * for stopping auto replies. It renders the body in three steps: HTML or text is extracted,
 * @-mentions pass through AtSpannableString, and the resulting string goes through the expression
 * switcher. The switcher is created on the first bind and reused afterwards. For one special
 * contact, a field of the message is compared with three fixed values to attach a click listener.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.ExpressionSwitchMiddle;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.ContentDoubleClick;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.NoAutoReplyListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;

// 接收到来自PC, 手机适配时的自动回复消息
public class ComingTextPcAutoReplayViewProvider implements IViewProvider {
  /**
   * Created lazily from the first SessionActivity passed in and then kept for this provider's
   * lifetime, so later binds reuse that same instance.
   */
  private ExpressionSwitchMiddle mExpressionSwitch = null;

  @Override
  public View getItemView(SessionActivity sessionActivity, MultiAdapter multiAdapter, View view,
      LayoutInflater mInflater, int position, MessageData messageData) {

    String remoteJid = messageData.getUser();
    String senderName = "";
    String senderJid = "";
    if (messageData.isGroupChat()) {
      remoteJid = messageData.getRoomSenderJid();
      // A cached entry without a photo path is looked up again; only a found member entity
      // refreshes the cache.
      SessionTools.CacheMemberInfo memberInfo = multiAdapter.mCacheMemberInfo.get(remoteJid);
      if (memberInfo == null || TextUtils.isEmpty(memberInfo.memberPhotoPath)) {
        MeetingMembersEntity membersEntity = multiAdapter.getNameOfGroupMember(messageData);
        if (membersEntity != null) {
          senderName = membersEntity.getName();
          senderJid = membersEntity.getLocalPhotoPath();
          multiAdapter.mCacheMemberInfo.put(remoteJid, new SessionTools.CacheMemberInfo(senderName, senderJid));
        } else {
          senderJid = "";
          senderName = messageData.getRoomSenderName();
        }
      } else {
        senderName = memberInfo.senderName;
        senderJid = memberInfo.memberPhotoPath;
      }
    }

    SessionViewHolder holder;
    // On a fresh inflate the holder caches the avatar, the stop-auto-reply control, the content
    // and the name views, and the holder is kept as the row's tag.
    if (view == null) {
      holder = new SessionViewHolder();
      view = mInflater.inflate(R.layout.chat_list_left_item_auto_reply, null);
      holder.tvSendTime = view.findViewById(R.id.tv_sendtime);
      holder.headIcon = view.findViewById(R.id.user_header);
      holder.noAutoReply = view.findViewById(R.id.no_auto_reply); //不再自动回复
      holder.tvContent = view.findViewById(R.id.tv_chatcontent);
      holder.nameOfGroupMember = view.findViewById(R.id.name);
      view.setTag(holder);
    } else {
      holder = (SessionViewHolder) view.getTag();
    }

    holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), remoteJid, senderJid, sessionActivity)); // 跳转到查看个人信息
    // The listener receives both the control and the message, and it is rebound each time so a
    // recycled row acts on the current message.
    holder.noAutoReply.setOnClickListener(new NoAutoReplyListener(holder.noAutoReply, messageData));

    if (messageData.isGroupChat()) {
      holder.headIcon.setOnLongClickListener(new IconLongListener(remoteJid, senderName, messageData.isOutgoingMessage(), sessionActivity)); // 点击头像@
    }
    multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
    multiAdapter.viewShowTime(position, messageData, holder);

    if (mExpressionSwitch == null) {
      mExpressionSwitch = new ExpressionSwitchMiddle(sessionActivity);
    }

    // The body is first reduced by htmlOrText, then processed for mentions; toString keeps only
    // the text, so any spans are dropped before the expression replacement builds what is
    // displayed.
    String parsedHtmltext = MessageProcessingThread.htmlOrText(messageData.getMessageBody());
    AtSpannableString item = new AtSpannableString(sessionActivity, parsedHtmltext);
    String atContent = item.getAtStringSpan().toString();

    holder.tvContent.setText(mExpressionSwitch.replace(atContent));
    holder.tvContent.setOnLongClickListener(new TvContentListener(messageData, sessionActivity));
    // The long-click and touch listeners both receive this message, so each gesture acts on the
    // row's current content.
    holder.tvContent.setOnTouchListener(new ContentDoubleClick(messageData, sessionActivity));
    // The node is parsed from the conversation user, not the room sender, so this check depends on
    // which conversation the message belongs to.
    String imNode = StringUtils.parseName(messageData.getUser());
    if (TextUtils.equals(imNode, SpecialContacts.BEAN_JID_NODE)) {
      // The game result is read from the image-thumbnail-cached field and matched exactly against
      // three fixed strings; any other value, including null, attaches no click listener here.
      String gameResult = messageData.getImageThumbnailCached();
      if (TextUtils.equals("winner", gameResult)) { // 赢了
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        });
      } else if (TextUtils.equals("loser", gameResult)) { // 输了
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        });
      } else if (TextUtils.equals("yearparty", gameResult)) { // 年会
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        });
      }
    }

    // Photo loading uses the resolved member JID and photo path, so group rows show the individual
    // sender's avatar.
    multiAdapter.viewFriendPhoto(messageData, holder, remoteJid, senderJid);
    return view;
  }


}

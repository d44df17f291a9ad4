/*
 * Builds the list row for an outgoing contact-card message. Group sender lookup and view holder
 * reuse follow the same pattern as the other outgoing row providers. A click on the card bubble
 * opens the card's person, and a long click opens the message listener. The card picture comes
 * from one of three sources: a decoded system avatar URI, a decoded image URI held in the
 * attachment file name, or a photo download, with the default portrait shown until that download's
 * callback acts.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.CheckVardListener;
import com.mivaro.snmessenger.session.listener.DownloadPhotoCompleteCallback;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

public class OutVcardViewProvider implements IViewProvider {
    private final String tag = "OutVcardViewProvider";

    @Override
    public View getItemView(SessionActivity f, MultiAdapter adapter, View convertView, LayoutInflater inflater,
                            int position,MessageData mMessage) {
        SessionViewHolder vh = null;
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
            convertView = inflater.inflate(R.layout.chat_list_right_item_vcard, null);
            vh.sendFail = (ImageView) convertView.findViewById(R.id.send_fail_pic);
            vh.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            vh.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
            vh.headIcon.setOnClickListener(new IconListener(!mMessage.isOutgoingMessage(), userName, photoPath, f));
            vh.mLayoutTansVcard = (LinearLayout) convertView.findViewById(R.id.vcard_show);
            vh.progress2 = (ProgressBar) convertView.findViewById(R.id.sending_progressbar);
            vh.progress2.setVisibility(View.VISIBLE);
            vh.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
            convertView.setTag(vh);
        } else {
            vh = (SessionViewHolder) convertView.getTag();
        }
        // The background is reset on every bind: the red bubble when isMsgOfBAR is true and the
        // normal one otherwise, so a recycled row never keeps the previous message's colour.
        if (mMessage.isMsgOfBAR()) {
            vh.mLayoutTansVcard.setBackgroundResource(R.drawable.snim_dialogue_send_red);
        } else {
            vh.mLayoutTansVcard.setBackgroundResource(R.drawable.snim_dialogue_send);
        }
        adapter.setmMapViewHolder2MsgId(vh, mMessage);
        adapter.viewShowTime(position,mMessage,vh);

        // 名片
        vh.sendFail.setVisibility(View.VISIBLE);
        vh.mLayoutTansVcard.setVisibility(View.VISIBLE);
        // The click listener gets the card person's JID, with null as its second argument.
        vh.mLayoutTansVcard.setOnClickListener(new CheckVardListener(mMessage
                .getVCardPersonJID(), null, f));
        vh.mLayoutTansVcard
                .setOnLongClickListener(new TvContentListener(mMessage, f));
        // 获取控件
        CircleView mPicVcard = (CircleView) vh.mLayoutTansVcard
                .findViewById(R.id.vcard_pic);
        // The card's child views are not kept in the holder, so they are found again inside the
        // bubble on each bind.
        TextView mUserNameVcard = (TextView) vh.mLayoutTansVcard
                .findViewById(R.id.vcard_username);
        TextView mNikeNameVcard = (TextView) vh.mLayoutTansVcard
                .findViewById(R.id.vcard_nikename);
        // 设置控件
        String photoUrl = mMessage.getVCardPhotoUrl();
        // A photo URL that is empty or is the literal text "null" counts as missing, and the
        // default portrait is shown with no decode or download.
        if (TextUtils.isEmpty(photoUrl)
                || "null".equals(photoUrl)) {
            mPicVcard.setImageResource(R.drawable.portrait_default);
        } else if (StaticPhotos.isSystemAvatar(photoUrl)) {
            // A system avatar URI is decoded directly, and a failed decode (a null bitmap) falls
            // back to the default portrait.
            Bitmap bitmap = SessionTools.decodeImageUri(photoUrl);
            if (bitmap != null) {
                mPicVcard.setImageDrawable(new BitmapDrawable(SnApp
                        .getAppContext().getResources(), bitmap));
            } else {
                mPicVcard.setImageResource(R.drawable.portrait_default);
            }

        } else {
            // For other photos the attachment file name holds an image URI that is decoded here.
            // When it is empty, the photo is requested with a callback that receives the card
            // picture view. Until that callback acts, or if the call throws, the view shows the
            // default portrait.
            String headIconUrl = mMessage.getAttachmentFileName();
            if (TextUtils.isEmpty(headIconUrl)) {
                mPicVcard.setImageResource(R.drawable.portrait_default);
                try {
                    FriendUtils
                            .syncStrangePhoto(
                                    mMessage.getVCardPhotoUrl(),
                                    new DownloadPhotoCompleteCallback(
                                            mPicVcard, mMessage));
                } catch (Exception e) {
                    // The empty-string prefix makes the logged text "null" when the exception has
                    // no message.
                    LogX.e(tag, "" + e.getMessage());
                }
            } else {
                // The attachment name is decoded as an image URI, and a null bitmap again falls
                // back to the default portrait.
                Bitmap bitmap = SessionTools.decodeImageUri(headIconUrl);
                if (bitmap != null) {
                    mPicVcard.setImageDrawable(new BitmapDrawable(SnApp
                            .getAppContext().getResources(), bitmap));
                } else {
                    mPicVcard.setImageResource(R.drawable.portrait_default);
                }
            }

        }
        // The name view shows the card person's name, and the nickname view shows the card
        // person's ID.
        mUserNameVcard.setText(mMessage.getVCardPersonName());
        mNikeNameVcard.setText(mMessage.getVCardPersonID());

        // Called last, after the card content is filled, so whatever it sets on the shared holder
        // views takes effect over the settings above.
        adapter.viewMyPhotoAndStatus(mMessage, vh,f);

        return convertView;
    }
}

/*
 * Binds NewFrdsEntity items to new_friends_item rows for a ListView, reusing rows through a
 * ViewHolder stored as each view's tag. Each row shows the name, an avatar (the default portrait
 * when the icon is null, the SD card is not mounted, or setting it throws), a content line and an
 * operation label chosen by the entity's status code. Rows with status 3 get a click that sends a
 * NewAddFriendCommand for that row's JID. refresh replaces the contents of the same list object
 * given to the constructor, so the caller's list changes too.
 */
package com.mivaro.snmessenger.contactsnewfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

public class NewFrdsAdapter extends BaseAdapter {
    List<NewFrdsEntity> list = null;
    /**
     * Scratch state overwritten by every getView and getItemViewType call, so it only holds the
     * current row's values during one call.
     */
    private NewFrdsEntity newFrdsEntity;
    private int friendsStatus;
    private final LayoutInflater mInflater;
    private final String tag = "NewFrdsAdapter";
    private ViewHolder viewHolder = null;

    public NewFrdsAdapter(List<NewFrdsEntity> list, Context context) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list is refreshed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        newFrdsEntity = list.get(position);

        // unBottom true maps to type 0 and false to type 1; both types inflate the same layout.
        if(newFrdsEntity.unBottom()){
            return IMsgViewType.IMVT_NOT_BOTTOM;
        }else{
            return IMsgViewType.IMVT_IS_BOTTOM;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        newFrdsEntity = list.get(position);
        friendsStatus = newFrdsEntity.getSubStatus();

        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
            // Clears the previous row's avatar on a recycled view so it is not shown before the
            // new image is set.
            viewHolder.headIcon.setImageDrawable(null);
        }
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.new_friends_item, null);

            viewHolder = new ViewHolder(NewFrdsAdapter.this);

            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.ItemTitle);
            viewHolder.headIcon = (CircleView) convertView
                    .findViewById(R.id.user_header);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.ItemText);
            viewHolder.operation = (TextView) convertView
                    .findViewById(R.id.operation);


            convertView.setTag(viewHolder);
        }

        // Status 2 removes the background and click listener and uses the confirming color;
        // statuses 1 and 3 only set the text and a listener, and other statuses leave the
        // operation view as the recycled row had it.
        if (friendsStatus == 2) {
            viewHolder.operation.setText(R.string.request_sended);
            viewHolder.operation.setBackgroundDrawable(null);
            viewHolder.operation.setOnClickListener(null);
            viewHolder.operation.setTextColor(SnApp.getAppContext().getResources().getColor(R.color.confirming));
        } else if (friendsStatus == 1) {
            viewHolder.operation.setText(R.string.agree_request);
            viewHolder.operation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else if (friendsStatus == 3) {
            viewHolder.operation.setText(R.string.add_friends);
            viewHolder.operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is looked up again at click time, so after a refresh the click
                    // uses whatever item now sits at this position.
                    NewFrdsEntity newFrdsEntity = list.get(position);
                    String jid = newFrdsEntity.getJid();
                    NewAddFriendCommand newAddFriendCommand = new NewAddFriendCommand(jid, newFrdsEntity.getName(), new AddFrdHandler());
                    newAddFriendCommand.execute();
                }
            });
        }
        viewHolder.tvName.setText(newFrdsEntity.getName());
        if (null == newFrdsEntity.getHeadIcon()) {
            viewHolder.headIcon
                    .setImageResource(R.drawable.portrait_default);
        } else {
            try {

                // An unmounted SD card forces the default portrait even when an icon object is
                // present.
                if (!FileUtil.isSDCARDMounted()) {
                    viewHolder.headIcon
                            .setImageResource(R.drawable.portrait_default);

                } else {
                    viewHolder.headIcon.setImageDrawable(newFrdsEntity.getHeadIcon());
                }
            } catch (Exception e) {
                viewHolder.headIcon
                        .setImageResource(R.drawable.portrait_default);

                LogX.e(tag, e.toString());
            }
        }

        // Status 3 shows a fixed phone-contact label instead of the greeting text.
        if (friendsStatus == 3) {
            viewHolder.tvContent.setText(R.string.phone_contact);
        } else {
            viewHolder.tvContent.setText(newFrdsEntity.getHello());
        }
        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return IMsgViewType.TYPE_MAX_COUNT;
    }

    public void refresh(List<NewFrdsEntity> List) {
        // Locks the list object and refills it in place, keeping the reference the ListView reads;
        // passing this adapter's own list empties it, since clear runs before addAll.
        synchronized (list) {
            list.clear();
            list.addAll(List);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only notifies, for entities that were changed in place.
     */
    public void updateItem() {
        this.notifyDataSetChanged();
    }
}

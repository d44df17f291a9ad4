/*
 * Renders a public account's history messages as list rows. It reads from the same List object the
 * activity passes in and later appends to, so new entries appear after notifyDataSetChanged. Each
 * row caches its child views in a ViewHolder on first inflation and rebinds text, cover and click
 * target on every call. Tapping the detail area opens PAMsgDetailActivity with the row's message
 * id plus the account JID and name copied from the hosting activity's intent. The cover is decoded
 * from a local path, and the default portrait is shown whenever the path, storage or decode fails.
 */
package com.mivaro.snmessenger.publicaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.List;

class PAHisMsgAdapter extends BaseAdapter {
    final String tag = "PAHistoryMessageActivity.PAHisMsgAdapter";
    private List<PaMsgEntity> list = null;
    /**
     * Held weakly, and dereferenced with get() both when inflating rows and when handling clicks.
     */
    final WeakReference<Context> mContext;

    PAHisMsgAdapter(List<PaMsgEntity> list, Activity context) {
        super();
        this.list = list;
        mContext = new WeakReference<Context>(context);
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself, not the PaMsgEntity at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared final so the click listener captures the entity of this exact position.
        final PaMsgEntity entity = list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, and the holder is attached through setTag so recycled rows
            // skip the findViewById lookups.
            convertView = View.inflate(mContext.get(), R.layout.chat_list_left_item_pa_msg, null);

            holder.published = (TextView) convertView.findViewById(R.id.tv_sendtime);

            holder.title = (TextView) convertView.findViewById(R.id.pa_msg_title);

            holder.summary = (TextView) convertView.findViewById(R.id.pa_msg_content);

            holder.cover = (ImageView) convertView.findViewById(R.id.pa_msg_image);

            holder.layout = convertView.findViewById(R.id.lay_show_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the click to the entity shown now, also for recycled rows
        holder.layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                String msgId = entity.getMsgId();
                // The context is cast to Activity so the extras it was started with can be
                // forwarded to the detail screen.
                Intent intent = ((Activity) mContext.get()).getIntent();
                String paJID = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID");
                String paName = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_NAME");
                Intent intent1 = new Intent();
                intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID", paJID);
                intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msgId);
                intent1.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_NAME", paName);
                intent1.setClass(mContext.get(), PAMsgDetailActivity.class);
                mContext.get().startActivity(intent1);

            }
        });

        // Local file path of the cover image; null when no cover is stored locally.
        String coverURL = entity.getLocalCover();

        try {
            // 判断图片本地路径是否为空 ，若为空则显示默认图片
            if (coverURL == null) {
                holder.cover.setBackgroundResource(R.drawable.portrait_default);

            } else {
                // Without mounted external storage the default image is shown even when a path is
                // set.
                if (!FileUtil.isSDCARDMounted()) {
                    holder.cover.setBackgroundResource(R.drawable.portrait_default);
                } else {
                    try {

                        // Decoded synchronously inside getView. A null result or any exception
                        // falls back to the default portrait.
                        CacheableBitmapDrawable wrapper = PhotoContainer.decodeImageUri2(coverURL);
                        if (null != wrapper) {
                            // The cover is applied as the view's background rather than its image
                            // content.
                            holder.cover.setBackgroundDrawable(wrapper);
                        } else {
                            holder.cover.setBackgroundResource(
                                    R.drawable.portrait_default);
                        }

                    } catch (Exception e) {
                        holder.cover.setBackgroundResource(R.drawable.portrait_default);
                    }
                }
            }
        } catch (Exception e) {
            holder.cover.setBackgroundResource(R.drawable.portrait_default);
        }
        // Text fields are set on every call, so a recycled row never keeps the previous entity's
        // text.
        holder.published.setText(entity.getPublished());
        holder.title.setText(entity.getTitle());
        holder.summary.setText(entity.getSummary());
        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    class ViewHolder {

        TextView published;

        TextView title;

        TextView summary;

        ImageView cover;

        View layout;
    }

}

/*
 * Supplies topic rows to the list. Each row shows the topic name between # marks and its
 * downloaded picture, or a default icon. bindData replaces the backing list, and for a non-empty
 * list bound with the download flag it hands that list to RequestToicPic.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;

import java.util.List;

class TopicDetailsListAdapter extends BaseAdapter {
    private List<TopicBean> list;
    private RequestToicPic requestTopic;
    final TopicDetailFragment fragment;

    TopicDetailsListAdapter(TopicDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Started at most once per adapter: it is not reset in this class, so later downloading binds
     * create a RequestToicPic but start no new thread.
     */
    private Thread requestPic = null;

    public void bindData(List<TopicBean> allTopics) {
        bindData(allTopics, true);
    }

    public void bindData(List<TopicBean> allTopics, boolean isAdapterToRedowloadPic) {

        // Kept by reference and read directly by getCount, getItem and getView.
        this.list = allTopics;
        if (!allTopics.isEmpty() && isAdapterToRedowloadPic) {

            requestTopic = new RequestToicPic(allTopics, fragment);
            if (requestPic == null) {
                requestPic = new Thread(requestTopic);
                requestPic.start();
            }
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TopicBean topicBean = list.get(position);
        if (convertView == null) {
            // Recycled rows are reused as they are; the image is reset below so a reused row does
            // not keep another topic's picture.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.topics_list_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.topic_text);
        CircleView iv_topic = (CircleView) convertView.findViewById(R.id.topic_pic);
        // A topic named abc is shown as #abc#.
        String topicName = "#" + topicBean.getTopicName() + "#";
        tv.setText(topicName);
        String imgName = topicBean.getTopicLocalPath();
        // With no local path or a failed decode, the row shows the default topic picture.
        iv_topic.setImageResource(R.drawable.head_icon_hot_topic);
        if (imgName != null) {
            Bitmap bm = SessionTools.decodeImageUri(imgName);
            if (bm != null) {
                CacheableBitmapDrawable bd = new CacheableBitmapDrawable(bm);
                iv_topic.setImageDrawable(bd);
            }
        }
        return convertView;
    }
}

/*
 * Downloads the picture of each topic in a list on a background thread and records its local file
 * path in the topic database. For each topic the cloud key is normalized, the cached thumbnail is
 * dropped while the app flags a first topic load, and the photo is fetched; any exception is
 * logged and the loop goes on to the next topic. When the loop ends and the fragment still exists,
 * the first-load flag is cleared and REFRESH_TOPIC_LIST_PIC is posted so the rows are rebound from
 * the database.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.os.Message;
import android.os.Process;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.obj.SnCloudDiskCache2LocalData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils.ImageMessageException;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.springframework.web.client.RestClientException;

class RequestToicPic implements Runnable {
    private final List<TopicBean> topicBeanlist;
    private final String fjid;
    private final WeakReference<TopicDetailFragment> mTopicDetailFragment;

    RequestToicPic(List<TopicBean> topicBeanlist, TopicDetailFragment fragment) {
        super();
        this.topicBeanlist = topicBeanlist;
        // The user JID is read once, on the constructing thread, and passed to each download in
        // the loop.
        this.fjid = UserUtils.currentUserJID();
        this.mTopicDetailFragment = new WeakReference<TopicDetailFragment>(fragment);
    }

    @Override
    public void run() {
        File localPic = null;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        for (int i = 0; i < topicBeanlist.size(); i++) {
            TopicBean topicBean = topicBeanlist.get(i);
            // 获取话题图片
            String cloudKey = topicBean.getTopicAvatar();
            try {
                // A key with no extension gets .jpg, so "abc" becomes "abc.jpg", dot is 3 and the
                // thumbnail dropped on a first load is "abc_thumb".
                if (!cloudKey.contains(".")) {
                    cloudKey += ".jpg";
                }
                int dot = cloudKey.lastIndexOf('.');
                String cloudKeyOri = "";
                if ((dot > 0)) {
                    cloudKeyOri = cloudKey.substring(0, dot);
                }
                // on the first topic load, delete the cached thumbnail
                final SnApp sa = SnApp.getApplication();
                if (sa.getFirstTopic()) {
                    SnCloudDiskCache2LocalData.deleteLocalCachedFile(cloudKeyOri + "_thumb");
                }
                localPic = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), cloudKey, fjid, true, 30000, null);
                OperationTopic.newInstance(SnApp.getApplication())
                        .updateTopicItemHeadPic(localPic.getAbsolutePath(), topicBean);
            } catch (RestClientException e) {
                LogX.e("", "", e);
            } catch (NullPointerException e) {
                LogX.e("", "", e);
            } catch (IllegalStateException e) {
                LogX.e("", "", e);
            } catch (ImageMessageException e) {
                LogX.e("", "", e);
            } catch (Exception e) {
                LogX.e("", "", e);
            }
        }
        TopicDetailFragment topicDetailFragment = mTopicDetailFragment.get();
        if (topicDetailFragment != null) {
            // Cleared only after the whole list has been processed, so all topics of this run had
            // their thumbnails dropped.
            SnApp.getApplication().setFirstTopic(false);
            Message msg = topicDetailFragment.topicBeanListHandler.obtainMessage();
            msg.what = TopicDetailFragment.REFRESH_TOPIC_LIST_PIC;
            topicDetailFragment.topicBeanListHandler.sendMessage(msg);
        }
    }

}

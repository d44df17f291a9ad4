/*
 * Posts a comment or a reply on a dynamic state through CommentDynamicStateOrComment. When the
 * server answers with code 0, it builds a CommentEntity, stores it, and raises the stored comment
 * count through OperationDynamicState. One shared instance holds the current user, the state id
 * and the pending reply target, so replyComment has to run before replyCommentProcess to choose
 * the comment being answered. Both posting paths collect each distinct "@token " mention from the
 * text and swap every mention that has an entry in the nickname map for that nickname before
 * sending. checkCommentCanBeDeleted decides deletion rights by comparing the current user with the
 * state and comment publishers.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.http.CommentDynamicStateOrComment;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对动态的评论
 */
public class CommentOpreationAndShow {
	private static final String TAG = CommentOpreationAndShow.class.getName();
    private String mSelectedCommentId;
    private String mReplyToUid;
    private String mReplyToName;
    private String mUserId;
    private String stateId;
    /**
     * Created lazily by getInstance, so every caller shares the mutable fields above, including
     * the reply target.
     */
    private static CommentOpreationAndShow commentOpreationShow;
    private UserItem mUserItem;
    
    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized CommentOpreationAndShow getInstance() {
        if (commentOpreationShow == null)
            commentOpreationShow = new CommentOpreationAndShow();
        return commentOpreationShow;
    }
    
    private String replaceWithSpecifcalFromat(List<String> mJIDList, String comment, Map<String, String> allFriendNicknameMap){
        List<String> mNicknameList = new ArrayList<String>();
        // Receives the comment, the map's keys and mJIDList before the loop, and the loop then
        // walks mJIDList in whatever order it holds afterwards.
        Utils.putMentionedNamesFirst(comment, allFriendNicknameMap.keySet(), mJIDList);
        for (int i = 0; i < mJIDList.size(); i++) {
            String nickname = allFriendNicknameMap.get(mJIDList.get(i));
            if (nickname != null) {
                mNicknameList.add(nickname);
                String jid = mJIDList.get(i);
                comment = comment.replace("@" + jid + " ", nickname + " ");
            }
        }
        return comment;
    }
    
    /**
     * Returns 0 when the current user published either the state or the comment, otherwise 1.
     * Example: user "alice", state by "bob", comment by "alice" gives 0, and a comment by "carol"
     * gives 1.
     */
    public int checkCommentCanBeDeleted(String statePublisherId, String commentPublisherId) {
        String jid = StringUtils.parseName(UserUtils.currentUserJID());
        if (jid.equals(statePublisherId) || jid.equals(commentPublisherId)) {
            return 0;
        }
        return 1;
    }
    
    /**
     * Returns null when the server result is missing or its code is not 0, and also when any
     * exception is thrown, because everything is logged and swallowed below.
     */
    public CommentEntity commentDynamicState(String comment, DynamicStateItem dynamicStateItem, Map<String, String> allFriendNicknameMap){
        try {
            CommentDynamicStateOrComment.CommentResult commentResult = null;
            // Reloads the current user from stored settings, so mUserItem and mUserId are fresh
            // before the request is built.
            setUserItemAndId();
            CommentEntity commentEntity = null;
            List<String> mJIDList = new ArrayList<String>();
            stateId = dynamicStateItem.getDynamicStateItemId();
            // The lazy group captures the text between "@" and the next space. A mention at the
            // very end of the text with no trailing space is therefore not captured. Example: "@a
            // @b hi" yields "a" and "b", and repeats are skipped by the contains check.
            Pattern pattern = Pattern.compile("@(.*?) ");
            Matcher matcher = pattern.matcher(comment);
            while (matcher.find()) {
                if (!mJIDList.contains(matcher.group(1))) {
                    mJIDList.add(matcher.group(1));
                }
            }
            comment =replaceWithSpecifcalFromat(mJIDList, comment, allFriendNicknameMap);
            mJIDList.clear();
            CommentDynamicStateOrComment commentDynamicStateOrComment = new CommentDynamicStateOrComment(stateId,dynamicStateItem.getPublisherUId(),dynamicStateItem.getPublisherNickname(),
                    mUserItem.getJid(),mUserItem.getNickName(),comment);
            commentResult = commentDynamicStateOrComment.comment();
            if (null != commentResult && 0 == commentResult.getCode()) {
                // Parent id "0" marks a top-level comment, where a reply passes the id of the
                // selected comment instead.
                commentEntity = new CommentEntity(stateId, "0", dynamicStateItem.getPublisherUId(),dynamicStateItem.getPublisherNickname(),
                        mUserId, mUserItem.getNickName(), comment, commentResult.getCreateTime(), String.valueOf(commentResult.getCmtId()), 0,0);
                // The new count is the in-memory item's count plus one, not a value read back from
                // the database.
                int dynamicStateCommentNumber = dynamicStateItem.getNumberOfComments();
                OperationDynamicState.getInstance(SnApp.getAppContext()).addComment(commentEntity);
                OperationDynamicState.getInstance(SnApp.getAppContext()).updateDynamicStateItemCommentNumber(stateId, dynamicStateCommentNumber+1);
            }
            return commentEntity;
        } catch (Exception error) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, error.toString());
            }
            return null;
        }
    }
    
    /**
     * Holds the reply target until the next call, because nothing in this class clears it after a
     * reply is posted.
     */
    public void replyComment(String commentId, String replyToName, String replyJid) {
        mSelectedCommentId = commentId;
        mReplyToName = replyToName;
        mReplyToUid = replyJid;
    }
    
    /**
     * Returns null when no reply target was set or the server call fails. It has no try/catch, so
     * exceptions reach the caller.
     */
    public CommentEntity replyCommentProcess(String replyComment, Map<String, String> allFriendNicknameMap, DynamicStateItem dynamicStateItem){
        CommentEntity commentEntity = null;
        setUserItemAndId();
        stateId = dynamicStateItem.getDynamicStateItemId();
        // Without an earlier replyComment call nothing is sent and null is returned.
        if (null != mSelectedCommentId) {
            List<String> mJIDList = new ArrayList<String>();
            Pattern pattern = Pattern.compile("@(.*?) ");
            Matcher matcher = pattern.matcher(replyComment);
            while (matcher.find()) {
                if (!mJIDList.contains(matcher.group(1))) {
                    mJIDList.add(matcher.group(1));
                }
            }
            String formattedComment =replaceWithSpecifcalFromat(mJIDList, replyComment, allFriendNicknameMap);
            mJIDList.clear();
            CommentDynamicStateOrComment commentDynamicStateOrComment = new CommentDynamicStateOrComment(stateId,mReplyToUid,mReplyToName,mUserItem.getJid(),mUserItem.getNickName(),formattedComment,mSelectedCommentId);
            CommentDynamicStateOrComment.CommentResult commentResult = commentDynamicStateOrComment.comment();
            if (null != commentResult && 0 == commentResult.getCode()) {
                // The stored text is the nickname-substituted text sent to the server, trimmed.
                commentEntity = new CommentEntity(stateId, mSelectedCommentId, mReplyToUid, mReplyToName, mUserId, mUserItem.getNickName(), formattedComment.trim(),
                        commentResult.getCreateTime(), String.valueOf(commentResult.getCmtId()), 0,0);
                int dynamicStateCommentNumber = dynamicStateItem.getNumberOfComments();
                OperationDynamicState.getInstance(SnApp.getAppContext()).addComment(commentEntity);
                OperationDynamicState.getInstance(SnApp.getAppContext()).updateDynamicStateItemCommentNumber(stateId, dynamicStateCommentNumber+1);
            } else {
                // A failed reply only shows a toast when the app reports that login did not
                // succeed, and otherwise it fails silently.
                boolean isLogedin = SnApp.getApplication().isLoginOK();
                if (!isLogedin) {
                    Toast.makeText(SnApp.getAppContext(), SnApp.getAppContext().getResources().getString(R.string.login_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return commentEntity;
    }
    
    /**
     * Must run before mUserItem is read. A missing current user setting would throw on getJid.
     */
    public void setUserItemAndId(){
        mUserItem = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserSetting();
        mUserId = StringUtils.parseName(mUserItem.getJid());
    }
}

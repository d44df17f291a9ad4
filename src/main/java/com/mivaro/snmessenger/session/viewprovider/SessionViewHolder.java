/*
 * Holds direct references to the child views of one message row, so a provider finds them once and
 * a recycled row is rebound without new lookups. A provider sets only the fields its layout has
 * and leaves the rest null, which is why MultiAdapter checks each field for null before using it.
 * mViewProviderName records which provider built the row, and MultiAdapter.getView reads it to
 * decide whether the row can be reused.
 */
package com.mivaro.snmessenger.session.viewprovider;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

import pl.droidsonroids.gif.GifImageView;

/**
 * Session控件ViewHolder
 * 
 */
public class SessionViewHolder {

	/**
	 * MultiAdapter sets its visibility from the delivery state and changes its value in
	 * onPercentChanged only while it is visible.
	 */
	public ProgressBar progress = null; // 图片或文件发送/接收时的进度显示条

	/**
	 * Unlike progress, this bar is also given the stored percent when a pending message is
	 * rebound.
	 */
	public ProgressBar progress2 = null; // 图片或文件发送/接收时的进度显示条

	public View mLayoutTansVcard = null; // 群名片底板

	public TextView tvSendTime = null; // 发送的时间

	public TextView tvSendSystemMsg = null; // 系统提示。删除好友等。

	public Button reInvitedButton = null; // 重新邀请按钮

	public CircleView headIcon = null; // 联系人头像

	public TextView tvContent = null; // 消息内容

	public ImageView tansfPic = null; // 图片

	public GifImageView tansfPicGIF = null; // GIF图片

	public View mLayoutTansPic = null; // 图片底板

	public View mLayoutTansRecord = null; // 录音底板

	// 发送失败按钮
	public ImageView mFailSend = null;

	// 发送失败按钮
	public ImageView sendFail = null;

	// 录音发送失败按钮
	public ImageView sendFailRecord = null;

	public ImageView recordPic = null; // 音频信息

	public TextView duration = null; // 音频发送时长

	public TextView filename = null; // 文件名

	public View file = null; // 文件信息

	/**
	 * viewMyPhotoAndStatus sets it to the sending, send-complete, unsent or recalled text.
	 */
	public TextView fileDownloadStatus = null; // 文件发送状态

	public Button noAutoReply = null; // 不要自动回复

	public TextView videoDuration = null; // 视频发送时长

	public TextView videoStorage = null; // 视频发送大小

	public ImageView recordReadFlags = null; // 录音读取标记

	public TextView nameOfGroupMember = null; // 群组中每条消息所对应的发送方的名字

	public ImageView locateMap = null; // 位置信息的图片

	public TextView locateInfo = null; // 位置信息

	public IconText shareFileIcon = null; // 分享文件的图标

	public TextView shareFileName = null; // 分享文件的名字

	public TextView shareFileSize = null; // 分享文件的大小

	public TextView shareFileState = null; // 分享文件的状态

	/**
	 * Shows text such as "35%" while a message is pending and is hidden on success or failure.
	 */
	public TextView tvDownloadUploadPercent = null; // 显示百分比

	public Button cancelButton = null; // 分享文件发送取消按钮

	/**
	 * Visible only while the message is pending.
	 */
	public View progressLayout = null; // 分享文件发送进度圆圈外的布局

	/**
	 * Changed only for outgoing, non-system, single-chat messages.
	 */
	public TextView ampStatus = null; // AMP消息已读 已到达 状态提示

	public RelativeLayout tvContentLayout = null; // 新增布局判断气泡高度下拉菜单中，需要控制气泡高度值

	public TextView fileType = null; // 扩展名

	/**
	 * The Class.getName() of the provider that built this row; it stays null until
	 * MultiAdapter.getView first stamps it.
	 */
	public String mViewProviderName = null;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Lists every field; cancelButton and progressLayout appear under the labels cancelUpload
		// and cancelUploadLayout.
		builder.append("progress=").append(progress).append(", progress2=").append(progress2).append(", mLayoutTansVcard=").append(mLayoutTansVcard).append(", tvSendTime=").append(tvSendTime).append(", tvSendSystemMsg=")
				.append(tvSendSystemMsg).append(", reInvitedButton=").append(reInvitedButton)
				.append(", headIcon=").append(headIcon).append(", tvContent=").append(tvContent).append(", tansfPic=").append(tansfPic).append(", tansfPicGIF=").append(tansfPicGIF).append(", mLayoutTansPic=")
				.append(mLayoutTansPic).append(", mLayoutTansRecord=").append(mLayoutTansRecord).append(", mFailSend=").append(mFailSend).append(", sendFail=").append(sendFail).append(", sendFailRecord=")
				.append(sendFailRecord).append(", recordPic=").append(recordPic).append(", duration=").append(duration).append(", filename=").append(filename).append(", file=").append(file)
				.append(", fileDownloadStatus=").append(fileDownloadStatus).append(", noAutoReply=").append(noAutoReply).append(", videoDuration=").append(videoDuration).append(", videoStorage=")
				.append(videoStorage).append(", recordReadFlags=").append(recordReadFlags).append(", nameOfGroupMember=").append(nameOfGroupMember).append(", locateMap=").append(locateMap)
				.append(", locateInfo=").append(locateInfo).append(", shareFileIcon=").append(shareFileIcon).append(", shareFileName=").append(shareFileName).append(", shareFileSize=")
				.append(shareFileSize).append(", shareFileState=").append(shareFileState).append(", tvDownloadUploadPercent=").append(tvDownloadUploadPercent).append(", cancelUpload=").append(cancelButton)
				.append(", cancelUploadLayout=").append(progressLayout).append(", ampStatus=").append(ampStatus).append(", tvContentLayout=").append(tvContentLayout).append(", fileType=")
				.append(fileType).append(", mViewProviderName=").append(mViewProviderName);
		return builder.toString();
	}
}

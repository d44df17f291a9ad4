/*
 * Banner at the top of the message page that reports the connection state. While attached to a
 * window, it listens for the CONNECT_STATUS broadcast and maps each status to its visibility,
 * message text, warning icon and whether a tap opens the wireless settings. Success-type statuses
 * always hide it. Error statuses show it only while no friend sync is running, and they also
 * trigger FriendsStatus.recycle.
 */
package com.mivaro.snmessenger;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.NetworkUtil;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FriendUtils;

/**
 * 此类描述的是：消息页面顶部“链接失败--【点击此处】进行查看”的实现
 */
public class NoConnectionLayout extends LinearLayout {
	/* 点击时是否跳转到网络设置界面 */
	boolean mCanClick;
	/* 是否已注册链接状态广播 */
	private boolean mAttached;
	/* 链接失败、点击进行查看 显示的文本信息、 */
	private TextView mNotifyText;
	/* 警告图标 */
	private IconText mWarnIcon;
	/* 当前的context*/
	Context mContext;

	/* 是否强制隐藏 */
	boolean mForceHide;
	
	/**
	 * 构造方法：
	 */
    public NoConnectionLayout(Context context){
    	// Delegates with null attributes, so both constructors inflate and wire the view the same
    	// way.
    	this(context, null);
    }
    
	/**
	 * 构造方法，初始化了此View
	 * @param context 当前上下文
	 * @param attrs 属性
	 */
    public NoConnectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.no_connection_warnning, this, true);
       
        this.mNotifyText = (TextView) findViewById(R.id.notify_text);
        this.mWarnIcon = (IconText) findViewById(R.id.warn_icon);
        
        // Starts untappable; only network_down, or connect_fail without a data connection, makes
        // it tappable.
        this.mCanClick = false;
        this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(mCanClick){
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					    Toast.makeText(mContext, R.string.no_activity_matched,
					            Toast.LENGTH_LONG).show();
					}
				}
			}
        });
	    
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps the receiver from being registered twice, and from being unregistered
        // when it was never registered, which would throw.
        if (!this.mAttached) {
            this.mAttached = true;

            // 注册链接状态的广播
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivaro.saas.IM.intent.CONNECT_STATUS");
            // Registered on the constructor's context, the same one used to unregister in
            // onDetachedFromWindow.
            this.mContext.registerReceiver(this.mReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mAttached) {
            this.mAttached = false;
            this.mContext.unregisterReceiver(this.mReceiver);
        }
    }

    /**
     * 
     * 功能描述：<br/>
     * 设置提示文字，并控制警告图标是否显示
     * @param no_connection 提示文字的资源id
     * @param internetVisible 是否显示警告图标
     */
    public void setTextAndIcon(int no_connection, boolean internetVisible) {
        // no_connection is a string resource id; when internetVisible is false the icon is GONE,
        // so it takes no space.
        mNotifyText.setText(no_connection);
        if (internetVisible) {
            this.mWarnIcon.setVisibility(VISIBLE);
        } else {
            this.mWarnIcon.setVisibility(GONE);
        }
    }

    /**
     * 接收链接状态的广播，根据状态显示或隐藏此Layout.
     * setVisibility，setTextAndIcon
     */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    		boolean needRecycle = false;
            // While mForceHide is set, every broadcast just hides the banner without reading the
            // status.
            if (mForceHide) {
                setVisibility(View.GONE);
                return;
            }
            
            final String action = intent.getAction();
            if (action.equals("com.mivaro.saas.IM.intent.CONNECT_STATUS")) {
                final String status = intent.getStringExtra("status");// 链接状态
				// start_recv and connect_success hide the banner even during a friend sync.
				if(TextUtils.equals(status, "start_recv")){
					setVisibility(GONE);
					return;
				}
				if(TextUtils.equals(status, "connect_success")){
					setVisibility(GONE);
					return;
				}
				// Every other status is handled only when no friend sync is running; during a sync
				// the banner is hidden.
				if(!FriendUtils.isSyncInRunning()){
					if(TextUtils.equals(status, "kickoff")){
						mCanClick = false;
						setVisibility(View.VISIBLE);
						// kickoff and unknown_disconnect share the offline text and are not
						// tappable, because settings would not help here.
						setTextAndIcon(R.string.tab_session_offline, true);
						needRecycle = true;
					}else if(TextUtils.equals(status, "network_down")){
						mCanClick = true;
						setVisibility(View.VISIBLE);
						setTextAndIcon(R.string.no_connection, true);
						needRecycle = true;
					}else if(TextUtils.equals(status, "unknown_disconnect")){
						mCanClick = false;
						setVisibility(View.VISIBLE);
						setTextAndIcon(R.string.tab_session_offline, true);
						needRecycle = true;
					}else if(TextUtils.equals(status, "connect_fail")){
						setVisibility(View.VISIBLE);
						// connect_fail depends on data access: with data it shows the offline text
						// and is not tappable; without data it shows no_connection and opens
						// settings on tap.
						if(NetworkUtil.isDataConnectionAvailable(mContext)){
							setTextAndIcon(R.string.tab_session_offline, true);
							mCanClick = false;
							needRecycle = true;
						}else {
							setTextAndIcon(R.string.no_connection, true);
							mCanClick = true;
							needRecycle = true;
						}
					}else if(TextUtils.equals(status, "connecting")){
						mCanClick = false;
						setVisibility(View.VISIBLE);
						// connecting shows its text with no warning icon and does not set
						// needRecycle.
						setTextAndIcon(R.string.tab_session_connecting, false);
					}else if(TextUtils.equals(status, "reveiving")){
						setVisibility(GONE);
					}
				}else {
					// 好友同步进行中时不显示
					setVisibility(GONE);
				}
				// Only the four error branches set this flag, so only they trigger
				// FriendsStatus.recycle.
				if (needRecycle) {
					FriendsStatus.recycle();
				}
            }
        }
    };
}

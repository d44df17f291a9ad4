/*
 * Hosts an XMPP connection as an Android service that clients bind to. On creation it registers
 * Smack packet parsers, sets manual roster subscription, builds the binder engine and registers a
 * halt broadcast receiver. Binding returns the engine, which lazily asks the service for the
 * single shared connection wrapper. The connect methods create that wrapper on a worker thread
 * when absent, then start connecting. A static weak reference exposes the latest instance as a
 * Context.
 */
package com.mivaro.imengine;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.imengine.aidl.IXmppEngine.Stub;
import com.mivaro.imengine.packet.AdvanceMessageProcessProvider;
import com.mivaro.imengine.packet.InvitePacketIExtension;
import com.mivaro.imengine.packet.NoticeMessageExtension;
import com.mivaro.imengine.packet.OfflineFileToEmailMessageExtension;
import com.mivaro.imengine.packet.OfflineMessageExtension;
import com.mivaro.imengine.packet.PingExtension;
import com.mivaro.imengine.packet.PublicAccountPushMessageExtension;
import com.mivaro.imengine.packet.RosterChangedProvider;
import com.mivaro.imengine.packet.VCardProvider;
import com.mivaro.imengine.receiver.HaltReceiver;
import com.mivaro.imengine.util.PanAccountConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.Roster.SubscriptionMode;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;

public class XMPPService extends Service {
	private final String tag = "XMPPService";
	/**
	 * Set in the constructor, so getContext() returns the most recently constructed service; being
	 * weak, get() yields null once that instance is collected.
	 */
	private static WeakReference<XMPPService> mService;
	private SharedPreferences mSettings;
	private Stub mBind;
	private XmppConnectionWrapper mConnection;
	private String mLogin;
	public XMPPService() {
		super();
		mService = new WeakReference<XMPPService>(this);
		PanAccountConfig.setAppContext(this);
	}

	/**
	 * Maps each element name and namespace pair to a parser in the process-wide ProviderManager,
	 * so several "x" elements are told apart only by namespace; onCreate runs this before the
	 * engine or any connection exists.
	 */
	private void configure(ProviderManager pm) {
		Log.d(tag, "configure");

		// 用于Service Discovery ### http://jabber.org/protocol/disco#items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		// 用于Service Discovery ### http://jabber.org/protocol/disco#info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		// 用于VCard 信息获取
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInfoProvider());
		pm.addExtensionProvider("inform", "urn:xmpp:inform",
				new NoticeMessageExtension.Provider());
		// Chat State: one provider shared by all states
		ChatStateExtension.Provider chatStateProvider = new ChatStateExtension.Provider();
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				chatStateProvider);
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				chatStateProvider);
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				chatStateProvider);
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				chatStateProvider);
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				chatStateProvider);

		pm.addExtensionProvider("x", "jabber:x:delay",
				new OfflineMessageExtension.Provider());
		pm.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event",
				new PublicAccountPushMessageExtension.Provider());
		pm.addExtensionProvider("x", "jabber:x:conference", 
				new InvitePacketIExtension.Provider());
		
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new MUCUserProvider());
        
        pm.addExtensionProvider("x", "jabber:x:event",
                new MessageEventProvider());
        
		// XEP-0199 Ping
		pm.addIQProvider("ping", "urn:xmpp:ping", PingExtension.class);
		// Privacy
		pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
		pm.addIQProvider("query", "jabber:iq:rosterchanged", new RosterChangedProvider(this));
		// The amp element and its nested rule elements share one namespace but need separate
		// parsers.
		pm.addExtensionProvider("amp", "http://jabber.org/protocol/amp", new AdvanceMessageProcessProvider());
		pm.addExtensionProvider("rule", "http://jabber.org/protocol/amp", new AdvanceMessageProcessProvider.RuleProvider());
		
		pm.addExtensionProvider("x", "http://jabber.org/protocol/chat#transAttach", new OfflineFileToEmailMessageExtension.Provider());

		// The mkdirs result is ignored, so an existing directory and a failed creation both pass
		// silently.
		new File(getCacheDir(), "entityCaps")
				.mkdirs();
	}
	/**
	 * A false result from the wrapper stops the service, while a thrown exception is only logged
	 * and the service keeps running.
	 */
	final void connectAsync(){
		boolean handled=false;
		try {
			handled = mConnection.connectAsync();
	
			// If something went horribly wrong, stop the service
			if(!handled){
				stopSelf();
			}
		} catch (Exception e) {
			Log.w("XMPPService", "unable to connect", e);
		}
	}
    /**
     * The lock covers only the null check and thread start; when a wrapper already exists,
     * connecting happens on the caller's thread instead.
     */
    private synchronized void createConnectAsync(){
		if(mConnection==null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					 createConnection();
			    	 connectAsync();
				}
			}).start();
		}else{
			connectAsync();
		}
	}
    public static Context getContext(){
		return mService.get();
	}
    /**
     * Below API 17 the service becomes foreground with an empty notification whose id is its
     * hashCode; from 4.2 on nothing happens, and failures are only logged.
     */
    private void setServiceForeground(){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
        	//android 4.2.+
        }else{
        	Notification notification = new Notification(); 
        	notification.tickerText = "";  
    		try {
    			notification.setLatestEventInfo(this, "", "", 
    			PendingIntent.getActivity(this, 0, new Intent(),  0));
    			this.startForeground(this.hashCode(), notification);
			} catch (Exception e) {
				 Log.e(tag,"startForeground() fail ",e);
			}        	
        }
    }
    /**
     * Later calls return the same wrapper, so the service and engine share one connection; the
     * StrictMode policy on the calling thread only logs disk and network access, and errors
     * setting it are swallowed.
     */
    public XmppConnectionWrapper createConnection(){
    	if (mConnection==null) {
    		try{
    			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog().build());
    		}catch(Exception e){}
    		mConnection= new XmppConnectionWrapper(mLogin, null, this);
		}
    	return mConnection;
    }
	public IXmppEngine getBind() {
		return mBind;
	}
    public XmppConnectionWrapper getConnection(){
    	return mConnection;
    }
	public SharedPreferences getServicePreference() {
		return mSettings;
	}

	/**
	 * Every bind retries the foreground promotion and returns the engine built in onCreate.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(tag, "ONBIND()");
        setServiceForeground();
        return mBind;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		ProviderManager pm = ProviderManager.getInstance();
		// Parsers must be registered before the engine can trigger a connection that reads
		// packets.
		configure(pm);
		Roster.setDefaultSubscriptionMode(SubscriptionMode.manual);
		mBind = new XmppEngine(this);
        Log.d(tag, "Create XMPPService");
        IntentFilter filter = new IntentFilter("com.mivaro.saas.IM.intent.HALT");
        try {
			// Unregistering first keeps a repeated onCreate from registering twice; the exception
			// thrown when nothing is registered is ignored.
			unregisterReceiver(mHaltReceiver);
		} catch (Exception e) {
		}
		registerReceiver(mHaltReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy");
		// Shutdown errors are printed rather than rethrown, so the receiver below is still
		// unregistered.
		try {
			if(mConnection!=null){
				mConnection.shutDown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.i(tag, "Stopping the service");
		try {
			unregisterReceiver(mHaltReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(tag, "onStart");
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(tag, "onUnbind()");
		// Removes the notification along with foreground state; returning true asks the system to
		// call onRebind when a client binds again.
		stopForeground(true);
		return true;
	}
	/**
	 * commit() writes synchronously, so the status value of 1 is persisted before this returns.
	 */
	public void resetStatus() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("status", 1);
		editor.commit();
	}
	/**
	 * Initialised at construction, so it exists before onCreate registers it.
	 */
	private final HaltReceiver mHaltReceiver = new HaltReceiver();
}

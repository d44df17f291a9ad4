/*
 * Stores one XMPP account in the private SharedPreferences file "exmpp_accountinfo" and rebuilds
 * it on request. A single process-wide instance keeps the first Context, and every method is
 * synchronized on it, so reads and edits do not interleave. Writes use apply(), which updates the
 * in-memory preferences at once and writes to disk in the background.
 */
package com.mivaro.imengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.imengine.entity.XMPPAccount;

public class XMPPAccountProvider {
	
	private static XMPPAccountProvider mInstance = null;
	
	private Context mContext;
	
	protected XMPPAccountProvider(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the Context from the first call is kept; later arguments are ignored.
	 */
	public synchronized static XMPPAccountProvider getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new XMPPAccountProvider(context);
		}
		return mInstance;
	}
	
	/**
	 * Always returns a new object: missing keys become "", port 0 and panactive false.
	 */
	public synchronized XMPPAccount getAccountInfo() {
		SharedPreferences sp = mContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE);
		XMPPAccount account = new XMPPAccount();
		account.private_setUid(sp.getString("uid", ""));
		account.private_setPwd(sp.getString("pwd", ""));
		account.private_setOftoken(sp.getString("oftoken", ""));
		account.setOpenfireip(sp.getString("openfireip", ""));
		account.setPort(sp.getInt("port", 0));
		account.setJid(sp.getString("jid", ""));
		account.private_setCustNum(sp.getString("custNum", ""));
		account.private_setCustPwd(sp.getString("custPwd", ""));
		account.setPanactive(sp.getBoolean("panactive", false));
		
		return account;
	}
	
	/**
	 * Port defaults to -1 here, unlike 0 in getAccountInfo, so a missing port counts as
	 * unregistered while a stored 0 counts as present. For example, uid, pwd and openfireip all
	 * set but no port gives false.
	 */
	public synchronized boolean isRegistered() {
		SharedPreferences sp = mContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		String pwd = sp.getString("pwd", "");
		String ofip = sp.getString("openfireip", "");
		int port = sp.getInt("port", -1);
		
		return (!TextUtils.isEmpty(uid) &&
				!TextUtils.isEmpty(pwd) &&
				!TextUtils.isEmpty(ofip) &&
				-1 != port);
	}
	
	/**
	 * Removes the same nine keys that updateAccountInfo(XMPPAccount) writes; always returns true.
	 */
	public synchronized boolean removeAccountInfo() {
		SharedPreferences sp = mContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("uid");
		editor.remove("pwd");
		editor.remove("oftoken");
		editor.remove("openfireip");
		editor.remove("port");
		editor.remove("jid");
		editor.remove("custNum");
		editor.remove("custPwd");
		editor.remove("panactive");
		editor.apply();
		
		return true;
	}
	
	/**
	 * A null account writes nothing and returns false.
	 */
	public synchronized boolean updateAccountInfo(XMPPAccount accInfo) {
		boolean bStatus = false;
		if (accInfo != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE).edit();
			editor.putString("uid", accInfo.private_getUid());
			editor.putString("pwd", accInfo.private_getPwd());
			editor.putString("oftoken", accInfo.private_getOftoken());
			editor.putString("openfireip", accInfo.getOpenfireip());
			editor.putInt("port", accInfo.getPort());
			editor.putString("jid", accInfo.getJid());
			editor.putString("custNum", accInfo.private_getCustNum());
			editor.putString("custPwd", accInfo.private_getCustPwd());
			editor.putBoolean("panactive", accInfo.isPanactive());
			editor.apply();
			
			bStatus = true;
		}
		
		return bStatus;
	}
	
	/**
	 * Changes only the server address and port; an empty host or a port of 0 or less writes
	 * nothing and returns false.
	 */
	public synchronized boolean updateAccountInfo(String ofip, int port) {
		boolean bStatus = false;
		if (!TextUtils.isEmpty(ofip) && port > 0) {
			SharedPreferences sp = mContext.getSharedPreferences("exmpp_accountinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("openfireip", ofip);
			editor.putInt("port", port);
			editor.apply();
			
			bStatus = true;
		}
		
		return bStatus;
	}

}

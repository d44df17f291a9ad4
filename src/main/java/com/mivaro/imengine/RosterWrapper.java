/*
 * Serves the roster Binder interface. The constructor registers the GetPresense IQ provider and a
 * listener that broadcasts contacts' available and unavailable presences. getPresenseStatus asks
 * the server about one user's platforms through a blocking request and reply, matched by packet ID
 * through a collector.
 */
package com.mivaro.imengine;

import android.content.Intent;
import android.util.Log;

import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.entity.PresenceWrapper;
import com.mivaro.imengine.packet.GetPresense;
import com.mivaro.imengine.util.NetworkUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The engine's roster as the app sees it: the online platforms of a user, asked of the server
 * with a jabber:iq:receiverStatus query to that user's bare JID; contacts' presence changes go
 * out as PRESENCE_CHANGED broadcasts (extra "presence", a PresenceWrapper).
 */
public class RosterWrapper extends IRoster.Stub {
	private static final String TAG = "RosterWrapper";

	private final Roster mRoster;
	private final XMPPConnection mConnection;
	private final XMPPService mService;

	public RosterWrapper(Roster roster, XMPPConnection connection, XMPPService service) {
		mRoster = roster;
		mConnection = connection;
		mService = service;
		// The provider must be registered before any query, so that replies parse as
		// GetPresense.Result; getPresenseStatus depends on that type check.
		ProviderManager.getInstance().addIQProvider(GetPresense.ELEMENT, GetPresense.NAMESPACE,
				new GetPresense.Provider());
		// A contact's presence going on or off goes to the app (FriendsStatus); room presences,
		// from conference.<domain>, are the MUC wrapper's.
		connection.addPacketListener(packet -> {
			Presence presence = (Presence) packet;
			// Presence types other than available and unavailable, such as subscription requests,
			// are never broadcast.
			if ((presence.getType() == Presence.Type.available || presence.getType() == Presence.Type.unavailable)
					&& connection.getServiceName().equals(StringUtils.parseServer(presence.getFrom()))) {
				Intent intent = new Intent("com.mivaro.saas.IM.intent.PRESENCE_CHANGED");
				intent.putExtra("presence", new PresenceWrapper(presence));
				service.sendBroadcast(intent);
			}
		}, new PacketTypeFilter(Presence.class));
	}

	/**
	 * Blocks for up to 15 s. Returns 0 when the user is offline or there is no reply, the
	 * platform bit mask (1 pc, 2 android, 4 ios) when online, and -1 when online on no known
	 * platform.
	 */
	@Override
	public int getPresenseStatus(String jid) {
		// Without a session or a data link no query is sent and the user reads as offline, so
		// callers can't tell offline from unreachable.
		if (!mConnection.isAuthenticated() || !NetworkUtil.isDataConnectionAvailable(mService)) {
			return 0;
		}
		GetPresense query = new GetPresense();
		query.setType(IQ.Type.GET);
		// The bare address drops any resource, so the query asks about the account rather than one
		// device.
		query.setTo(StringUtils.parseBareAddress(jid));
		// The collector is created before sendPacket, so a fast reply with the matching ID can't
		// be missed.
		PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(query.getPacketID()));
		mConnection.sendPacket(query);
		try {
			Packet packet = collector.nextResult(15000L);
			if (packet instanceof GetPresense.Result) {
				GetPresense.Result result = (GetPresense.Result) packet;
				if (result.getPresenceStatus() == 0) {
					return 0;
				}
				// For example, a nonzero status with platform 6 returns 6 (android and ios), while
				// platform 0 returns -1 so that it stays distinct from offline.
				return (result.getPlatform() != 0) ? result.getPlatform() : -1;
			}
			// A timeout makes nextResult return null, which also ends up here.
			Log.w(TAG, "no presence status for " + jid);
			return 0;
		} finally {
			// Unregisters the collector on every path, including a timeout or an exception from
			// the cast.
			collector.cancel();
		}
	}
}

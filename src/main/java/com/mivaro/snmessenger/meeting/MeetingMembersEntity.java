/*
 * Holds one meeting member's display name, JID, local and remote photo paths, system flag,
 * signature and presence status. Identity depends on the JID alone: equals and hashCode both use
 * only jid. So two entries with the same JID match in List.remove, contains and hash collections
 * whatever their names or photos. Every constructor leads to the six-argument one, which starts
 * presence at OFFLINE.
 */
package com.mivaro.snmessenger.meeting;

import android.text.TextUtils;

import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;

public class MeetingMembersEntity
{

    private String name = "";
    private String jid = "";
    private String localPhotoPath = "";
    private String remotePhotoPath = "";
    private boolean isSystem = false;
    private OnlineStatus status = OnlineStatus.OFFLINE;
    private String signature;

    /**
     * 构造函数
     * 
     * @param strName
     *            用户名
     * @param strJid
     *            jid
     * @param strPhoto
     *            本地头像地址
     * @param strRemotePhoto
     *            inneturl
     */
    public MeetingMembersEntity(final String strName, final String strJid, final String strPhoto, final String strRemotePhoto)
    {
        // The signature defaults to empty and isSystem to false.
        this(strName, strJid, strPhoto, false, "", strRemotePhoto);
    }

    public MeetingMembersEntity(final String strName, final String strJid, final String strPhoto, final boolean isSystem, final String strRemotePhoto)
    {
        this(strName, strJid, strPhoto, isSystem, "", strRemotePhoto);
    }

    /**
     * Note the argument order: the remote photo path comes last, after the signature.
     */
    public MeetingMembersEntity(final String strName, final String strJid, final String strPhoto, final boolean isSystem, final String Signature, final String strRemotePhoto)
    {
        name = strName;
        jid = strJid;
        localPhotoPath = strPhoto;// 本地头像地址
        remotePhotoPath = strRemotePhoto;// inneturl地址
        this.isSystem = isSystem;
        status = OnlineStatus.OFFLINE;
        signature = Signature;
    }

    public MeetingMembersEntity()
    {
        this("", "", "", false, "", "");
    }

    public void clear()
    {
        // Status, isSystem and the signature are kept; afterwards isEmpty returns true.
        name = jid = localPhotoPath = remotePhotoPath = "";
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof MeetingMembersEntity)
        {
            final MeetingMembersEntity other = (MeetingMembersEntity) o;
            // TextUtils.equals counts two null JIDs as equal, which matches hashCode returning 0
            // for a null JID.
            return TextUtils.equals(other.getJid(), jid);
        }

        return false;
    }

    public String getJid()
    {
        return jid;
    }

    public String getLetter()
    {
        // Returns the same letter for every member, so anything grouped by it puts all members in
        // one group.
        return "A";
    }

    public String getLocalPhotoPath()
    {
        return localPhotoPath;
    }

    public String getName()
    {
        return name;
    }

    public OnlineStatus getOnlineStatus()
    {
        return status;
    }

    public String getRemotePhotoPath()
    {
        return remotePhotoPath;
    }

    /**
     * 用户签名
     * 
     * @return 个性签名
     */
    public String getSignature()
    {
        return signature;
    }

    @Override
    public int hashCode()
    {
        return jid == null ? 0 : jid.hashCode();
    }

    public boolean isEmpty()
    {
        // Needs non-null name and jid, because their length is read directly; the photo paths may
        // be null or empty.
        return name.length() == 0 && jid.length() == 0 && TextUtils.isEmpty(localPhotoPath) && TextUtils.isEmpty(remotePhotoPath);
    }

    public boolean isSystem()
    {
        return isSystem;
    }

    public void setJid(final String jid)
    {
        this.jid = jid;
    }

    public void setLocalPhotoPath(final String localPhotoPath)
    {
        this.localPhotoPath = localPhotoPath;

    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setOnlineStatus(final OnlineStatus status)
    {
        this.status = status;
    }

    public void setRemotePhotoPath(final String remotePhotoPath)
    {
        this.remotePhotoPath = remotePhotoPath;
    }

    public void setSignature(final String signature)
    {
        this.signature = signature;
    }
}

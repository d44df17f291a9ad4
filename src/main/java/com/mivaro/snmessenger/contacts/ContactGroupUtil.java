/*
 * Splits each contact group's members into online employees and everyone else, sorts each part
 * with ContactsEntityComparetor, and rewrites the group's member jid list with online members
 * first. getAllOnlineMembers walks every group except the one whose id is "ONLINE". For each of
 * those groups it calls the per-group sortContactGroupMembers, which reorders that group and also
 * adds its online employees to a shared list. It then sorts the merged list, keeps one entry per
 * jid, and writes the jids and their count back into the "ONLINE" group. The list overload applies
 * the same online-first order to a plain list in place.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;

import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntityComparetor;
import com.mivaro.snmessenger.friends.FriendsStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用来处理群分类.
 * 
 */
public final class ContactGroupUtil {
    /**
     * Holds only static methods, so the private constructor keeps it from being instantiated.
     */
    private ContactGroupUtil() {
    }

    /**
     * 获取分组列表中所有在线的成员信息, 用来显示为"所有在线联系人".
     * 
     * @param groupInfos 群组信息
     * @param groupMembers 所有群组成员信息
     * @return "所有在线联系人"成员列表
     */
    public static HashMap<String, ContactsEntity> getAllOnlineMembers(List<ContactGroupInfo> groupInfos
            , HashMap<String, HashMap<String, ContactsEntity>> groupMembers) {
        // Filled as a side effect by sortContactGroupMembers with the online employees of every
        // ordinary group, group by group.
        List<ContactsEntity> onlineList = new ArrayList<ContactsEntity>();

        List<String> allOnlineMemberJids = new ArrayList<String>();
        ContactGroupInfo cgiForOnLine = null;
        // 遍历所有分组, 获取群组"所有在线"
        for (ContactGroupInfo groupInfo : groupInfos) {
            String groupId = groupInfo.getGroupID();
            // If several groups carry this id, the last one seen wins. That group is never
            // reordered itself.
            if (TextUtils.equals("ONLINE", groupId)) {// 找出"所有在线"分组
                cgiForOnLine = groupInfo;
            } else {// 普通分组, 并筛选出在线成员
                ContactGroupUtil.sortContactGroupMembers(groupInfo
                        , groupMembers.get(groupId), onlineList);
            }
        }
        // Re-sorting the merged list makes the final jid order follow the comparator across all
        // groups rather than the order in which the groups were visited.
        Collections.sort(onlineList, new ContactsEntityComparetor());

        // A HashMap keeps no order, so the sorted order survives only in allOnlineMemberJids. A
        // jid found in several groups is stored once here, the last put winning, and is listed
        // once in the jid list.
        HashMap<String, ContactsEntity> onlineListForOnLine = new HashMap<String, ContactsEntity>();
        for (ContactsEntity onlineEntity : onlineList) {
            // 只保留企业员工
            if (onlineEntity.getIsEmployee()) {
                if (!onlineListForOnLine.containsKey(onlineEntity.getJid())) {
                    allOnlineMemberJids.add(onlineEntity.getJid());
                }
                onlineListForOnLine.put(onlineEntity.getJid(), onlineEntity);
            }
        }
        // Without an "ONLINE" group the map is still returned, but nothing is written back.
        if (cgiForOnLine != null) {// 更新"所有在线联系人"数据
            cgiForOnLine.setMemberJids(allOnlineMemberJids);
            // The count is the number of distinct jids, not the size of onlineList. A jid in two
            // groups counts once.
            cgiForOnLine.setmGroupOnline(allOnlineMemberJids.size());
        }

        return onlineListForOnLine;
    }

    /**
     * Rewrites groupInfo's member jids in place, so getMemberJids() must return a non-null,
     * mutable list, and members must be non-null. onlineList may be null, in which case only the
     * group itself is reordered.
     */
    public static void sortContactGroupMembers(ContactGroupInfo groupInfo
            , HashMap<String, ContactsEntity> members, List<ContactsEntity> onlineList) {
        // 分离在线成员和离线成员
        Iterator<Map.Entry<String, ContactsEntity>> iterator = members.entrySet().iterator();
        List<ContactsEntity> onlineMembers = new ArrayList<ContactsEntity>();
        List<ContactsEntity> offlineMembers = new ArrayList<ContactsEntity>();
        while (iterator.hasNext()) {
            Map.Entry<String, ContactsEntity> entry = iterator.next();
            ContactsEntity entity = entry.getValue();
            // Status is checked first, so an offline member always lands in the offline part. Any
            // other status counts as online only for employees; non-employees always go to the
            // offline part.
            if (entity.getOnline() == FriendsStatus.OnlineStatus.OFFLINE) { // 该成员为离线状态>>>离线列表
                offlineMembers.add(entity);
            } else if (entity.getIsEmployee()) {// 企业员工
                onlineMembers.add(entity);
            } else {// 非员工成员归入离线列表
                offlineMembers.add(entity);
            }
        }

        // 设置在线人数、提取在线用户
        groupInfo.setmGroupOnline(onlineMembers.size());

        // 排序成员
        ContactsEntityComparetor entityComparator = new ContactsEntityComparetor();
        Collections.sort(onlineMembers, entityComparator);
        Collections.sort(offlineMembers, entityComparator);

        // 重新设置群成员memberJids列表
        List<String> memberJids = groupInfo.getMemberJids();
        // Clears and refills the list object held by groupInfo. Example: members A (offline), B
        // (online employee) and C (online non-employee) give [B], then A and C in comparator
        // order.
        memberJids.clear();
        for (ContactsEntity onlineMem : onlineMembers) {
            memberJids.add(onlineMem.getJid());
            // Entities arrive here in this group's sorted order. getAllOnlineMembers sorts the
            // merged result again.
            if (onlineList != null) {
                onlineList.add(onlineMem);
            }
        }
        for (ContactsEntity offlineMem : offlineMembers) {
            memberJids.add(offlineMem.getJid());
        }
    }

    /**
     * 将指定的成员列表按照"在线在前，离线在后"的顺序排序.
     * 
     * @param members 需要排序的列表, 原列表内容会被替换
     */
    public static void sortContactGroupMembers(List<ContactsEntity> members) {
        // Uses the same partition rule as the per-group overload. members must be mutable, and its
        // size is unchanged afterwards.
        List<ContactsEntity> onlineMembers = new ArrayList<ContactsEntity>();
        List<ContactsEntity> offlineMembers = new ArrayList<ContactsEntity>();

        for (ContactsEntity entity : members) {
            if (entity.getOnline() == FriendsStatus.OnlineStatus.OFFLINE) { // 该成员为离线状态
                offlineMembers.add(entity);
            } else if (entity.getIsEmployee()) {// 企业员工
                onlineMembers.add(entity);
            } else {// 非员工成员归入离线列表
                offlineMembers.add(entity);
            }
        }

        // 分别排序在线成员、离线成员
        ContactsEntityComparetor entityComparator = new ContactsEntityComparetor();
        Collections.sort(onlineMembers, entityComparator);
        Collections.sort(offlineMembers, entityComparator);

        // 重置原内容
        members.clear();

        // 添加在线信息
        members.addAll(onlineMembers);
        // 添加离线信息
        members.addAll(offlineMembers);

    }
}

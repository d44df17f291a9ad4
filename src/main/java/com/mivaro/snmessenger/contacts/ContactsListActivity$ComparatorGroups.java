package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;

import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.util.LogX;

import java.util.Comparator;

    // 联系人分组排序类
    class ContactsListActivity$ComparatorGroups implements Comparator<ContactGroupInfo> {
        /**
         * Groups are ordered by lower-cased sort key, compared byte by byte. When one key is a
         * prefix of the other, the shorter sorts first, e.g. "ab" before "abc".
         */
        public int compare(ContactGroupInfo o1, ContactGroupInfo o2) {

        	int signal = -1;
        	int result=0;
        	LogX.d("Compare", "---compareTo---begin---");
        	//1信息空检查
        	if (TextUtils.isEmpty(o1.getGroupNameSortKey()) || TextUtils.isEmpty(o2.getGroupNameSortKey())) {
        		LogX.d("Compare", "---compareTo---SortKey is empty---");
        		return signal;
        	}
        	//2长度比较
        	int i=0;
        	int l1=o1.getGroupNameSortKey().length();
        	int l2=o2.getGroupNameSortKey().length();
        	if (l1<l2) {
        		i=l1;
        		result=-1;
        	}else if (l1>l2) {
        		i=l2;
        		result=1;
        	}else {
        		i=l1;
        	}
        	//3循环比较
        	String c1=o1.getGroupNameSortKey().toLowerCase();
        	String c2=o2.getGroupNameSortKey().toLowerCase();
        	// getBytes uses the default charset. Java bytes are signed, so any byte at 0x80 or
        	// above compares below every ASCII byte.
        	byte[] b1 = c1.getBytes();
        	byte[] b2 = c2.getBytes();
        	LogX.d("Compare", "---compareTo---sortKey1---"+o1.getGroupNameSortKey());
        	LogX.d("Compare", "---compareTo---sortKey2---"+o2.getGroupNameSortKey());
        	for (int j = 0; j < i; j++) {
        		byte d1=b1[j];
        		byte d2=b2[j];
        		LogX.d("Compare", "---compareTo---ascii---"+d1);
        		LogX.d("Compare", "---compareTo---ascii---"+d2);
        		if (d1>d2) {
        			return 1;
        		}else if(d1<d2){
        			return -1;
        		}
			}

        	LogX.d("Compare", "---compareTo---end---");
        	// The result is 0 only when both keys have the same length and every compared byte
        	// matches.
        	return result;
        }
    }

/*
 * Holds immutable value types built from the search server's JSON and from local data. Employee
 * and Organize each copy fields out of one JSON object. OstEntity wraps exactly one of them and
 * tags which one, for the two-group result adapter. SearchBean wraps exactly one of a friend item,
 * chat record, discussion group, employee or organization, and carries a type code that callers
 * switch on. The SearchBean JSON constructor checks friendship and the current user to classify an
 * employee, so building one depends on that local state.
 */
package com.mivaro.snmessenger.search;

import android.text.TextUtils;

import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.UserUtils;

import junit.framework.Assert;

import org.json.JSONObject;

/**http请求所返回的结果封装的实体*/
public final class Entitys {

	/**
	 * Plain holder for a discussion group's room JID, name and info, all fixed at construction.
	 */
	static final class DiscussGroup {
		
		public final String roomJid;
		public final String name;
		public final String info;
		
		public DiscussGroup(String roomJid, String name, String info) {
			this.roomJid = roomJid;
			this.name = name;
			this.info = info;
		}
		
	}

	/**雇员*/
	static final class Employee {
		
		/**
		 * Read from the JSON key "id", not "cardId"; the adapter passes it to the organization
		 * screen's locate action.
		 */
		public final String cardId;
		public final String uid;
		public final String userName;
		public final String photo;
		public final String duty;
		public final String deptName;
		public final String mobile;
		public final String orgId;
		public final String jid;
		public final String status;
		/**
		 * SearchBean compares this with 0 and 1 to choose the contact type; any other value keeps
		 * the generic contact type.
		 */
		public final int imUser;
		
		/**
		 * The only mutable field; it is set after construction, and the adapter reads it to choose
		 * or load the avatar.
		 */
		private String localPhotoPath;
		
		public Employee(JSONObject json) {
			cardId = JsonUtil.getStringFormatted2(json, "id");
			uid = JsonUtil.getStringFormatted2(json, "uid");
			userName = JsonUtil.getStringFormatted2(json, "userName");
			photo = JsonUtil.getStringFormatted2(json, "photo");
			duty = JsonUtil.getStringFormatted2(json, "duty");
			deptName = JsonUtil.getStringFormatted2(json, "deptName");
			mobile = JsonUtil.getStringFormatted2(json, "mobile");
			orgId = JsonUtil.getStringFormatted2(json, "orgId");
			jid = JsonUtil.getStringFormatted2(json, "jid");
			status = JsonUtil.getStringFormatted2(json, "status");
			imUser = JsonUtil.getInt(json, "imUser");
		}

		public final String getLocalPhotoPath() {
			return localPhotoPath;
		}

		public final void setLocalPhotoPath(String localPhotoPath) {
			this.localPhotoPath = localPhotoPath;
		}
		
		@Override
		public final String toString() {
			final StringBuffer SB = new StringBuffer(); 
			SB.append("Employee uid:").append(uid).append(", userName:").append(
					userName).append(", duty:").append(duty).append(", deptName:")
					.append(deptName).append(", mobile:").append(mobile)
					.append(", orgId:").append(orgId).append(", jid:").append(jid)
					.append(", status:").append(status).append(", imUser:").append(
							imUser);
			return SB.toString();
		}
		
	}

	public static final class Organize {
		/**id*/
		public final String id;
		/**名字*/
		public final String name;
		/**父id*/
		public final String parentId;
		
		@Override
		public final String toString() {
			final StringBuffer SB = new StringBuffer(); 
			SB.append("Organize id:").append(id).append(", name:").append(name)
					.append(", parentId:").append(parentId);
			return SB.toString();
		}

		/**构造并初始化*/
		public Organize(JSONObject json) {
			id = JsonUtil.getStringFormatted2(json, "id");
			name = JsonUtil.getStringFormatted2(json, "name");
			parentId = JsonUtil.getStringFormatted2(json, "parentId");
		}
	}

	/***通讯录*/
	public static final class OstEntity {
		/**人的标识符*/
		public static final int TYPE_EMP = 0x0001;
		/**组织标识符*/
		public static final int TYPE_ORG = 0x0000;
		/**标识符*/
		public final int type;
		/**人*/
		public final Employee emp;
		/**组织*/
		public final Organize org;

		/**
		 * 初始化
		 * @param json 要封装的Json
		 * @param type 标识符，1：雇员，0：组织
		 */
		public OstEntity(JSONObject json, int type) {
			// The type decides which of emp and org is filled; the other is always null, so
			// readers must check type before dereferencing.
			if (type == TYPE_EMP) {
				emp = new Employee(json);
				org = null;
				this.type = TYPE_EMP;
			} else if (type == TYPE_ORG) {
				org = new Organize(json);
				emp = null;
				this.type = TYPE_ORG;
			} else {
				// Any value other than TYPE_EMP (1) or TYPE_ORG (0) is rejected here, so no
				// OstEntity exists with both members null.
				throw new NullPointerException("参数错了，没有这种类型");
			}
		}
	}

	/**
	 * 集成第三方组件后实现搜索结果统一的bean
	 * 
	 * 要小心使用 {@link #SearchBean(int, MessageData)} ，
	 * {@link #SearchBean(int, DiscussGroup)}，
	 * {@link #SearchBean(int, JSONObject)}这三个构造函数。
	 * 
	 * 
	 */
	public static final class SearchBean {

		/**
		 * 没有找到
		 */
		public static final int TYPE_CONTACT = -1;

		/**
		 * 搜索结果组类型，联系人
		 */
		public static final int TYPE_COMMON_CONTACT = 1;
		
		/**
		 * 搜索结果组类型，讨论组
		 */
		public static final int TYPE_DISCUSS_GROUP = 0x0002;

		/**
		 * 搜索结果组类型，聊天记录
		 */
		public static final int TYPE_CHAT_HISTORY = 0x0003;

		/**
		 * 搜索结果组类型，陌生联系人
		 */
		public static final int TYPE_UNCOMMON_CONTACT = 4;

		/**
		 * 搜索结果组类型，组织结构
		 */
		public static final int TYPE_ORGANIZE_STRUCTURE = 5;

		/**
		 * 搜索结果组类型，没用过的功能
		 */
		public static final int TYPE_HADNOT_USE_THIS = 6;

		/**
		 * 当前bean的类型
		 */
		public final int type;

		/** 联系人 */
		public final Employee emp;
		/** 组织 */
		public final Organize org;

		/** 讨论组 */
		public final DiscussGroup group;
		/** 聊天记录 */
		public final MessageData msgData;

		/** 公共联系人 */
		public final FriendItem friendItem;

		/**
		 * Each constructor asserts its matching type code and fills only its own member, leaving
		 * the other four null; a wrong code throws the JUnit assertion error.
		 */
		public SearchBean(int type, FriendItem item) {
			Assert.assertEquals(type, TYPE_COMMON_CONTACT);
			this.type = type;
			this.friendItem = item;
			this.emp = null;
			this.org = null;
			msgData = null;
			group = null;
		}

		public SearchBean(int type, MessageData record) {
			Assert.assertTrue(type == TYPE_CHAT_HISTORY);
			this.type = type;
			this.emp = null;
			this.friendItem = null;
			this.org = null;
			this.group = null;
			this.msgData = record;
		}

		public SearchBean(int type, DiscussGroup group) {
			Assert.assertTrue(type == TYPE_DISCUSS_GROUP);
			this.type = type;
			this.emp = null;
			this.friendItem = null;
			this.org = null;
			this.msgData = null;
			this.group = group;
		}

		/**
		 * 联系人的信息是一个Json串，根据这个json可以得到联系人或者组织信息可能性，这个时候我们需要进一步解析
		 * 
		 * @param type
		 *            需要搜索的类型{@link #TYPE_CONTACT} 或者 {@link #TYPE_ORGANIZE_STRUCTURE}
		 * @param json
		 *            联系人或组织的Json
		 */
		public SearchBean(int type, JSONObject json) {
			// Only the contact or organization codes pass this check; for the contact code, the
			// final type is worked out from the JSON below.
			Assert.assertTrue(type == TYPE_ORGANIZE_STRUCTURE || type == TYPE_CONTACT);
			friendItem = null;
			msgData = null;
			group = null;
			switch (type) {
			case TYPE_CONTACT:
				this.emp = new Employee(json);
				this.org = null;
				// Friends and the signed-in user both count as common contacts, whatever their
				// imUser value.
				if (FriendUtils.isAlreadyFriend(emp.jid)
						|| TextUtils.equals(UserUtils.currentUserJID(), emp.jid)) {
					this.type = TYPE_COMMON_CONTACT;
				} else {
					// For a stranger, imUser decides the type: 0 gives TYPE_HADNOT_USE_THIS (6), 1
					// gives TYPE_UNCOMMON_CONTACT (4), and anything else keeps TYPE_CONTACT (-1).
					// For example, a non-friend with imUser 1 becomes type 4.
					if (emp.imUser == 0) {
						this.type = TYPE_HADNOT_USE_THIS;
					} else if (emp.imUser == 1) {
						this.type = TYPE_UNCOMMON_CONTACT;
					} else {
						this.type = TYPE_CONTACT;
					}
				}

				break;

			case TYPE_ORGANIZE_STRUCTURE:
				this.emp = null;
				this.org = new Organize(json);
				this.type = type;
				break;

			default:
				emp = null;
				org = null;
				this.type = type;
				break;
			}
		}

		@Override
		public final String toString() {
			String toString = null;
			switch (type) {
			case TYPE_CONTACT:
			case TYPE_COMMON_CONTACT:
			case TYPE_UNCOMMON_CONTACT:
			case TYPE_HADNOT_USE_THIS:
				// Contact types can come from either the JSON or the FriendItem constructor, so
				// emp is checked first and the friend item is printed otherwise; String.valueOf
				// prints "null" when neither is set.
				toString = emp != null ? emp.toString() : String.valueOf(friendItem);
				break;
			case TYPE_ORGANIZE_STRUCTURE:
				// Only the JSON constructor yields this type, and it always sets org there.
				toString = org.toString();
				break;
			default:
				toString = super.toString();
				break;
			}
			return toString;
		}
	}
	
}

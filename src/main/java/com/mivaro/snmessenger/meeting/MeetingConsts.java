/*
 * Shared constants for the meeting screens: sender and receiver share-file states, group-file
 * result codes, activity request codes, intent extra keys and a member cap.
 */
package com.mivaro.snmessenger.meeting;

public interface MeetingConsts
{

    int CONNECT_SUCCESS = 100011;
    /**
     * Values are distinct only within a group: 1, 3 and 4 each appear under more than one name, so
     * compare only against constants from the same group.
     */
    int SENDER_SHARE_FILE_SENDING = 1;
    int SENDER_SHARE_FILE_CANCEL_OR_FAILURE = 2;
    int ALREADY_AROOM_TO_ADDMEMBERS = 1;
    int CREATE_ROOM_SUCCESS_SINGLE = 1026;
    /**
     * Group-file query, upload, delete and file-manager results use consecutive codes from 10000
     * to 10005.
     */
    int QUERY_GROUP_FILES_PULLDOWN_COMPLETE = 10000;
    int QUERY_GROUP_FILES_PULLUP_COMPLETE = 10001;
    int QUERY_GROUP_FILES_FROM_SERVER_FAILURE = 10002;
    int UPLOAD_GROUP_FILES_COMPLETE = 10003;
    int DELETE_GROUP_FILES_COMPLETE = 10004;
    int GET_GROUP_FILES_FROM_FILE_MANAGER = 10005;
    String SELECTED_FILE_PATH = "file_path";
    String SELECTED_FILE_TYPE = "file_type";

    int DELETE_GROUP_MEMBERS = 5;

    int MAX_GROUP_MEMBERS = 500;

    int REQUEST_CODE = 1020;

    int FROM_SESSIONLIST_CREATE_ROOM = 2;

    int SINGLENAL_FRIEND_CREATE_ROOM = 0;

    int ACTIVITY_CONTACTS_NORMAL = 10;
    /**
     * constants for diffent request code
     */
    int REQ_MODIFY_SUBJECT = 1023;

    int REQ_LEAVE = 1024;

    int REQ_DISMISS_GROUP = 1027;

    int REQ_TRANSFER_AUTHORITY = 1028;

    String DISMISS = "dismiss_group";

    /**
     * Receiver states continue after the sender's 1 and 2, running from 3 to 6.
     */
    int RECIEVER_SHARE_FILE_REVIEW = 3;
    int RECIEVER_SHARE_FILE_DOWNLOAING = 4;
    int RECIEVER_SHARE_FILE_CANCEL_OR_DOWNLOAD_FAILURE = 5;
    int RECIEVER_SHARE_FILE_BEFORE_DOWNLOAD = 6;

    int SINGLE_FRIEND_SELECTION = 3;

    int TRANSFER_AUTHORTIY = 4;

    int QUERY_GROUP_MEMBERS_COMPLETE = 100010;

    int REFRESH_TITLE = 11;

    int REFRESH_MEMBERS = 12;

}

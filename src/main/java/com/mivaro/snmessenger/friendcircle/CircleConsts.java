/*
 * Holds integer request codes and two regex pattern strings as shared interface constants.
 */
package com.mivaro.snmessenger.friendcircle;

public interface CircleConsts {
    int REQUEST_PIC_FROM_CAMERA = 3;
    int REQUEST_PIC_FROM_GALLARY = 4;
    int REQUEST_CANCLE_SEND_DYNAMIC_STATE = 6;
    int LOCATE_CODE = 7;
    int SELECT_FRIENDS_TO_NOTIFY = 3005;
    /** 选择通知人返回请求 */
    int REQUEST_NOTIFY_SOMEONE = 10002;
    /** 插入话题返回请求 */
    int REQUEST_INSERT_TOPIC = 10003;
    /**
     * Lazily captures the text after @ up to the next space; a mention without a trailing space
     * does not match.
     */
    String PATTERN_AT_NAME_SPACE = "@(.*?) ";
    String PATTERN_PRE_TOPIC_SFX = "#(.*?)#";
}

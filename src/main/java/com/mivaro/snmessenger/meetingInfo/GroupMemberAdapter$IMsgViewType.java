package com.mivaro.snmessenger.meetingInfo;

/**
 * 列表项展示类型 <br/>
 *
 */
interface GroupMemberAdapter$IMsgViewType {
    int IMVT_NOT_BOTTOM = 0;
    int IMVT_IS_BOTTOM = 1;
    /**
     * Evaluates to 3. It must stay above every type that getItemViewType returns.
     */
    int TYPE_MAX_COUNT = IMVT_IS_BOTTOM + 2;
}

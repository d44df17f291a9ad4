package com.mivaro.snmessenger.contactslettersearch;

/**
 * 消息ItemView类型 TYPE_MAX_COUNT(item的类型总数)必须是实际类型数目
 */
interface ContactsAdapter$IMsgViewType {

    // 普通
    static final int IMVT_NOT_BOTTOM = 0;
    /**
     * Adding a new type here also requires raising TYPE_MAX_COUNT.
     */
    static final int IMVT_IS_BOTTOM = 1;
    
    // 最大(不是类型，只是告诉系统支付全部类型数目)
    static final int TYPE_MAX_COUNT = IMVT_IS_BOTTOM + 1;
}

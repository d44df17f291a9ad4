/*
 * View-type constants for NewFrdsAdapter; TYPE_MAX_COUNT is two.
 */
package com.mivaro.snmessenger.contactsnewfriends;

interface IMsgViewType
{
    int IMVT_NOT_BOTTOM             = 0;
    int IMVT_IS_BOTTOM           = 1;
    int TYPE_MAX_COUNT          = IMVT_IS_BOTTOM + 1;
}

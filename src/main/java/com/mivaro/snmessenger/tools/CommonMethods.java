/*
 * Static helper for shared UI actions. For now it builds and shows the clear-location confirmation
 * dialog.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.widget.IMDialog2;

/**
 * 公共方法类.
 */
public final class CommonMethods {

    private CommonMethods() {
        // 工具类,禁止初始化.
    }

    /**
     * 显示清除位置信息对话框.
     *
     * @param context 当前Context
     */
    public static void showClearLocationDialog(Context context) {
        IMDialog2 messageDialog = new IMDialog2(context);
        messageDialog.setTitle(R.string.clear_location);
        messageDialog.setContent(R.string.clear_text);
        // The listener holds only a weak reference to the Context, so the dialog does not keep the
        // Context alive after it closes.
        messageDialog.setOnClickListener(new ClearLocationClickListener(context));
        messageDialog.show();
    }

}

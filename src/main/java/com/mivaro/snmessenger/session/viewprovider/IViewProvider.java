/*
 * Supplies the row view for one message in a session list, given the adapter, a reusable
 * convertView, the row position and that message's data.
 */
package com.mivaro.snmessenger.session.viewprovider;

import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;

public interface IViewProvider {

    /**
     * 获得一个自定义ItemView
     * 
     * @param messageData
     *            当前正在绘制的数据
     */
    View getItemView(SessionActivity activity, MultiAdapter adapter,
            View convertView, LayoutInflater inflater, int position,
            MessageData messageData);
}

/*
 * Holds the grid's media list and which positions are selected, keyed by index into that list.
 * Callers mark positions with put and then call update to report the selected count to the
 * registered callback.
 */
package com.mivaro.snmessenger.picture.browser;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public class Model {
    private DataChangedCallBack callBack;
    private final ArrayList<Media> list;
    /**
     * Entries may hold false, so a key being present does not mean that position is selected.
     */
    private final SparseBooleanArray mSelectMap = new SparseBooleanArray();

    public Model(ArrayList<Media> l) {
        // A null list becomes an empty one, so getList never returns null.
        if (l == null) {
            l = new ArrayList<>();
        }
        list = l;
    }

    private int getSelectedNum() {
        int result = 0;
        for (int i = 0, j = mSelectMap.size(); i < j; i++) {
            if (mSelectMap.valueAt(i)) {
                result++;
            }
        }
        return result;
    }


    public void clearSeletedMap() {
        mSelectMap.clear();
    }

    public ArrayList<Media> getList() {
        return list;
    }

    public ArrayList<Integer> getSelectItems() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Returns every stored key in ascending order, including positions put with false.
        for (int i = 0, j = mSelectMap.size(); i < j; i++) {
            result.add(mSelectMap.keyAt(i));
        }
        return result;
    }

    public ArrayList<Media> getSelectItemsMedia() {
        ArrayList<Media> result = new ArrayList<Media>();
        // Walks the list by index so the result follows list order; keys at or past the list's
        // size are never included.
        for (int i = 0, j = list.size(); i < j; i++) {
            if (mSelectMap.get(i)) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    public boolean isChecked(int position) {
        return mSelectMap.get(position);
    }

    public void put(Integer position, Boolean value) {
        mSelectMap.put(position, value);
    }

    public void setCallBack(DataChangedCallBack mCallBack) {
        this.callBack = mCallBack;
    }

    public void update() {
        // Without a callback nothing is reported.
        if (callBack != null) {
            callBack.onDataChanged(getSelectedNum());
        }
    }

    /**
     * 回调接口，用于处理用户选择以后提示消息等
     */
    public interface DataChangedCallBack {
        void onDataChanged(int selectedNum);
    }
}

/*
 * Builds a PopupWindow from a layout with four fixed slots. addMenu collects entries in order.
 * create then inflates the layout, hides the unused top slots, and fills the bottom slots with
 * each entry's text, icon text and click listener. The window wraps its content, takes focus and
 * accepts touches outside it. The caller positions and shows it.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class VerticalPopupWindowBuilder {

    public static final int POPWINDOW_OFF_Y = 10;

    /**
     * Held weakly so that a builder kept around does not keep an Activity reachable. create reads
     * it twice, so the context must still be alive when create runs.
     */
    private final WeakReference<Context> context;

    private final List<MenuItem> list;

    public VerticalPopupWindowBuilder(Context context) {
        this.context = new WeakReference<>(context);
        list = new ArrayList<>();
    }

    public final VerticalPopupWindowBuilder addMenu(int iconId, int textId, View.OnClickListener listener) {
        list.add(new MenuItem(iconId, textId, listener));
        return this;
    }

    public final PopupWindow create() {

        View view = LayoutInflater.from(context.get()).inflate(
            R.layout.vertical_popupwindow, null);

        View[] layouts = {
            view.findViewById(R.id.icon_and_text1),
            view.findViewById(R.id.icon_and_text2),
            view.findViewById(R.id.icon_and_text3),
            view.findViewById(R.id.icon_and_text4)};

        TextView[] textViews = {
            (TextView) view.findViewById(R.id.textview1),
            (TextView) view.findViewById(R.id.textview2),
            (TextView) view.findViewById(R.id.textview3),
            (TextView) view.findViewById(R.id.textview4)};

        TextView[] iconTexts = {
            (TextView) view.findViewById(R.id.text_icon1),
            (TextView) view.findViewById(R.id.text_icon2),
            (TextView) view.findViewById(R.id.text_icon3),
            (TextView) view.findViewById(R.id.text_icon4)};

        // Entries occupy the bottom slots. With two entries, slots 0 and 1 are hidden and slot i
        // shows entry i + 2 - 4, so slots 2 and 3 show entries 0 and 1. There are four slots, so
        // at most four entries can be shown.
        int size = list.size();

        for (int i = 0; i < layouts.length - size; i++) {
            layouts[i].setVisibility(View.GONE);
        }

        for (int i = layouts.length - size; i < layouts.length; i++) {
            MenuItem item = list.get(i + size - layouts.length);
            TextView textView = textViews[i];
            textView.setText(item.getTextId());
            View layout = layouts[i];
            layout.setOnClickListener(item.getListener());
            // The icon id goes through setText, so it names a string resource, not a drawable.
            TextView iconText = iconTexts[i];
            iconText.setText(item.getIconId());
        }

        PopupWindow window = new PopupWindow(context.get());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(view);
        window.update();

        return window;

    }

}

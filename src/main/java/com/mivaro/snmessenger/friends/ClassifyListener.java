/*
 * Shows a drop-down menu of three filter choices under the clicked view and passes the chosen one,
 * as index 0, 1 or 2, to a ClassifySelectInterFace. Each click either builds and shows the popup
 * or, if it is already showing, dismisses it. Picking an item also dismisses it and clears the
 * field, so the next click builds a new popup.
 */
package com.mivaro.snmessenger.friends;

import android.view.View;
import android.widget.PopupWindow;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

import java.lang.ref.WeakReference;

public final class ClassifyListener implements View.OnClickListener {
    /**
     * Held weakly; once the receiver has been collected, onClick returns without building or
     * showing anything.
     */
    private final WeakReference<ClassifySelectInterFace> mActivity;

    PopupWindow mPopupWindow = null;

    ClassifyListener(ClassifySelectInterFace activity) {
        this.mActivity = new WeakReference<ClassifySelectInterFace>(activity);
    }

    @Override
    public final void onClick(View view) {
        // A popup that was closed without going through this class is dropped here, so this click
        // rebuilds and shows it instead of toggling a stale instance.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow = null;
        }
        if (mPopupWindow == null) {
            VerticalPopupWindowBuilder builder = new VerticalPopupWindowBuilder(view.getContext());
            final ClassifySelectInterFace activity = mActivity.get();
            if (activity == null) {
                return;
            }
            builder.addMenu(R.string.ttf_contacts, R.string.filterall, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.selectClassify(0);
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }).addMenu(R.string.ttf_sex_female, R.string.filtergirl, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.selectClassify(1);
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }).addMenu(R.string.ttf_sex_male, R.string.filterboy, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.selectClassify(2);
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            });
            mPopupWindow = builder.create();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            // Shifts the popup left by a fifth of the anchor's width and down by 10; an anchor 100
            // wide puts it 20 to the left.
            mPopupWindow.showAsDropDown(view, -view.getWidth() / 5, 10);
        }
    }

}

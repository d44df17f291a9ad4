/*
 * Builds a full-screen popup menu that sits at the bottom of the window and shows one to five text
 * buttons, chosen by a mode constant, and passes taps to a single listener. The constructor
 * inflates the layout. The chosen mode then hides the unused views and wires each remaining view
 * to close the popup and then call one callback on the listener. setText and setTextColor later
 * fill those same views in a fixed order for each mode, so their arrays must match the mode's
 * button count. The listener may be set before or after show(), because each click reads the field
 * when it fires.
 */
package com.mivaro.snmessenger.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

/**
 * 底部按钮类 <br>
 * 不带图标，按模式显示1-5个按钮 <br>
 *
 */
public final class IMMenu {
    /**
     * Each mode value equals its button count, 1 to 5. initPopMenu, setText and setTextColor all
     * switch on it, and any other value hides nothing and wires no button.
     */
    public static final int MODE_001 = 0x00000001; // 1个按钮
    public static final int MODE_101 = 0x00000002; // 2个按钮
    public static final int MODE_201 = 0x00000003; // 3个按钮
    public static final int MODE_301 = 0x00000004; // 4个按钮
    public static final int MODE_401 = 0x00000005; // 5个按钮
    /**
     * Sentinel colour: the private setTextColor skips any entry equal to this, so opaque white
     * itself can never be applied through it.
     */
    public static final int DEF_COLOR = 0xFFFFFFFF; // 默认颜色值，不修改文字颜色
    /**
     * These views come from the inflated layout. Each mode uses a fixed subset: menu5 is used in
     * every mode, and menu4 only in the two-button mode.
     */
    private TextView menu1, menu2, menu3, menu6;
    private Button menu4, menu5;
    PopupWindow mpopupWindow;
    IMBPWOnClickListener clickListener;
    /**
     * Held weakly so this menu does not keep the Context alive. The inflate and popup creation
     * call get() on it during the constructor.
     */
    private final WeakReference<Context> mContext;
    /**
     * Fixed at construction. Both the click wiring and the later text or colour arrays are read
     * according to it.
     */
    private final int mode;
    private View mContentView;

    /**
     * PopWindow-底部菜单
     *
     * @param mode
     *            [IMMenu.MODE_001,IMMenu.MODE_101,IMMenu.MODE_201,IMMenu.MODE_301,IMMenu.MODE_401]
     *
     */
    public IMMenu(Context context, int mode) {
        super();
        this.mContext = new WeakReference<Context>(context);
        this.mode = mode;
        // Builds the views and the popup at once, so show() can be called right after
        // construction.
        initPopMenu();
    }

    /**
     * Five-button layout: hides only menu4 and wires menu1, menu2, menu3, menu6 and menu5. Each
     * handler first closes the popup and then notifies the listener if one is set.
     */
    private void fiveButtonMode() {
        menu4.setVisibility(View.GONE);
        menu1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes first, so the popup is already gone when the listener runs.
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn1Click();
                }

            }
        });
        menu2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn2Click();
                }

            }
        });

        menu3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn3Click();
                }

            }
        });
        menu6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn6Click();
                }

            }
        });
        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn4Click();
                }

            }
        });
    }

    /**
     * Four-button layout: hides menu4 and menu3, leaving menu1, menu2, menu6 and menu5, which
     * report as buttons 1 to 4 in that order.
     */
    private void fourButtonMode() {
        menu4.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        menu1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn1Click();
                }

            }
        });
        menu2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn2Click();
                }

            }
        });

        menu6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn3Click();
                }

            }
        });
        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn4Click();
                }

            }
        });
    }

    /**
     * Inflates the layout, applies the mode's visibility and click wiring, then wraps the content
     * in a popup that fills the window.
     */
    private void initPopMenu() {
        mContentView = View.inflate(mContext.get(), R.layout.im_bottom_popup_window, null);
        menu1 = (TextView) mContentView.findViewById(R.id.menu1);
        menu2 = (TextView) mContentView.findViewById(R.id.menu2);
        menu3 = (TextView) mContentView.findViewById(R.id.menu3);
        menu6 = (TextView) mContentView.findViewById(R.id.menu6);
        menu4 = (Button) mContentView.findViewById(R.id.menu4);
        menu5 = (Button) mContentView.findViewById(R.id.menu5);
        switch (mode) {
        case MODE_001: // 只有一个按钮
            oneButtonMode();
            break;
        case MODE_101:
            twoButtonMode();
            break;
        case MODE_201:
            threeButtonMode();
            break;
        case MODE_301:
            fourButtonMode();
            break;
        case MODE_401:
            fiveButtonMode();
            break;
        default:
            break;
        }

        // 监听事件
        mContentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The content view fills the whole popup, so a tap anywhere outside the buttons
                // lands here and closes the menu.
                mpopupWindow.dismiss();
            }
        });
        // Attaches a fade-in animation to the content view before it is first shown.
        mContentView.setAnimation(AnimationUtils.loadAnimation(mContext.get(), R.anim.fade_in));
        // Only the constructor reaches this method, so the popup is created here once per menu.
        if (null == mpopupWindow) {
            mpopupWindow = new PopupWindow(mContext.get());
            // The full-window size lets the empty area around the buttons receive the taps that
            // close the menu.
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background, together with focusable and outside-touchable, lets the popup
            // react to the back key and to outside touches by closing.
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        // 设置关联的View
        mpopupWindow.setContentView(mContentView);
        mpopupWindow.update();
    }

    /**
     * One-button layout: only menu5 stays, and it reports as button 1.
     */
    private void oneButtonMode() {
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        menu6.setVisibility(View.GONE);
        menu4.setVisibility(View.GONE);

        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn1Click();
                }
            }
        });
    }

    /**
     * Applies a colour unless it equals DEF_COLOR, which leaves the layout's own colour in place.
     * For example, 0xFF000000 is applied and 0xFFFFFFFF is skipped.
     */
    private void setTextColor(TextView textView, int color) {
        if (DEF_COLOR != color) {
            textView.setTextColor(color);
        } // 用户啥也没定义，就使用默认的颜色
    }

    /**
     * Three-button layout: keeps menu1, menu6 and menu5, which report as buttons 1, 2 and 3.
     */
    private void threeButtonMode() {
        menu2.setVisibility(View.GONE);
        menu4.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        menu1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn1Click();
                }

            }
        });

        menu6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn2Click();
                }

            }
        });
        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn3Click();
                }

            }
        });
    }

    /**
     * Two-button layout: keeps menu4 and menu5 and sets menu4 visible explicitly. They report as
     * buttons 1 and 2.
     */
    private void twoButtonMode() {
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        menu6.setVisibility(View.GONE);
        menu4.setVisibility(View.VISIBLE);
        menu4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn1Click();
                }

            }
        });
        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
                if (null != clickListener) {
                    clickListener.onBtn2Click();
                }

            }
        });
    }

    /**
     * Returns the popup created in the constructor, for callers that need it directly, for example
     * to check isShowing().
     */
    public final PopupWindow getPoupWindow() {
        return mpopupWindow;
    }

    /**
     * Replaces any earlier listener. With null, button taps only close the menu.
     */
    public final void setOnClickListener(IMBPWOnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Assigns string resource ids to the visible views in the mode's order. For MODE_201, {a, b,
     * c} sets menu1=a, menu6=b and menu5=c. In MODE_001, MODE_101 and MODE_201, an array of any
     * other length is ignored without error. A null array throws NullPointerException on the
     * length check.
     */
    public final void setText(int[] rIds) {
        switch (mode) {
        case MODE_001:
            if (rIds.length == 1) {
                menu5.setText(rIds[0]);
            }
            break;
        case MODE_101:
            if (rIds.length == 2) {
                menu4.setText(rIds[0]);
                menu5.setText(rIds[1]);
            }
            break;
        case MODE_201:
            if (rIds.length == 3) {
                menu1.setText(rIds[0]);
                menu6.setText(rIds[1]);
                menu5.setText(rIds[2]);
            }
            break;
        case MODE_301:
            if (rIds.length == 4) {
                menu1.setText(rIds[0]);
                menu2.setText(rIds[1]);
                menu6.setText(rIds[2]);
                menu5.setText(rIds[3]);
            }
        case MODE_401:
            if (rIds.length == 5) {
                menu1.setText(rIds[0]);
                menu2.setText(rIds[1]);
                menu3.setText(rIds[2]);
                menu6.setText(rIds[3]);
                menu5.setText(rIds[4]);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Same mapping as the resource-id overload, but with literal strings. For example, MODE_101
     * with {"Cancel", "OK"} sets menu4 and then menu5.
     */
    public final void setText(String[] rIds) {
        switch (mode) {
        case MODE_001:
            if (rIds.length == 1) {
                menu5.setText(rIds[0]);
            }
            break;
        case MODE_101:
            if (rIds.length == 2) {
                menu4.setText(rIds[0]);
                menu5.setText(rIds[1]);
            }
            break;
        case MODE_201:
            if (rIds.length == 3) {
                menu1.setText(rIds[0]);
                menu6.setText(rIds[1]);
                menu5.setText(rIds[2]);
            }
            break;
        case MODE_301:
            if (rIds.length == 4) {
                menu1.setText(rIds[0]);
                menu2.setText(rIds[1]);
                menu6.setText(rIds[2]);
                menu5.setText(rIds[3]);
            }
        case MODE_401:
            if (rIds.length == 5) {
                menu1.setText(rIds[0]);
                menu2.setText(rIds[1]);
                menu3.setText(rIds[2]);
                menu6.setText(rIds[3]);
                menu5.setText(rIds[4]);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Colours the visible views in the same per-mode order as setText, passing each entry through
     * the private helper so DEF_COLOR entries keep the layout colour. For example, MODE_101 with
     * {DEF_COLOR, 0xFFFF0000} leaves menu4 unchanged and turns menu5 red.
     */
    public final void setTextColor(int[] rIds) {
        switch (mode) {
        case MODE_001:
            if (rIds.length == 1) {
                setTextColor(menu5, rIds[0]);
            }
            break;
        case MODE_101:
            if (rIds.length == 2) {
                setTextColor(menu4, rIds[0]);
                setTextColor(menu5, rIds[1]);
            }
            break;
        case MODE_201:
            if (rIds.length == 3) {
                setTextColor(menu1, rIds[0]);
                setTextColor(menu6, rIds[1]);
                setTextColor(menu5, rIds[2]);
            }
            break;
        case MODE_301:
            if (rIds.length == 4) {
                setTextColor(menu1, rIds[0]);
                setTextColor(menu2, rIds[1]);
                setTextColor(menu6, rIds[2]);
                setTextColor(menu5, rIds[3]);
            }
        case MODE_401:
            if (rIds.length == 5) {
                setTextColor(menu1, rIds[0]);
                setTextColor(menu2, rIds[1]);
                setTextColor(menu3, rIds[2]);
                setTextColor(menu6, rIds[3]);
                setTextColor(menu5, rIds[4]);
            }
            break;

        default:
            break;
        }

    }

    /**
     * Each call reuses the same popup and views, so texts, colours and the listener set earlier
     * stay in effect.
     */
    public final void show() {
        if (null != mContentView) {
            mpopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 监听接口
     * 
     */
    public interface IMBPWOnClickListener {
        /**
         * One callback per logical button. Each mode numbers its visible buttons from 1, so a
         * two-button menu reports only onBtn1Click and onBtn2Click.
         */
        void onBtn1Click();

        void onBtn2Click();

        void onBtn3Click();

        void onBtn4Click();

        void onBtn5Click();

        void onBtn6Click();
    }

    /**
     * No-op implementation of every callback, so a caller can subclass it and override only the
     * buttons its mode uses.
     */
    public static class BaseIMMenuOnClickListener implements IMBPWOnClickListener {

        @Override
        public void onBtn1Click() {

        }

        @Override
        public void onBtn2Click() {

        }

        @Override
        public void onBtn3Click() {

        }

        @Override
        public void onBtn4Click() {

        }

        @Override
        public void onBtn5Click() {

        }

        @Override
        public void onBtn6Click() {

        }
    }

}

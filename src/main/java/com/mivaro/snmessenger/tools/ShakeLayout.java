/*
 * Plays the shake_x animation resource on a layout; there is one overload for each layout type.
 * Each call loads a new Animation from the weakly held Context and starts it on the given view.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

public class ShakeLayout {
	/**
	 * Read with get() on each call; it returns null once the context has been collected.
	 */
	private final WeakReference<Context> mContext;

	public ShakeLayout(Context mContext) {
		this.mContext = new WeakReference<Context>(mContext);
	}

	public void itemShake(RelativeLayout relativeLayout) {
		// A fresh Animation for each call, so layouts shaken at the same time do not share one
		// animation's state.
		Animation animation = AnimationUtils.loadAnimation(mContext.get(), R.anim.shake_x);
		relativeLayout.startAnimation(animation);
	}
	
	public void itemShake(LinearLayout linearLayout) {
		Animation animation = AnimationUtils.loadAnimation(mContext.get(), R.anim.shake_x);
		linearLayout.startAnimation(animation);
	}
	
	public void itemShake(FrameLayout frameLayout) {
		Animation animation = AnimationUtils.loadAnimation(mContext.get(), R.anim.shake_x);
		frameLayout.startAnimation(animation);
	}
	
	public void itemShake(TableLayout tableLayout) {
		Animation animation = AnimationUtils.loadAnimation(mContext.get(), R.anim.shake_x);
		tableLayout.startAnimation(animation);
	}
	
}

/*
 * ScrollView that lets its single child be dragged past the top or bottom edge and springs it back
 * when the finger lifts. On each touch event the drag handling runs before the normal ScrollView
 * handling. On the first move made while scrolled to an end, the child's resting bounds are saved
 * in normal. Later moves shift the child by the finger's movement. On release, animation slides it
 * back and empties normal again.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class SpringBackScrollView extends ScrollView {

	private View inner;// 孩子节点
	private float y;// 点击时y坐标
	private Rect normal = new Rect();// 正常的布局位置，非空时表示需要回缩动画

	public SpringBackScrollView(Context context) {
		super(context);
	}

	public SpringBackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			// Only the first child is tracked; with no child, touches get plain ScrollView
			// handling.
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 手指松开.
			if (isNeedAnimation()) {
				animation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float preY = y;
			float nowY = ev.getY();
			// Positive when the finger moves up, e.g. a move from y 500 to y 480 gives 20, which
			// shifts the child up 20 px.
			int deltaY = (int) (preY - nowY); // 滚动距离

			// y is updated on every move, so the delta is per event and not measured from the down
			// point.
			y = nowY;
			// 当滚动到最上或者最下时就不会再滚动，这时移动布局
			if (isNeedMove()) {
				// 初始化头部矩形
				if (normal.isEmpty()) {
					// 保存正常的布局位置
					normal.set(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());
					// The first move at an edge only saves the resting bounds; the child is not
					// shifted.
					return;
				}
				// 移动布局
				int lTop = inner.getTop() - deltaY;
				// Moves that would put the child's top more than 300 px from 0 are dropped, which
				// caps the stretch.
				if (Math.abs(lTop) <= MAX_SCROLL_HEIGHT) {
					inner.layout(inner.getLeft(), lTop, inner.getRight(),
							inner.getBottom() - deltaY);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 回缩动画
	 */
	public void animation() {
		// 开启移动动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		// The layout is reset to the saved bounds right after the animation starts. normal is then
		// emptied, so the next release does nothing until a new edge drag.
		inner.startAnimation(ta);
		// 设置回到正常的布局位置
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();

	}

	// 是否需要开启动画
	public boolean isNeedAnimation() {
		if (!normal.isEmpty()) {
			return true;
		}
		return false;
	}

	// 是否需要移动布局
	public boolean isNeedMove() {
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		// offset is the largest scroll position. At 0 or at offset the content cannot scroll
		// further, so the drag moves the child instead.
		if (scrollY == 0 || scrollY == offset) {
			return true;
		}
		return false;
	}

	// 回弹的最大距离
	private static final int MAX_SCROLL_HEIGHT = 300;
}

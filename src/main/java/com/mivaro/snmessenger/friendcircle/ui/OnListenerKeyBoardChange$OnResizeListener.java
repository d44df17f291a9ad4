package com.mivaro.snmessenger.friendcircle.ui;

/**
 * onorff is true when the layout became taller and false otherwise.
 */
public interface OnListenerKeyBoardChange$OnResizeListener {

	public abstract void onResize(boolean onorff);

}

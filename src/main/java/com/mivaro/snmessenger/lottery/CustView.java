/*
 * Draws a shower of falling bitmaps for the lottery screen. The owner sets the count, batch limit,
 * fall time and gap through the setters, and sets height, width, jasudu and timeNow directly. It
 * then calls initApples, which uses PointRandom to give each Apple a column, a start time and a
 * kind. From then on the owner moves each y and invalidates, and onDraw paints only the items that
 * lie strictly between the top and the view height.
 */
package com.mivaro.snmessenger.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivaro.saas.snmessenger.R;

public class CustView extends View {

	/**
	 * Seconds an item takes to fall the whole view height; LotteryActivity derives jasudu from it.
	 */
	public float downtime;// 持续下落时间
	private float timeEvery;// 每次间隔
	public float jasudu;// 加速度
	private int appleCount;
	private int applesMostEverytime;// 每批下落苹果数的上限

	

	/**
	 * View size in pixels, copied in by the owner; item x positions are scaled by width.
	 */
	public float height;
	public float width;
	/**
	 * Simulated clock in seconds, reset and advanced by the owner and compared with each Apple's
	 * beginTime.
	 */
	public float timeNow;
	public Apple[] apples;
	/**
	 * Divisor for the special kinds: appleCount / 4 items become BAD_APPLE and as many become
	 * YEZI, e.g. 30 items give 7 of each.
	 */
	private final int badappleBili = 4;// 坏苹果的占比
	/**
	 * Indexed by appleKind: 0 BAD_APPLE, 1 YEZI, 2 GOOD_APPLE, 3 the default kind set in
	 * initApples.
	 */
	private final Bitmap[] bitmaps = new Bitmap[4];
	private final Paint paint;


	


	public int getAppleCount() {
		return appleCount;
	}

	public int getApplesMostEverytime() {
		return applesMostEverytime;
	}

	

	public float getDowntime() {
		return downtime;
	}

	

	



	public float getTimeEvery() {
		return timeEvery;
	}

	

	

	public CustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmaps[0] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_money);
		bitmaps[1] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_gold_coin);
		bitmaps[2] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_red);
		bitmaps[3] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_stars);
		paint = new Paint();
	}


	public CustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bitmaps[0] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_money);
		bitmaps[1] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_gold_coin);
		bitmaps[2] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_red);
		bitmaps[3] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ernie_ic_stars);
		paint = new Paint();
	}

	

	

	public void initApples() {
		apples = new Apple[appleCount];
		Point[] points = new Point[appleCount];
		PointRandom.getRandomPoints(points, applesMostEverytime);
		// Holds two equal groups of distinct item indices; with 30 items that is 14 indices below
		// 30.
		int[] goodORbadApple = new int[appleCount / badappleBili
				+ appleCount / badappleBili];
		PointRandom.getMInN(goodORbadApple, goodORbadApple.length, appleCount);

		for (int index = 0; index < points.length; index++) {
			Apple apple = new Apple(this);
			// Point x is a column from 0 to 8, so x is that many tenths of the width plus a small
			// offset, e.g. width 1000, bitmap 60, column 3: 300 + (100 - 60) / 10 = 304.
			apple.x = points[index].x / 10.0f * this.width + (this.width / 10.0f - bitmaps[0].getWidth()) / 10.0f;
			apple.y = 0;
			// Point y is the batch number, so batch k starts at k * timeEvery seconds; with a gap
			// of 0.05, batch 4 starts at 0.2.
			apple.beginTime = points[index].y * this.timeEvery;
			apple.appleKind = 3;
			apple.isEnd = false;
			apples[index] = apple;
		}

		// The first appleCount / 4 picked indices become BAD_APPLE and the rest YEZI; every other
		// item keeps kind 3.
		for (int index = 0; index < goodORbadApple.length; index++) {
			apples[goodORbadApple[index]].appleKind = (index < appleCount
					/ badappleBili ? Apple.BAD_APPLE : Apple.YEZI);
		}

		 
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		// Reading apples[0] throws when apples is null or empty, and the items are then built on
		// that draw.
		try {
			float firstY = apples[0].y;
		} catch (Exception e) {
			initApples();
		}
		for (int i = 0; i < apples.length; i++) {
			// Items still at 0 (not started) or at or below height are skipped.
			if (apples[i].y > 0 && apples[i].y < height) {
				canvas.drawBitmap(bitmaps[apples[i].appleKind], apples[i].x,
						apples[i].y, paint);
			}
		}
	}

	public void setAppleCount(int appleCount) {
		this.appleCount = appleCount;
	}

	public void setApplesMostEverytime(int applesMostEverytime) {
		this.applesMostEverytime = applesMostEverytime;
	}

	

	public void setDowntime(float downtime) {
		this.downtime = downtime;
	}

	

	public void setTimeEvery(float timeEvery) {
		this.timeEvery = timeEvery;
	}

	/**
	 * One falling item: x and y in pixels, appleKind indexing bitmaps, beginTime in seconds on the
	 * owner's clock, and isEnd set once its fall time has passed.
	 */
	class Apple {

		static final int BAD_APPLE = 0;
		static final int YEZI = 1;
		static final int GOOD_APPLE = 2;
		float x;
		float y;
		int appleKind;
		float beginTime;
		final  CustView custView;
		boolean isEnd;
		Apple(CustView custView) {
			this.custView = custView;
		}

	}

}

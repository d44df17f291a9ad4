package com.mivaro.snmessenger.lottery;

import java.util.Random;

public class PointRandom {
	public static Random random = new Random();

	// 从0..n-1中随机取m个不重复的数
	public static void getMInN(final int[] resault, final int m, final int n) {
		int[] all = new int[n + 1];

		for (int i = 0; i < all.length; i++) {
			all[i] = i;
		}
		int temp;
		for (int index = 0; index < m; index++) {
			// n - index must stay positive, or nextInt throws.
			int pos = random.nextInt(n - index);
			resault[index] = all[pos];
			temp = all[n - index - 1];
			all[n - index - 1] = all[pos];
			all[pos] = temp;
		}

	}

	public static void getRandomPoints(Point[] points, int most) {
		for (int index = 0; index < points.length; index++) {
			points[index] = new Point();
		}
		int numsTogether;
		// 总掉落批次
		int dropTimes = 0;
		// 这个批次掉落到了哪
		int dropWho;

		int[] x;

		for (int index = 0; index < points.length;) {

			// Each batch gets 0..most-1 items, or 1 item when most is 1. A batch of 0 still takes a batch index and leaves a
			// gap in time. most must be 1..10, since nextInt needs a positive bound and a batch
			// draws from 9 columns.
			numsTogether = most > 1 ? random.nextInt(most) : 1;
			x = new int[numsTogether];
			getMInN(x, numsTogether, 9);
			dropWho = dropTimes;
			if (index + numsTogether < points.length) {
				for (int j = 0; j < numsTogether; j++) {
					points[index + j].y = dropWho;
					points[index + j].x = x[j];
				}
				index += numsTogether;
				dropTimes++;
			} else {

				// The last batch is cut to the points left.
				for (int j = 0; j < (points.length - index); j++) {
					points[index + j].y = dropWho;
					points[index + j].x = x[j];
				}
				index += (points.length - index);
				dropTimes++;
			}
		}

	}
}

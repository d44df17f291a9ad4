/*
 * Holds an item's column (x) and batch number (y), as filled in by PointRandom.
 */
package com.mivaro.snmessenger.lottery;

class Point {

	int x;
	int y;
}

/*
 * Pairs a start and end character offset; Utils.getFromString records one for each "@name" span it
 * rebuilds.
 */
package com.mivaro.snmessenger.friendcircle;

class Position {
    int start, end;

    public Position(int start, int end) {
        this.start = start;
        this.end = end;
    }
}

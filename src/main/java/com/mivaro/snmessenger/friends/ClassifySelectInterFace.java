/*
 * Receives the index of the filter chosen in a menu.
 */
package com.mivaro.snmessenger.friends;

public interface ClassifySelectInterFace {
    public void selectClassify(int selectitem);
}

/*
 * Shows a single topic's posts; all of its behavior comes from DynamicStateListActivity, which it
 * extends unchanged.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;

public class TopicListActivity extends DynamicStateListActivity {

}

// Stand-in for the swipemenulistview library's SwipeMenuCreator: fills the swipe menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}

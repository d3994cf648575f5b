// Stand-in for the swipemenulistview library's SwipeMenu: the items shown when a row of the
// adapter's view type is swiped, in the order they are added (the index reported on a tap).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private final int viewType;

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public int getViewType() {
		return viewType;
	}
}

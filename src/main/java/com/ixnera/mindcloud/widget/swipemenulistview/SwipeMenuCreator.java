package com.ixnera.mindcloud.widget.swipemenulistview;

/**
 * Fills the menu a row of a SwipeMenuListView slides open. SwipeMenuListView calls create once
 * for each row view it makes; the order of addMenuItem gives each button's index.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

package com.ixnera.mindcloud.widget.wheelview;

/**
 * Told the index (0-based, in the order of LoopView.setItems) of the item a LoopView settles
 * on after the user turned it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}

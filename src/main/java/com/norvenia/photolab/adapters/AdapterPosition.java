/*
 * Value holder that pairs an overall adapter position with the group it falls in. It records the
 * group's index, its NotifyingAdapter and the position inside that group.
 */
package com.norvenia.photolab.adapters;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;

public class AdapterPosition {
    public final int position;
    public final int groupIndex;
    public final NotifyingAdapter group;
    public final int positionInGroup;

    public AdapterPosition(int position, int groupIndex, NotifyingAdapter group, int positionInGroup) {
        this.position = position;
        this.groupIndex = groupIndex;
        this.group = group;
        this.positionInGroup = positionInGroup;
    }
}

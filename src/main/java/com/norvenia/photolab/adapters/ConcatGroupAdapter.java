/*
 * Lays out groups where each PositionedAdapter sits at the fixed flat offset from getPosition, and
 * the other groups fill the remaining slots in list order. resolveItem maps a flat position to a
 * group and in-group index, and resolvePosition does the reverse. Example: a positioned P at
 * offset 2 of size 3 and a plain A of size 10 give flat 0–1 = A 0–1, flat 2–4 = P, and flat 5
 * onward = A 2 onward.
 */
package com.norvenia.photolab.adapters;

import android.util.Log;

import com.norvenia.photolab.adapters.cursor.PositionedAdapter;
import com.norvenia.photolab.adapters.menu.NotifyingAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConcatGroupAdapter extends GroupedRecyclerAdapter {

    public ConcatGroupAdapter(List<NotifyingAdapter> groups) {
        super(groups);
    }

    @Override
    public AdapterPosition resolveItem(int position) {
        // The first pass returns any hit inside a positioned range and sums the sizes of
        // positioned groups starting before position; with P above and position 6, top becomes 3.
        int i = 0;
        int top = 0;
        for (NotifyingAdapter group : groups) {
            if (group instanceof PositionedAdapter) {
                int offset = ((PositionedAdapter) group).getPosition();
                if (position >= offset && position < offset + group.getItemCount()) {
                    return new AdapterPosition(position, i, group, position - offset);
                }
                int groupSize = group.getItemCount();
                if (position > offset) {
                    top += groupSize;
                }
            }
            i++;
        }

        // top keeps the sizes of the positioned groups placed before the position
        i = 0;
        // Each plain group covers [top, top + size), so position 6 maps to A index 6 - 3 = 3.
        for (NotifyingAdapter group : groups) {
            if (group instanceof PositionedAdapter) {
                i++;
                continue;
            }

            int groupSize = group.getItemCount();
            int offset = top;
            if (position < offset + groupSize) {
                return new AdapterPosition(position, i, group, position - offset);
            }

            top += groupSize;
            i++;
        }

        // Reached only when no group covers the position; sizes and offsets (-1 for plain groups)
        // are logged before throwing.
        int[] sizes = new int[groups.size()];
        int[] positions = new int[groups.size()];
        i = 0;
        for (NotifyingAdapter group : groups) {
            sizes[i] = group.getItemCount();
            positions[i] = (group instanceof PositionedAdapter) ? ((PositionedAdapter) group).getPosition() : -1;
            i++;
        }
        Log.i("TAG", Arrays.toString(sizes));
        Log.i("TAG", Arrays.toString(positions));

        throw new IllegalStateException("Invalid position(" + position + ")!");
    }

    @Override
    public AdapterPosition resolvePosition(NotifyingAdapter adapter, int position) {
        if (!(adapter instanceof PositionedAdapter)) {
            int groupIndex = -1;
            int top = 0;
            int i = 0;
            // Collects positioned groups from anywhere in the list, while top sums only the plain
            // groups listed before adapter.
            List<PositionedAdapter> positionedAdapters = new ArrayList<>(groups.size());
            for (NotifyingAdapter other : groups) {
                if (other == adapter) {
                    groupIndex = i;
                } else if (other instanceof PositionedAdapter) {
                    positionedAdapters.add((PositionedAdapter) other);
                } else if (groupIndex < 0) {
                    top += other.getItemCount();
                }
                i++;
            }

            if (groupIndex >= 0) {
                // Starts from the index among plain items, then shifts past each remaining
                // positioned group whose offset is at or below abs; for A item 3, abs 3 passes P
                // at offset 2 and becomes 6.
                int abs = top + position;
                if (positionedAdapters.size() > 0) {
                    boolean found;
                    do {
                        found = false;
                        for (PositionedAdapter positioned : positionedAdapters) {
                            int size = positioned.getItemCount();
                            if (abs >= positioned.getPosition()) {
                                // The break right after removing means the for-each iterator never
                                // advances after the change; the do-while rescans because a shift
                                // can bring another group into range.
                                positionedAdapters.remove(positioned);
                                abs += size;
                                found = true;
                                break;
                            }
                        }
                    } while (positionedAdapters.size() > 0 && found);
                }
                return new AdapterPosition(abs, groupIndex, adapter, position);
            }
        } else {
            int i = 0;
            // A positioned group's items sit directly at offset + position.
            int offset = ((PositionedAdapter) adapter).getPosition();
            for (NotifyingAdapter other : groups) {
                if (other == adapter) {
                    return new AdapterPosition(offset + position, i, adapter, position);
                }
                i++;
            }
        }
        throw new IllegalStateException("Invalid group(" + adapter + ")!");
    }

}

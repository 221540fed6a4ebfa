/*
 * Lets the back button clear a favorites multi-selection. When items are selected, it clears them,
 * hides the delete button and returns true to consume the press; otherwise it returns false so
 * normal back handling continues.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.activities.BackPressConsumer;
import com.norvenia.photolab.adapters.menu.MultiChoiceAdapter;

class BackPressListener implements BackPressConsumer {
    final TemplateListFragment fragment;

    BackPressListener(TemplateListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean consumeBackPress() {
        if (fragment.adapter != null) {
            MultiChoiceAdapter adapter = (MultiChoiceAdapter) fragment.adapter;
            // The cast holds because the fragment registers this consumer only for the favorites
            // group, whose adapter is a MultiChoiceAdapter.
            if (adapter.getSelectedItems().size() > 0) {
                adapter.clearSelection();
                fragment.deleteFab.hide();
                return true;
            }
        }
        return false;
    }
}

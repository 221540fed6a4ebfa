/*
 * Handles the favorites delete button by taking every selected template out of favorites through
 * the fragment's DAO, then clearing the selection.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvenia.photolab.adapters.menu.MultiChoiceAdapter;
import com.norvenia.photolab.database.TemplateDao;

import java.util.List;

class FavoriteDeleteClickListener implements View.OnClickListener {
    final TemplateListFragment fragment;

    FavoriteDeleteClickListener(TemplateListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The button is hidden first, so with an empty selection hiding it is all that happens.
        fragment.deleteFab.hide();
        MultiChoiceAdapter adapter = (MultiChoiceAdapter) fragment.adapter;
        List<Integer> selectedItems = adapter.getSelectedItems();
        if (selectedItems.size() > 0) {
            // The DAO is created here if the loader has not created it yet.
            if (fragment.database == null) {
                fragment.database = new TemplateDao(fragment.getContext());
            }
            // Each position is turned into an id through the template adapter. NO_POSITION entries
            // and items without an id are skipped, and every other item is marked not favorite.
            for (int position : selectedItems) {
                if (position == RecyclerView.NO_POSITION) continue;
                long id = fragment.adapter.getItemId(position);
                if (id != RecyclerView.NO_ID) {
                    fragment.database.setFavorite(id, false);
                }
            }
            adapter.clearSelection();
        }
    }
}

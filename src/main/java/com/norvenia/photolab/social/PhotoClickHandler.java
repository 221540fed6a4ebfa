/*
 * Handles a tap on a photo cell by reporting the photo and its image view to the hosting activity,
 * then refreshing the toolbar menu and the tapped cell.
 */
package com.norvenia.photolab.social;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.social.data.Photo;

class PhotoClickHandler implements HolderAction {
    final SocialPhotosFragment fragment;

    PhotoClickHandler(SocialPhotosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder being removed or not yet laid out reports NO_POSITION and is ignored.
        if(position != RecyclerView.NO_POSITION) {
            final Photo photo = fragment.adapter.getPhoto(position);
            ((SocialListener) fragment.getActivity()).onPhotoClicked(photo,
                    ((PhotoViewHolder)holder).photoImage);
            fragment.updateMenu();
            // Rebinding makes the adapter redraw the cell's checked state from the selector.
            fragment.adapter.notifyItemChanged(position);
        }
    }
}

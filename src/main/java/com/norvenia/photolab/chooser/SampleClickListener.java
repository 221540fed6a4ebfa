/*
 * Click handler for the built-in sample images. It turns the view's tag into an android.resource
 * uri and starts CacheAndUpload on it with the fragment's session id. It then opens the crop
 * screen with "sample" as the source, using a shared-element transition where supported.
 */
package com.norvenia.photolab.chooser;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.View;

import com.norvenia.photolab.services.CacheAndUpload;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

class SampleClickListener implements View.OnClickListener {
    final PhotoChooserFragment fragment;

    SampleClickListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isClickAllowed()) {
            return;
        }
        // the tag names the drawable; the crop screen loads android.resource uris by id
        Uri tag = Uri.parse((String) view.getTag());
        int resId = view.getResources().getIdentifier(tag.getAuthority() + ":" + tag.getPath().substring(1), null, null);
        Uri sampleUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + tag.getAuthority() + "/" + resId);
        Intent upload = new Intent(view.getContext(), CacheAndUpload.class);
        upload.setData(sampleUri);
        upload.putExtra("session_id", fragment.getSessionId());
        // The upload service is started before the crop screen opens.
        view.getContext().startService(upload);
        fragment.startCrop(sampleUri, null, "sample",
                !AppUtils.isTransitionSupported() ? null : new Pair<View, String>(
                        view, fragment.getString(R.string.transition_image_name)));
    }
}

/*
 * Shows a promotional screen: a bold title and button, a light-typeface link that opens a store
 * listing, and an image loaded in the background by ColladaImageTask. The imageView field is
 * shared with that task, which loads and applies its result only while the field is non-null.
 * onDestroyView clears the field and recycles the shown bitmap, so a late task result is dropped.
 */
package com.norvenia.photolab.chooser;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.activities.MainActivity;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

public class ColladaFragment extends Fragment {
    public static final String TAG = ColladaFragment.class.getSimpleName();
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_collada, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Typeface boldFont = FontUtils.getBoldTypeface(activity);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTypeface(boldFont);
        Button textButton = (Button) view.findViewById(android.R.id.button1);
        textButton.setTypeface(boldFont);
        // The button's behavior lives in ColladaButtonClickListener, which receives this fragment.
        textButton.setOnClickListener(new ColladaButtonClickListener(this));
        TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
        textView2.setTypeface(FontUtils.getLightTypeface(activity));
        textView2.setOnClickListener(new MarketClickListener(this, activity));
        imageView = (ImageView) view.findViewById(android.R.id.icon);
        // imageView must be assigned before the task starts, because the task skips loading when
        // the field is null.
        new ColladaImageTask(this).execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On tablets the toolbar and ad are left as they are; on phones the host must be a
        // MainActivity, or the cast throws.
        if (AppUtils.isTablet())
            return;
        MainActivity activity = (MainActivity) getActivity();
        activity.clearToolbarMenu();
        activity.showAd(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // The drawable is detached before its bitmap is recycled, so the view never draws a
            // recycled bitmap.
            imageView.setImageDrawable(null);
            // Nulling the field tells a still-running ColladaImageTask not to load or apply its
            // result.
            imageView = null;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if ((bitmap != null) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}

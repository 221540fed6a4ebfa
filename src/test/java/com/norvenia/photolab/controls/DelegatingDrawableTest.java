/*
 * Checks that mutating a SizedDrawable wrapped around a resource drawable and setting its alpha to
 * 80 changes only that wrapper: a fresh drawable loaded from the same resource still reports the
 * full alpha of 255.
 */
package com.norvenia.photolab.controls;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.norvenia.qtphotolabpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DelegatingDrawableTest {

    @Test
    public void mutatedPreviewKeepsItsAlphaToItself() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        SizedDrawable preview = new SizedDrawable(res.getDrawable(R.drawable.sample1_preview, null), 80, 60);

        // Drawables loaded from one resource share state, so mutate() must come before setAlpha
        // for the change to stay local.
        preview.mutate().setAlpha(80);

        assertEquals(80, preview.getAlpha());
        assertEquals(255, res.getDrawable(R.drawable.sample1_preview, null).getAlpha());
    }
}

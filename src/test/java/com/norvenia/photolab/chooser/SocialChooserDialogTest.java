/*
 * Robolectric test that opens the photo chooser for uid 101 with a max of one and clicks the
 * from_fb button to show SocialChooserDialog. It checks that the dialog's list has three rows with
 * Facebook first. Clicking the second row must start SocialMainActivity with social type 1 and
 * carry the max over. The analytics events this flow records in the shared AnalyticsManager are
 * drained after each test so they cannot reach the next one.
 */
package com.norvenia.photolab.chooser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;
import com.norvenia.qtphotolabpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialChooserDialogTest {

    @Test
    public void choosingInstagramOpensTheSocialScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooserActivity.class)
                .putExtra(Intent.EXTRA_UID, 101L).putExtra("max", 1);
        PhotoChooserActivity activity = Robolectric.buildActivity(PhotoChooserActivity.class, intent).setup().get();

        activity.findViewById(R.id.from_fb).performClick();
        // The dialog fragment is committed through the main looper, so without idling it,
        // findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        SocialChooserDialog dialog = (SocialChooserDialog) activity.getSupportFragmentManager().findFragmentByTag(SocialChooserDialog.TAG);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // A ListView creates no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals("Facebook", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Position 1 is the second row, and the asserts below expect it to map to social type 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(SocialMainActivity.SOCIAL_TYPE, -1));
        // The chooser's max extra of 1 must reappear under extra_max_count.
        assertEquals(1, started.getIntExtra("extra_max_count", -1));
    }

    @After
    public void tearDown() {
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).drainEvents();
    }
}

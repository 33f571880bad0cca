/*
 * Tests of PhotosActivity, which loads a gallery from the "url" extra through the local test
 * server. The test pages through the gallery, checking the "n/count" counter and the details
 * dialog opened from a picture credit. It then checks that the gallery reopens at its first
 * picture. A URL with nothing behind it must end in a network error toast.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.views.PicInfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery of a place, paged with its counter, its picture details and a failed fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The gallery is fetched over the network, so the local server must be running.
        TestSupport.startServer();
    }

    /**
     * Opens the gallery fully set up for the given URL.
     */
    private PhotosActivity open(String url) {
        return Robolectric.buildActivity(PhotosActivity.class,
                new Intent(app, PhotosActivity.class).putExtra("url", url)).setup().get();
    }

    @Test
    public void galleryPagesWithItsCounterAndTheCreditOpensTheDetails() {
        PhotosActivity activity = open("http://mt.example/gallery/louvre.json");
        TextView counter = activity.findViewById(R.id.gallery_activity_text);
        // The gallery loads asynchronously; the counter is the current page plus one over the
        // count, so "1/3" shows the first of three pictures.
        TestSupport.waitUntil(() -> "1/3".equals(counter.getText().toString()));

        ViewPager pager = activity.findViewById(R.id.gallery_activity_pager);
        pager.setCurrentItem(1);
        // Moving to index 1 updates the counter to "2/3" right away.
        assertEquals("2/3", counter.getText().toString());

        // The credit is looked up among the laid-out pages, as the pager keeps only pages near the
        // current one as children.
        TextView owner = ownerOnPage(pager, "Photo: John Roe");
        owner.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("John Roe", ((TextView) details.findViewById(R.id.pic_dialog_owner)).getText().toString());
        assertEquals("CC BY 2.0", ((TextView) details.findViewById(R.id.pic_dialog_description)).getText().toString());

        // A dialog with the same owner and description is shown, dismissed and shown again, so a
        // dismissed dialog must be able to show again.
        PicInfoDialog info = new PicInfoDialog(activity, "John Roe", "CC BY 2.0", "");
        info.show();
        ShadowDialog.getLatestDialog().dismiss();
        info.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The page is moved to the last picture before reopening, and the new screen must still
        // start at "1/3".
        pager.setCurrentItem(2);
        PhotosActivity again = open("http://mt.example/gallery/louvre.json");
        TextView againCounter = again.findViewById(R.id.gallery_activity_text);
        TestSupport.waitUntil(() -> againCounter.getText().length() > 0);
        assertEquals("1/3", againCounter.getText().toString());
    }

    /**
     * Returns the owner view whose text equals the credit, or fails the test if no laid-out page
     * shows it.
     */
    private static TextView ownerOnPage(ViewPager pager, String credit) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView owner = pager.getChildAt(i).findViewById(R.id.pic_fragment_owner);
            if (credit.equals(owner.getText().toString())) {
                return owner;
            }
        }
        throw new AssertionError("no page credits " + credit);
    }

    @Test
    public void aFailedFetchShowsTheNetworkError() {
        // No gallery exists at this URL, so the fetch fails and the screen must show "Network
        // error".
        open("http://mt.example/gallery/missing.json");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests for EditPointActivity, opened with a Marker passed as a Serializable "marker" extra. Save
 * must finish the screen with RESULT_OK and the renamed marker, while the toolbar's home item must
 * finish it with RESULT_CANCELED and no result intent.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.beldario.appid719.R;
import com.beldario.appid719.objects.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The edit of a marker's name: the screen the info window opens with request 647.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPointTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a marker named "Louvre" with a random id and starts the screen fully set up, so the
     * name field is already filled from the extra.
     */
    private EditPointActivity open() {
        Marker marker = new Marker();
        marker.setName("Louvre");
        marker.generateRandomId();
        return Robolectric.buildActivity(EditPointActivity.class,
                new Intent(app, EditPointActivity.class).putExtra("marker", marker)).setup().get();
    }

    @Test
    public void saveReturnsTheRenamedMarker() {
        EditPointActivity activity = open();
        EditText name = activity.findViewById(R.id.edit_point_name);
        assertEquals("Louvre", name.getText().toString());

        // Only the text field changes; the save click must copy it into the marker it returns.
        name.setText("Musée du Louvre");
        activity.findViewById(R.id.edit_point_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result marker comes back through serialization, so the test checks the name on the
        // returned copy.
        Marker renamed = (Marker) shadowOf(activity).getResultIntent().getSerializableExtra("marker");
        assertEquals("Musée du Louvre", renamed.getName());
    }

    @Test
    public void toolbarHomeFinishesWithoutAResult() {
        // The name is edited so the test shows that leaving by home drops the change.
        EditPointActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_point_name)).setText("Other");

        // android.R.id.home is the toolbar's up item; clicking it goes through the activity's
        // options menu handling.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No result intent at all, not just an unchanged marker.
        assertNull(shadowOf(activity).getResultIntent());
    }
}

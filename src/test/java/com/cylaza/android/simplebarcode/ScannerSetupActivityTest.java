/*
 * Steps ScannerSetupActivity through its barcode pages with the previous and next buttons. After
 * each step it checks the caption, the drawable resource shown and which buttons are visible. It
 * also checks that the declared parent of the screen is MainActivity.
 */
package com.cylaza.android.simplebarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerSetupActivityTest {
    private ScannerSetupActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ScannerSetupActivity.class).setup().get();
    }

    private void assertStep(String caption, int image, int previous, int next) {
        assertEquals(caption, ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // The shadow of the drawable reports the resource id it was loaded from, so the test can
        // compare against R.drawable values.
        assertEquals(image, shadowOf(((ImageView) activity.findViewById(R.id.barcode)).getDrawable()).getCreatedFromResId());
        assertEquals(previous, activity.findViewById(R.id.previous).getVisibility());
        assertEquals(next, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void nextAndPreviousStepThroughTheFiveBarcodes() {
        // On the first page, previous does nothing and stays hidden.
        activity.findViewById(R.id.previous).performClick();
        assertStep("Factory Reset", R.drawable.factory_reset, View.INVISIBLE, View.VISIBLE);
        activity.findViewById(R.id.next).performClick();
        assertStep("Enable Parameter Scanning", R.drawable.enable_parameters, View.VISIBLE, View.VISIBLE);
        // Four more clicks should end on Disable Parameter Scanning, the last page, where next is
        // hidden.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.next).performClick();
        }
        assertStep("Disable Parameter Scanning", R.drawable.disable_parameters, View.VISIBLE, View.INVISIBLE);
        activity.findViewById(R.id.previous).performClick();
        assertStep("Add Newline After Scan", R.drawable.newline, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void upGoesToTheScanScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // NavUtils resolves the parent declared for this activity, so this checks the target of Up
        // rather than a started intent.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}

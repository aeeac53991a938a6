/*
 * Drives MainActivity under Robolectric and checks its screen text, key handling, dialogs and
 * started intents, with a fresh activity built by start() before each test. Dialogs are found
 * through dialog(), which first runs the main looper's queued work and then takes the latest
 * dialog Robolectric recorded. press() clicks a dialog button and idles again, so the button's
 * effect is in place before the asserts. view() and text() read widgets by id.
 */
package com.cylaza.android.simplebarcode;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The controller is kept so that tests can pause and resume the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so each test begins on a
        // visible screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private static AlertDialog dialog() {
        // Work posted to the main thread, such as the updater stub's dialog, does not run until
        // the looper is idled, so the dialog would not exist yet. With no dialog recorded,
        // dialog() returns null, and the update test relies on that.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        dialog();
    }

    @Test
    public void launcherOpensTheScanScreen() {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // A fresh activity is expected to report zero loaded scans.
        assertEquals("Loaded 0 previous scans", text(R.id.status));
    }

    @Test
    public void scannerKeysAppendToTheScanText() {
        // Shift, 1, 2, Enter should produce "12\n": the shift press adds nothing, Enter adds a
        // newline, and every key-up must be reported as handled.
        for (int key : new int[]{KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertEquals("12\n", text(R.id.contents));
    }

    @Test
    public void subjectDialogSavesOnlyOnSave() {
        view(R.id.filename).setText("old");
        // Cancel runs first and must leave "old"; Save then runs and must store "Shelf 4".
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            view(R.id.filename).performClick();
            AlertDialog dialog = dialog();
            assertEquals("Subject", title(dialog));
            // The appcompat custom frame holds the dialog's own view, whose first child is the
            // text field.
            ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText("Shelf 4");
            press(dialog, button);
            assertEquals(button == BUTTON_POSITIVE ? "Shelf 4" : "old", text(R.id.filename));
        }
    }

    @Test
    public void scansAndSubjectAreKeptAndCleaned() {
        // The text has padded and blank lines: " A \n\nB\nC\n" is expected back as "A\nB\nC\n"
        // after a pause and resume, with three scans counted.
        view(R.id.contents).setText(" A \n\nB\nC\n");
        view(R.id.filename).setText("Shelf 4");
        controller.pause().resume();
        // Only a key-down is sent here, yet "d" must be appended, in lower case because no shift
        // came first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertEquals("A\nB\nC\nd", text(R.id.contents));
        assertEquals("Shelf 4", text(R.id.filename));
        assertEquals("Loaded 3 previous scans", text(R.id.status));
    }

    @Test
    public void everyThirdResumeShowsTheUpdateDialog() throws Exception {
        // setup() already gave the first resume, so this second resume should show nothing.
        controller.pause().resume();
        assertNull(dialog());
        controller.pause().resume();
        // The stub reads the update JSON on a background thread, so this loop idles and waits up
        // to 100 × 50 ms = 5 s for the dialog to be posted.
        for (int i = 0; i < 100 && dialog() == null; i++) {
            Thread.sleep(50);
        }
        AlertDialog dialog = dialog();
        assertEquals("Update Available", title(dialog));
        assertEquals("Ignore", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button should start a VIEW intent for the download URL named in the update
        // JSON.
        press(dialog, BUTTON_POSITIVE);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://apps.updates.example/simplebarcode-1.3.apk", update.getDataString());
    }

    @Test
    public void shareNeedsASubjectThenSendsTheCleanedScans() {
        view(R.id.contents).setText("A\n B\n\n");
        // Without a subject, Share is expected to show an error and start nothing.
        activity.findViewById(R.id.share).performClick();
        assertEquals("Error", title(dialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        view(R.id.filename).setText("Shelf 4");
        activity.findViewById(R.id.share).performClick();
        AlertDialog dialog = dialog();
        // Of "A\n B\n\n", only the two non-blank lines count as barcodes.
        assertEquals("Share 2 barcodes?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share CSV", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        // The shared text is trimmed line by line, with no trailing newline.
        assertEquals("A\nB", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Shelf 4", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void undoRemovesTheLastScan() {
        view(R.id.contents).setText("A\nB\n");
        // Undo drops the last line, so "A\nB\n" becomes "A\n".
        view(R.id.undo).performClick();
        assertEquals("A\n", text(R.id.contents));
    }

    @Test
    public void clearEmptiesTheScreenOnlyOnYes() {
        view(R.id.contents).setText("A\n");
        view(R.id.filename).setText("Shelf 4");
        // "No" comes first and must keep the subject; "Yes" then empties both fields and sets the
        // status to "No Scans".
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            view(R.id.clear).performClick();
            AlertDialog dialog = dialog();
            assertEquals("Delete?", title(dialog));
            press(dialog, button);
            assertEquals(button == BUTTON_POSITIVE ? "" : "Shelf 4", text(R.id.filename));
        }
        assertEquals("", text(R.id.contents));
        assertEquals("No Scans", text(R.id.status));
    }

    @Test
    public void menuOpensScannerSetup() {
        // This call is made only to idle the main looper; the returned dialog is ignored.
        dialog();
        // The action bar is a Toolbar found under the appcompat action_bar id.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.scanner_setup, 0);
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerSetupActivity.class.getName(), setup.getComponent().getClassName());
    }
}

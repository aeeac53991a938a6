/*
 * Collects barcode scans typed in by a keyboard-mode scanner, one per line, and shares them as CSV
 * text under a user-set subject. Each character from a key-down event the activity receives is
 * appended to the scan field. onPause writes the scan text and subject to private preferences, and
 * onResume reads them back, cleans the scans and reports how many were loaded. The clean helper
 * gives reload, sharing and undo one common form: trimmed, non-blank lines joined by newlines.
 */
package com.cylaza.android.simplebarcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MainActivity extends AppCompatActivity {
    /**
     * Preference keys for the scan text and the subject, both kept in the private preferences file
     * named by SETTINGS; onPause and onResume must use the same strings or the saved scans are not
     * found.
     */
    private final String TMP_SAVE = "TMP_SAVE";
    private final String FILENAME = "FILENAME";
    private final String SETTINGS = "SETTINGS";

    private Button btnUndo;
    private Button btnClear;
    private EditText contents;
    private EditText filename;
    private TextView status;
    private ImageButton btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get the references to UI
        contents = findViewById(R.id.contents);
        btnUndo = findViewById(R.id.undo);
        btnClear = findViewById(R.id.clear);
        filename = findViewById(R.id.filename);
        status = findViewById(R.id.status);
        btnShare = findViewById(R.id.share);

        // No focus for the share button
        btnShare.setFocusable(false);

        // Tapping the subject field opens a dialog with its own fresh EditText; only Save copies
        // that text into the field, and Cancel closes the dialog leaving the subject as it was.
        filename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText tmp = new EditText(MainActivity.this);

                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Subject")
                        .setView(tmp)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                filename.setText(tmp.getText());
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get saved values from preferences
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // Saved text goes through clean, so blank lines and surrounding whitespace are gone after
        // a reload. A newline ends the last scan, so the next one starts its own line.
        String saved = clean(preferences.getString(TMP_SAVE, ""));
        contents.setText(saved.isEmpty() ? saved : saved + "\n");
        filename.setText(preferences.getString(FILENAME, ""));

        // Update the status text box
        String msg = contents.getText().toString();
        // Counts newline characters in the reloaded text, where each scan ends with one, so
        // "A\nB\nC\n" gives 3.
        int count = 0;
        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) == '\n') {
                count++;
            }
        }
        status.setText("Loaded " + count + " previous scans");

        // Check for app updates
        appUpdatingTasks();
    }

    /**
     * Builds and starts an AppUpdater check on every resume, reading update data from a JSON file
     * and showing the result in a dialog that cannot be cancelled; showEvery(3) has the library
     * show it only on every third check.
     */
    private void appUpdatingTasks() {
        new AppUpdater(this)
                .setButtonDismiss("Ignore")
                .setButtonUpdate("Update")
                .setCancelable(false)
                .setContentOnUpdateAvailable("An update is available for SimpleBarcode.")
                .setContentOnUpdateNotAvailable("No update is available for SimpleBarcode")
                .setDisplay(Display.DIALOG)
                .setTitleOnUpdateAvailable("Update Available")
                .setTitleOnUpdateNotAvailable("Up to Date")
                .setUpdateJSON("https://apps.updates.example/simplebarcode.json")
                .setUpdateFrom(UpdateFrom.JSON)
                .showEvery(3)
                .setButtonDoNotShowAgain(null)
                .start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save values to preferences
        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences(SETTINGS, MODE_PRIVATE).edit();
        editor.putString(TMP_SAVE, contents.getText().toString());
        editor.putString(FILENAME, filename.getText().toString());
        // commit writes synchronously before onPause returns; the raw field text is stored, and
        // cleaning happens only when it is loaded again.
        editor.commit();
    }

    /**
     * Scanner input arrives as key events. Each key-down character, including the newline sent
     * after a scan, is appended to the scan text; keys with no character, such as shift, add
     * nothing. Returning true marks the event handled; Back goes on to the activity, so it leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getUnicodeChar() != 0) {
            contents.append((char) event.getUnicodeChar() + "");
        }
        return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: key-up events are consumed except Back, which has to reach the
        // superclass for the activity to close.
        return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    /**
     * String.split drops trailing empty strings, and the filter removes any blank or
     * whitespace-only line left inside; for example "  A\n\n B \n" becomes "A\nB", and an empty or
     * all-blank input gives the empty string.
     */
    private String clean(String contents) {
        return Arrays.stream(contents.split("\n"))
                .map(item -> item.trim())
                .filter(item -> !item.isEmpty())
                .collect(Collectors.joining("\n"));
    }

    /**
     * Refuses to share until a subject is set, because the subject becomes the shared title and
     * subject; otherwise it asks for confirmation and shows the cleaned scan count.
     */
    public void share(View view) {
        Log.v("SIMPLE_BARCODE", "Share button clicked!");
        if (filename.getText().toString().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("You must enter a subject before you can share the scan results.")
                    .setPositiveButton("OK", null)
                    .create().show();
        } else {
            String scans = clean(contents.getText().toString());
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Share?")
                    .setMessage("Share " + (scans.isEmpty() ? 0 : scans.split("\n").length) + " barcodes?")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The text is cleaned again here instead of reusing scans, so what
                            // gets shared is whatever the field holds when Yes is tapped.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, clean(contents.getText().toString()));
                            sendIntent.setType("text/csv");
                            sendIntent.putExtra(Intent.EXTRA_TITLE, filename.getText().toString());
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename.getText().toString());

                            // The chooser lets the user pick the receiving app; the body is sent
                            // as text/csv, one barcode per line with no header.
                            Intent shareIntent = Intent.createChooser(sendIntent, "Share CSV");
                            startActivity(shareIntent);
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Drops the last scan by cleaning the text, removing its final line and joining the rest
     * again. For "A\nB\n" the list [A, B] loses B and the field becomes "A\n", so the next scan
     * still starts on its own line; the status text is left unchanged.
     */
    public void undo(View view) {
        List<String> lines = new ArrayList<>(Arrays.asList(clean(contents.getText().toString()).split("\n")));
        if (lines.size() > 0) {
            lines.remove(lines.size() - 1);
        }
        contents.setText(String.join("\n", lines).trim() + "\n");
    }

    /**
     * Only Yes empties the subject and scan fields and resets the status; the emptied values
     * replace the saved ones at the next onPause.
     */
    public void clear(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("Delete?")
                .setMessage("Are you sure you want to clear out all previous scans?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        filename.setText("");
                        contents.setText("");
                        status.setText("No Scans");
                    }
                })
                .setNegativeButton("No", null).create();
        alertDialog.show();
    }

    /**
     * Inflates the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When a menu option is clicked, launches the scanner setup screen
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item opens the setup screen, since the selected item is not checked.
        Intent i = new Intent(this, ScannerSetupActivity.class);
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Walks the user through five scanner configuration steps, one at a time, each a barcode image
 * with a caption. The images and messages arrays run in parallel, so the same position indexes
 * both and they must stay the same length. The position starts at 0, and next and previous move it
 * by one, hiding whichever button would step past an end and showing the other.
 */
package com.cylaza.android.simplebarcode;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

/**
 * Activity for displaying how to setup the Scanner
 */
public class ScannerSetupActivity extends AppCompatActivity {

    /**
     * Barcode drawables in step order; entry i pairs with messages[i].
     */
    private int[] images = new int[]{R.drawable.factory_reset,
                                     R.drawable.enable_parameters,
                                     R.drawable.keyboard,
                                     R.drawable.newline,
                                     R.drawable.disable_parameters};

    private String[] messages = new String[] {"Factory Reset",
                                              "Enable Parameter Scanning",
                                              "Enable Keyboard",
                                              "Add Newline After Scan",
                                              "Disable Parameter Scanning"};

    private Button next;
    private Button previous;
    private TextView message;
    private ImageView barcode;

    private int position;

    /**
     * When we first open up the setup activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_setup);

        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        message = findViewById(R.id.message);
        barcode = findViewById(R.id.barcode);
    }

    /**
     * When we click on the next button
     */
    public void next(View view) {
        // Guards the last step: with five steps the position stops at 4, where next is hidden
        // because there is no further step, and any forward move makes previous visible.
        if ((position + 1) < messages.length) {
            position++;
            barcode.setImageResource(images[position]);
            message.setText(messages[position]);
            if ((position + 1) >= messages.length) {
                next.setVisibility(View.INVISIBLE);
            }
            previous.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When we click on the previous button
     */
    public void previous(View view) {
        // Mirror of next: the position never drops below 0, reaching step 0 hides the previous
        // button, and any move back shows next again.
        if ((position - 1) >= 0) {
            position--;
            barcode.setImageResource(images[position]);
            message.setText(messages[position]);
            if ((position - 1) < 0) {
                previous.setVisibility(View.INVISIBLE);
            }
            next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes back to the parent activity when a menu item is selected
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        NavUtils.navigateUpFromSameTask(this);
        return super.onOptionsItemSelected(item);
    }
}

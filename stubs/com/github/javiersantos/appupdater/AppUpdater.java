/*
 * Stand-in for the AppUpdater library, which no registry reached here serves: the members that
 * MainActivity calls. The system property appupdater.host, where set, takes the place of the update
 * JSON URL's scheme and host, so that runs on this machine read stubs/simplebarcode.json.
 */
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class AppUpdater {
    private final Context context;
    private String buttonDismiss;
    private String buttonUpdate;
    private boolean cancelable = true;
    private String contentOnUpdateAvailable;
    private String contentOnUpdateNotAvailable;
    private String titleOnUpdateAvailable;
    private String titleOnUpdateNotAvailable;
    private String updateJSON;
    private int showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setButtonDismiss(String text) {
        buttonDismiss = text;
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        buttonUpdate = text;
        return this;
    }

    /**
     * The text is ignored and no such button is ever shown; the library adds a button that stops
     * later update dialogs.
     */
    public AppUpdater setButtonDoNotShowAgain(String text) { // null from MainActivity: no such button
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String text) {
        contentOnUpdateAvailable = text;
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String text) {
        contentOnUpdateNotAvailable = text;
        return this;
    }

    /**
     * The argument is ignored and the result is always a dialog; the library can also use a
     * snackbar or a notification.
     */
    public AppUpdater setDisplay(Display display) { // DIALOG, the only one
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String text) {
        titleOnUpdateAvailable = text;
        return this;
    }

    public AppUpdater setTitleOnUpdateNotAvailable(String text) {
        titleOnUpdateNotAvailable = text;
        return this;
    }

    public AppUpdater setUpdateJSON(String url) {
        updateJSON = url;
        return this;
    }

    /**
     * The argument is ignored and the JSON URL is always fetched; the library also reads other
     * sources, such as GitHub or an XML file.
     */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) { // JSON, the only one
        return this;
    }

    public AppUpdater showEvery(int times) {
        showEvery = times;
        return this;
    }

    public void start() {
        // The count lives in the preferences, so it survives a restart.
        SharedPreferences preferences = context.getSharedPreferences("AppUpdater", Context.MODE_PRIVATE);
        int checks = preferences.getInt("checks", 0) + 1;
        preferences.edit().putInt("checks", checks).apply();
        if (checks % showEvery != 0) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String host = System.getProperty("appupdater.host");
                URL url = new URL(host == null ? updateJSON : host + new URL(updateJSON).getPath());
                JSONObject json;
                try (InputStream in = url.openStream()) {
                    json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                boolean newer = json.getInt("latestVersionCode") > installed;
                String download = json.getString("url");
                main.post(() -> show(newer, download));
            } catch (Exception e) {
                // No answer, as on a device without network: nothing is shown.
            }
        }).start();
    }

    private void show(boolean newer, String download) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setNegativeButton(buttonDismiss, null);
        if (newer) {
            builder.setTitle(titleOnUpdateAvailable)
                    .setMessage(contentOnUpdateAvailable)
                    .setPositiveButton(buttonUpdate, (dialog, which) ->
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download))));
        } else {
            builder.setTitle(titleOnUpdateNotAvailable).setMessage(contentOnUpdateNotAvailable);
        }
        builder.show();
    }
}

/*
 * Runs in two steps as an AsyncTask started with an activity: doInBackground reads the published
 * number and compares it off the main thread, and onPostExecute, on the main thread, shows the
 * dialog only when that comparison returned true.
 */
package com.alnetro.fishing3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.net.URL;
import java.util.Scanner;

/**
 * Offers the update when the newest published versionCode, read as plain text from string
 * update_url, is higher than the installed one. Nothing is shown when the address can't be read.
 */
public class UpdateAlertTask extends AsyncTask<Activity, Void, Boolean> {
    private Activity activity;

    @Override
    protected Boolean doInBackground(Activity... activities) {
        // Kept in a field because onPostExecute receives only the Boolean but still needs the
        // activity for the dialog and the store link.
        activity = activities[0];
        try (Scanner in = new Scanner(new URL(activity.getString(R.string.update_url)).openStream())) {
            // Only the first whitespace-separated integer counts, and non-numeric or empty text
            // throws and yields false. For example, published 2 against installed 1 gives true,
            // and equal numbers give false.
            int published = in.nextInt();
            return published > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("UpdateAlertTask", "no published version: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newer) {
        if (!newer) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(activity.getString(R.string.app_name))
                .setMessage("A new version is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the store page for this app's own package id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}

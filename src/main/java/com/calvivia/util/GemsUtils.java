package com.calvivia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by every screen: field checks, network state, the progress dialog, dates,
 * report tokens and the common alerts.
 */
public class GemsUtils {

    /**
     * These are 62 characters, so each token character carries about 5.95 bits, and a 36-character
     * token about 214 bits.
     */
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * There is one dialog for the whole app. Showing and removing it must happen on the main
     * thread.
     */
    private static ProgressDialog progressDialog;

    /**
     * Marks an empty (or blank) field with an error and says so, so the caller can stop there.
     */
    public static boolean isEmptyEdittextField(EditText editText) {
        // trim() makes input of only spaces count as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            editText.requestFocus();
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Only one dialog is kept: a new one replaces the one still showing.
     */
    public static void showProgressDialog(Context context) {
        // Removing first ensures the previous dialog is dismissed instead of staying on screen
        // with no reference left to it.
        removeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // The dialog is not cancelable, so only removeProgressDialog() closes it. Every request
        // must call that on both its success and its error path.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a second call does
        // nothing.
        progressDialog = null;
    }

    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Sortable as text, which the report queries rely on for their order.
     */
    public static String getTodayDateTime() {
        // Example output: "2026-01-05 09:00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" stamp into the time shown in the report list.
     */
    public static String parseDateTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
            // Example: "2026-01-05 14:30:00" becomes "02:30 PM".
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            // Text that does not parse is shown as stored.
            return dateTime;
        }
    }

    /**
     * A length of 0 gives an empty string. A negative length throws in the StringBuilder
     * constructor.
     */
    public static String generateTokenKey(int length) {
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return token.toString();
    }

    /**
     * GPS is off: offers the location settings.
     */
    public static void showSettingsAlert(Context context) {
        showAlert(context, "GPS settings", "GPS is not enabled. Do you want to go to the settings menu?", "Settings",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user that a newer version is in the store and offers to open its page.
     */
    public static void versionAlert(Context context) {
        // The store page is looked up by this app's own package name.
        showAlert(context, "Update available", "A new version of this app is available. Please update it.", "Update",
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * An alert whose positive button opens the given screen; the other button only closes it.
     */
    private static void showAlert(final Context context, String title, String message, String action, final Intent intent) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * How many columns of the given width in dp fit across the screen, at least one.
     */
    public static int autoAdjustColumns(Context context, int columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.75 is about 392.7 dp, and 120 dp columns truncate that to
        // 3.
        int columns = (int) (displayMetrics.widthPixels / displayMetrics.density / columnWidthDp);
        // A column wider than the screen still gives 1.
        return Math.max(columns, 1);
    }
}

/*
 * Static helpers shared by screens. They cover a blocking progress dialog with guarded show and
 * hide, network and email checks, toasts, the soft keyboard and a fade between activities. They
 * also convert server timestamps and lay out text, setting a first-line indent or finding a text
 * size that fits a width. Every date helper parses or writes through serverFormat, which reads the
 * server pattern in UTC. Output is formatted in the device's own zone.
 */
package com.solnenex.cidyaf.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    // Dates on the wire are in UTC
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The progress dialog, made once per screen and shown while a call runs */
    public static Dialog showCustomDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Not cancelable, so back presses and outside touches leave it up until hideProgressDialog
        // dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showProgressDialog(Dialog dialog) {
        // Both guards make repeat or null calls harmless: showing a visible dialog or hiding a
        // hidden one does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no default network, getActiveNetworkInfo returns null, so this gives false instead
        // of throwing.
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        // Pattern.matcher throws NullPointerException for null, so callers must pass a non-null
        // string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Hiding needs a window token, so when nothing has focus the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request, not a force, so the keyboard may stay hidden, for example
        // when the view does not have focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Must be called right after startActivity or finish, and the context must be an Activity or
     * the cast throws.
     */
    public static void callNextActivityAnimation(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Going back uses the same fade as going forward */
    public static void callPreviousActivityAnimation(Context context) {
        callNextActivityAnimation(context);
    }

    /** Now, as the server writes dates */
    public static String getJournalDetailCurrentDate() {
        return serverFormat().format(new Date());
    }

    /** Server date to local time, same format */
    public static String convertJournalTimeStamp(String date) {
        return convertServerDate(date, SERVER_DATE_FORMAT);
    }

    /** Server date to the local date and time shown beside a journal entry */
    public static String convertJournalDetailTimeStamp(String date) {
        return convertServerDate(date, "dd/MM/yyyy hh:mm a");
    }

    private static String convertServerDate(String date, String pattern) {
        try {
            // The output formatter has no zone set, so it uses the device's zone. For example,
            // 14:30 UTC on a device at UTC+2 gives 04:30 PM in the detail pattern.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(serverFormat().parse(date));
        } catch (ParseException e) {
            // Unparseable text comes back unchanged, so callers show the raw string instead of
            // handling an exception.
            return date;
        }
    }

    private static SimpleDateFormat serverFormat() {
        // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits and separators matching the server text whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static void makeParagraph(int place, TextView tv, String str) {
        // place -- indent of the first line of the paragraph.
        SpannableString mSSBuilder = new SpannableString(str);
        // The first line is indented by place pixels and the following lines by 0, across the
        // whole string.
        LeadingMarginSpan mLMSpan = new LeadingMarginSpan.Standard(place, 0);
        mSSBuilder.setSpan(mLMSpan, 0, mSSBuilder.length(), 0);
        tv.setText(mSSBuilder);
        // Adds 40 pixels of extra space between lines with the normal multiplier of 1, replacing
        // any spacing set in the layout.
        tv.setLineSpacing(40, 1);
    }

    /** A paint with the largest text size, up to the height, at which the view's text fits the width */
    public static Paint adjustTextSize(TextView textView, int width, int height) {
        // A copy, so shrinking it never changes the view; the caller must apply the returned
        // paint's size.
        Paint paint = new Paint(textView.getPaint());
        String text = textView.getText().toString();
        float size = height;
        paint.setTextSize(size);
        // Steps down one unit at a time from the height and stops at 1 even if the text still does
        // not fit. If the text measures 300 px at size 60 and scales with size, a width of 200
        // stops at 40.
        while (size > 1 && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        return paint;
    }
}

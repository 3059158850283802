/*
 * Shows single-button OK dialogs with MaterialDialog on the context given at construction, which
 * must be an Activity because every method casts it. The three methods differ only in what
 * pressing OK does: close the dialog, close it and send a local "TabBottomFragment" broadcast with
 * Position 3, or close it and finish the hosting activity with a return animation. Only a positive
 * button is set, so neutral and negative callbacks stay empty.
 */
package com.solnenex.cidyaf.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.utils.AppUtils;

public class AlertOK {
    /**
     * Used for the dialog builder, the broadcast manager and finish().
     */
    private Context context;
    //Constructor
    public AlertOK(Context context) {
        this.context = context;
    }

    public void showpopup(String message) {

        // The cast throws ClassCastException if this was built with a non-Activity context such as
        // the application context.
        new MaterialDialog.Builder((Activity) context)
                .content(message)
                .positiveText("OK")
                .positiveColorRes(R.color.app_text_color)
                .callback(new MaterialDialog.FullCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    // No neutral or negative button is configured, so these FullCallback methods
                    // are never reached in practice.
                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build().show();
    }

    public void showpopupWithClickEvent(String message) {

        new MaterialDialog.Builder((Activity) context)
                .content(message)
                .autoDismiss(false)
                .positiveText("OK")
                .positiveColorRes(R.color.app_text_color)
                .callback(new MaterialDialog.FullCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Only receivers registered in this process for the "TabBottomFragment"
                        // action get this; Position is always 3.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TabBottomFragment")
                                .putExtra("Position", 3));
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build().show();
    }

    public void showpopupWithActivityClickEvent(String message) {

        new MaterialDialog.Builder((Activity) context)
                .content(message)
                .autoDismiss(false)
                .positiveText("OK")
                .positiveColorRes(R.color.app_text_color)
                .callback(new MaterialDialog.FullCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The dialog is dismissed before the activity finishes, so it is not left
                        // showing on a closing activity.
                        dialog.dismiss();
                        ((Activity) context).finish();
                        AppUtils.callPreviousActivityAnimation(context);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build().show();
         }

}

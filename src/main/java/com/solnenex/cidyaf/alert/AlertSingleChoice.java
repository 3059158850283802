/*
 * Shows a MaterialDialog with a single-choice list of strings, preselecting the entry that matches
 * a TextView's current text, and writes the chosen entry back into that TextView.
 */
package com.solnenex.cidyaf.alert;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.R;

import java.util.ArrayList;

public class AlertSingleChoice {
    ArrayList<String> arrayList = new ArrayList<>();
    TextView outputTextView;
    private Context context;
    String title;
    TextView dropDownTitleTextView;

    //Constructor
    public AlertSingleChoice(Context context, ArrayList<String> arrayList, TextView outputTextView,String title) {
        this.context = context;
        this.arrayList = arrayList;
        this.outputTextView = outputTextView;
        this.title = title;
    }

    public void showpopup(View v) {

        String mStringArray[] = new String[arrayList.size()];
        mStringArray = arrayList.toArray(mStringArray);

        // The context must be an Activity, otherwise this cast throws a ClassCastException.
        new MaterialDialog.Builder((Activity) context)
                .title(title)
                .titleColorRes(R.color.app_text_color)
                .positiveColorRes(R.color.app_text_color)
                .items(mStringArray)
                .itemsCallbackSingleChoice(arrayList.indexOf(outputTextView.getText().toString()), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, String text) {

                        // The selected item's text replaces the TextView content directly; the
                        // position passed in which is not used.
                        outputTextView.setText(text);
                        return ;
                    }
                })
                .positiveText("choose")
                .build().show();

    }
}

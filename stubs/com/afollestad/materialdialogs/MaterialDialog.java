// Stand-in for material-dialogs' MaterialDialog (com.afollestad:material-dialogs, 2015 API): a Dialog built in code
// with title, content, an inflated custom view, a single-choice item list and a positive button.
package com.afollestad.materialdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialDialog extends Dialog implements View.OnClickListener {

    public interface FullCallback {
        void onPositive(MaterialDialog dialog);
        void onNeutral(MaterialDialog dialog);
        void onNegative(MaterialDialog dialog);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View view, int which, String text);
    }

    private final Builder builder;
    private final View customView;
    private final ListView listView;
    private final Button positiveButton;

    protected MaterialDialog(Builder b) {
        super(b.activity);
        builder = b;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Activity ctx = b.activity;
        int pad = dp(24);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        TextView title = new TextView(ctx);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, 0, dp(16));
        if (b.titleColor != null) title.setTextColor(b.titleColor);
        title.setText(b.title);
        title.setVisibility(isEmpty(b.title) ? View.GONE : View.VISIBLE);
        root.addView(title, wrapHeight(0));

        TextView content = new TextView(ctx);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setText(b.content);
        content.setVisibility(isEmpty(b.content) ? View.GONE : View.VISIBLE);
        root.addView(content, wrapHeight(0));

        if (b.customViewRes != 0) {
            customView = LayoutInflater.from(ctx).inflate(b.customViewRes, root, false);
            root.addView(customView, wrapHeight(1));
        } else {
            customView = null;
        }

        if (b.items != null) {
            listView = new ListView(ctx);
            listView.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_single_choice, b.items));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (b.selectedIndex >= 0 && b.selectedIndex < b.items.length) {
                listView.setItemChecked(b.selectedIndex, true);
                listView.setSelection(b.selectedIndex);
            }
            root.addView(listView, wrapHeight(1));
        } else {
            listView = null;
        }

        positiveButton = new Button(ctx, null, android.R.attr.borderlessButtonStyle);
        positiveButton.setText(b.positiveText);
        if (b.positiveColor != null) positiveButton.setTextColor(b.positiveColor);
        positiveButton.setVisibility(isEmpty(b.positiveText) ? View.GONE : View.VISIBLE);
        positiveButton.setOnClickListener(this);
        LinearLayout.LayoutParams lp = wrapHeight(0);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.END;
        lp.topMargin = dp(8);
        root.addView(positiveButton, lp);

        setContentView(root);
    }

    public View getActionButton(DialogAction which) {
        // This stub builds only a positive button, so NEUTRAL and NEGATIVE give null and onNeutral
        // and onNegative are never called. The library builds all three action buttons.
        return which == DialogAction.POSITIVE ? positiveButton : null;
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public void onClick(View v) {
        if (builder.callback != null) builder.callback.onPositive(this);
        if (builder.listCallback != null && listView != null) {
            int which = listView.getCheckedItemPosition();
            if (which >= 0 && which < builder.items.length) {
                View itemView = listView.getChildAt(which - listView.getFirstVisiblePosition());
                builder.listCallback.onSelection(this, itemView, which, builder.items[which]);
            }
        }
        if (builder.autoDismiss) dismiss();
    }

    private int dp(int value) {
        return Math.round(value * builder.activity.getResources().getDisplayMetrics().density);
    }

    private static LinearLayout.LayoutParams wrapHeight(float weight) {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
    }

    private static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static class Builder {
        private final Activity activity;
        private String title, content, positiveText;
        private ColorStateList titleColor, positiveColor;
        private int customViewRes;
        private String[] items;
        private int selectedIndex = -1;
        private ListCallback listCallback;
        private FullCallback callback;
        private boolean autoDismiss = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColor = activity.getResources().getColorStateList(colorRes, activity.getTheme());
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder customView(int layoutRes) {
            customViewRes = layoutRes;
            return this;
        }

        public Builder items(String[] items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            positiveColor = activity.getResources().getColorStateList(colorRes, activity.getTheme());
            return this;
        }

        public Builder callback(FullCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}

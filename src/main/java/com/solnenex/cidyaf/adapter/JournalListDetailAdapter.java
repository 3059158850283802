/*
 * Binds a list of journal entries to rows that show the entry's template text and its converted
 * timestamp. All sizes come from the single textSize passed in, which is treated as pixels:
 * calculateSize derives the padding once, and getView scales the fonts per row. Rows are recycled
 * through a ViewHolder stored in each view's tag. A long press on the text hands that TextView to
 * CopyAndPaste.
 */
package com.solnenex.cidyaf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.customclass.CopyAndPaste;
import com.solnenex.cidyaf.object.JournalListDetailObject;
import com.solnenex.cidyaf.utils.AppUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class JournalListDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context activity;
    private ArrayList<JournalListDetailObject> data;
    /**
     * Pixel size; for example, textSize 20 gives smallsize 16.0 and padding 16.
     */
    float textSize;
    float smallsize;
    int padding = 0;
    private CopyAndPaste copyAndPaste;
    public JournalListDetailAdapter(Context activity,
                          ArrayList<JournalListDetailObject> details, float textSize) {
        this.activity = activity;
        this.data = details;
        this.textSize = textSize;
        copyAndPaste =  new CopyAndPaste(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Must run after textSize is assigned, or padding would be derived from 0.
        calculateSize();
    }
    private void calculateSize(){
        smallsize = (float) (textSize * 0.8);
        padding = (int) smallsize;
    }
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the JournalListDetailObject.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only on first inflation; recycled rows reuse the holder cached in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.journal_list_detail_row, null);
            holder = new ViewHolder();
            holder.parentLayout = (LinearLayout) convertView
                    .findViewById(R.id.listRow);
            holder.contentTextView = (TextView) convertView
                    .findViewById(R.id.contentTextView);
            holder.timestampTextView = (TextView) convertView
                    .findViewById(R.id.timestampTextView);
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.contentLayout);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        String text = data.get(position).getTemplateText();
        String date = data.get(position).getTimeStamp();
        String convertedDate = AppUtils.convertJournalDetailTimeStamp(date);
        holder.timestampTextView.setText(convertedDate);
        holder.contentTextView.setText(text);
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Content text is 0.9 of textSize in pixels, so 20 gives 18px; the timestamp below uses
        // 0.8.
        holder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize * 0.9) );

        // Entries shorter than 5 characters get double left padding (32 when padding is 16); a
        // null text would throw here.
        if(text.length()<5){
            holder.contentTextView.setPadding(padding+padding,padding,padding,padding);
        }else{
            holder.contentTextView.setPadding(padding,padding,padding,padding);
        }

        holder.timestampTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize * 0.8) );
        AppUtils.makeParagraph(0,holder.contentTextView,holder.contentTextView.getText().toString());
        // The listener is set again on every bind, so the captured holder refers to the row's
        // current text.
        holder.contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyAndPaste.copyOption(holder.contentTextView);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        return convertView;
    }

    public class ViewHolder {
        LinearLayout parentLayout;
        TextView contentTextView;
        TextView timestampTextView;
        LinearLayout contentLayout;

    }
}

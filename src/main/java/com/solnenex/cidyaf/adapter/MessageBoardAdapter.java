/*
 * Binds message-board entries to recycled rows showing a title, a message body with tappable links
 * and a creation day. Text sizes scale from the base text size and the left indent from screen
 * width, computed once in calculateSize; each bind reapplies them along with the entry's text.
 * Creation stamps in yyyy-MM-dd HH:mm:ss form are shown as dd/MM/yyyy, falling back to the raw
 * string when they cannot be parsed.
 */
package com.solnenex.cidyaf.adapter;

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
import com.solnenex.cidyaf.object.MessageBoardObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageBoardAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context activity;
    private ArrayList<MessageBoardObject> data;
    int height;
    int width;
    float textSize;
    /**
     * These defaults are overwritten by calculateSize in the constructor.
     */
    float titleTextSize = 12;
    float contentTextSize = 10;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    float smallsize;
    int rowHeight;
    int marginLeft;

    public MessageBoardAdapter(Context activity,
                               ArrayList<MessageBoardObject> details, int height, int width,
                               float textSize) {
        this.activity = activity;
        this.data = details;
        this.height = height;
        this.width = width;
        this.textSize = textSize;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Must follow the field assignments above, since the sizes derive from textSize and width.
        calculateSize();
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the message object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * For width 1080 marginLeft is 71 (1080 × 0.066 = 71.28, truncated); titleTextSize just copies
     * the base size.
     */
    private void calculateSize() {
        titleTextSize = textSize;
        contentTextSize = (float) (textSize * 0.8);
        marginLeft = (int) (width * 0.066);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in the tag; recycled rows skip the
        // lookups but still get every value below reset.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_row, null);
            holder = new ViewHolder();
            holder.parentLayout = (LinearLayout) convertView
                    .findViewById(R.id.listRow);
            holder.messageTitleTextView = (TextView) convertView
                    .findViewById(R.id.messageTitleTextView);
            holder.messageContentTextView = (TextView) convertView
                    .findViewById(R.id.messageContentTextView);
            holder.dateTextView = (TextView) convertView
                    .findViewById(R.id.dateTextView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.messageTitleTextView.setText(data.get(position)
                .getMessageTitle());
        holder.messageContentTextView.setText(data.get(position)
                .getMessageMessage());
        // LinkMovementMethod lets link spans in the message body respond to taps; it is set on
        // every bind because the view may be reused.
        holder.messageContentTextView
                .setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateTextView.setText(getInputDateString(data.get(position)
                .getMessageCreated()));
        // The title uses 90% and both body and date use 80% of titleTextSize, e.g. a 40 px base
        // gives 36 px and 32 px.
        holder.messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (titleTextSize * 0.9));
        holder.messageContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (titleTextSize * 0.8));
        holder.dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (titleTextSize * 0.8));
        holder.messageTitleTextView.setPadding(marginLeft, 0, 0, 0);
        // The body shares the title's indent, with a top gap of a third and a bottom gap of half
        // of it: 23 px and 35 px when the indent is 71.
        holder.messageContentTextView.setPadding(marginLeft, marginLeft / 3, 0,
                marginLeft / 2);

        return convertView;
    }

    public class ViewHolder {
        LinearLayout parentLayout;
        TextView messageContentTextView;
        TextView messageTitleTextView;
        TextView dateTextView;
    }

    /**
     * Builds a fresh day-only formatter per call; when parsing fails the input string is returned
     * unchanged.
     */
    private String getInputDateString(String date) {
        DateFormat targetFormat = new SimpleDateFormat(
                "dd/MM/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        return targetFormat.format(parsedDate);
    }
}

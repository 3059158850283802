/*
 * Shows a list of strings as rows from church_list_row, one row per element of the list passed in.
 * Every row's text is sized in raw pixels and padded from the screen height given once at
 * construction. Recycled row views are reused, and the item id is simply the row position.
 */
package com.solnenex.cidyaf.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnenex.cidyaf.R;

import java.util.ArrayList;

public class ChurchListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<String> data;
    float textSize;
    int rowPadding;

    public ChurchListAdapter(Context activity, ArrayList<String> details, int height, int width, float textSize) {
        this.data = details;
        this.textSize = textSize;
        // Padding is 1.5% of the height, truncated to an int: a height of 1920 gives 28.8, so each
        // side gets 28 pixels.
        rowPadding = (int) (height * 0.015);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is offered, so text, size and padding must
        // be set on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.church_list_row, parent, false);
        }
        TextView churchNameTextView = (TextView) convertView.findViewById(R.id.churchNameTextView);
        churchNameTextView.setText(data.get(position));
        // The size is read as pixels, not sp, so the caller must pass a value already scaled for
        // the screen.
        churchNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        churchNameTextView.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
        return convertView;
    }
}

/*
 * Binds a list of journal entries to recycled rows showing a capitalised name, template text and a
 * relative timestamp. Row dimensions and text sizes are fractions of the screen height, width and
 * base text size given to the constructor, worked out once in calculateSize and reapplied on every
 * bind. Each timestamp is normalised through AppUtils, reduced to a day string and compared
 * against the today and yesterday strings captured at construction, which chooses between a
 * "Yesterday" label, a clock time or the plain day.
 */
package com.solnenex.cidyaf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.object.JournalListObject;
import com.solnenex.cidyaf.utils.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JournalAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context activity;
    private ArrayList<JournalListObject> data;
    String yesterdayDate ="";
    String todayDate = "";
    int height;
    int width;
    /**
     * Pattern of timestamps after AppUtils conversion, shared by getConvertedDate and
     * getInputDateString.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only pattern used both for the reference days and for row dates, so entries from the
     * same day produce equal strings.
     */
    DateFormat currentDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    float textSize;
    int rowHeight;
    float smallsize;
    int marginLeft;
    int timePadding;
    int rightArrowHeight;
    int rightArrowWidth;
    public JournalAdapter(Context activity,
                          ArrayList<JournalListObject> details, int height, int width, float textSize) {
        this.activity = activity;
        this.data = details;
        this.height = height;
        this.width = width;
        this.textSize = textSize;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Reference days are captured once here, so every comparison uses the day on which the
        // adapter was created.
        yesterdayDate = getYesterdayDateString();
        todayDate = getToDayDateString();
        // Runs after height, width and textSize are stored; every size field stays zero until
        // then.
        calculateSize();
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the entry; the entry has to be read from the list passed to
     * the constructor.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * For a 1080x1920 screen this gives rowHeight 224, marginLeft 62, timePadding 27,
     * rightArrowHeight 48 and rightArrowWidth 27, each fraction truncated to int.
     */
    private void calculateSize(){
        rowHeight = (int)(height*0.117);
        smallsize = textSize;
        marginLeft = (int)(width*0.058);
        timePadding = (int)(width*0.025);
        rightArrowHeight = (int)(height*0.025);
        rightArrowWidth = (int)(width*0.025);
    }
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated once and its child views cached in a ViewHolder kept as the tag;
        // recycled rows reuse that holder, so everything below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.journal_list_row, null);
            holder = new ViewHolder();
            holder.parentLayout = (LinearLayout) convertView
                    .findViewById(R.id.listRow);
            holder.userNameTextView = (TextView) convertView
                    .findViewById(R.id.userNameTextView);
            holder.descriptionTextView = (TextView) convertView
                    .findViewById(R.id.descriptionTextView);
            holder.timestampTextView = (TextView) convertView
                    .findViewById(R.id.timestampTextView);
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.contentLayout);
            holder.rightArrow = (ImageView) convertView
                    .findViewById(R.id.rightArrowImageView);
            holder.dateArrowLayout = (LinearLayout) convertView.findViewById(R.id.dateArrowLayout);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The row is inflated without a parent, so its root gets no list layout params from XML;
        // the fixed row height is applied here on every bind.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,rowHeight);
        holder.parentLayout.setLayoutParams(params);

        // Reset on each bind because a recycled view may still carry another entry's friend id.
        holder.timestampTextView.setTag(data.get(position).getFriendId());
        holder.contentLayout.setPadding(marginLeft, 0, 0, 0);
        LinearLayout.LayoutParams stampParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        stampParams.setMargins(0, timePadding, 0, 0);
        holder.timestampTextView.setLayoutParams(stampParams);

        String name = data.get(position).getFullName();
        // The length guard keeps substring off an empty name; only the first character is
        // upper-cased, e.g. "abc" becomes "Abc".
        if (name.length() > 0)
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        holder.userNameTextView.setText(name);
        String date = data.get(position).getCreatedDate();
        String convertedDate= getConvertedDate(date);
        holder.timestampTextView.setText(convertedDate);
        holder.descriptionTextView.setText(data.get(position).getTemplateText());
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(rightArrowWidth,rightArrowHeight);

        // Margins derive from the arrow height: with 48 the arrow gets 48 on the left and 24 above
        // and below.
        arrowParams.setMargins(rightArrowHeight, rightArrowHeight/2, 0, rightArrowHeight/2);
        arrowParams.gravity=Gravity.CENTER_HORIZONTAL;
        holder.rightArrow.setLayoutParams(arrowParams);
        holder.userNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
        // Description and timestamp use 80% of the base size, e.g. 40 px becomes 32 px.
        holder.descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize * 0.8) );
        holder.timestampTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize * 0.8) );
        // Leaves a right gap as wide as the row is tall, 224 px in the 1920-high example.
        holder.descriptionTextView.setPadding(0,rightArrowHeight/2,rowHeight,0);
        holder.timestampTextView.setPadding(0,rightArrowHeight,rightArrowHeight,0);

        // Derived from height rather than width: 1920 gives 633; the weight of 1 lets this column
        // also take a share of leftover row space.
        int dateLayoutWidth = (int)(height*0.33);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(dateLayoutWidth,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        dateParams.gravity = Gravity.RIGHT;
        holder.dateArrowLayout.setLayoutParams(dateParams);


        return convertView;
    }

    public class ViewHolder {
        LinearLayout parentLayout;
        TextView userNameTextView;
        TextView descriptionTextView;
        TextView timestampTextView;
        LinearLayout contentLayout;
        ImageView rightArrow;
        LinearLayout dateArrowLayout;
    }

    /**
     * Linear search for the first index whose friend id equals the argument, or -1 when nothing
     * matches or the list is empty; a null friendId throws once the list has entries.
     */
    private int getPosition(String friendId) {
        int id = -1;
        if (data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                if (friendId.equals(data.get(i).getFriendId())) {
                    id = i;
                    return id;
                }
            }
            return id;
        } else
            return id;
    }
    /**
     * The day of the converted timestamp is checked against yesterday first, then today; today's
     * entries show a 12-hour time such as "09:05 PM", other days show dd/MM/yyyy. Text that cannot
     * be parsed comes back unchanged as its own day string, matches neither reference and is shown
     * as is.
     */
    private String getConvertedDate(String date){
        String convertedDate= "";
        String inputDateString = getInputDateString(AppUtils.convertJournalTimeStamp(date));
            if (yesterdayDate.equals(inputDateString))
                convertedDate="Yesterday";
            else if (todayDate.equals(inputDateString)) {
                DateFormat targetFormat = new SimpleDateFormat("hh:mm a");
                 try {
                     // The conversion is repeated because only the day string was kept from the
                     // first call.
                     String cDate = AppUtils.convertJournalTimeStamp(date);
                    Date parsedDate = dateFormat.parse(cDate);
                    convertedDate =  targetFormat.format(parsedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else{
                String cDate = AppUtils.convertJournalTimeStamp(date);
                convertedDate =  getInputDateString(cDate);
            }
        return convertedDate;
        }

    private String getYesterdayDateString() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);

        return currentDateFormat.format(cal.getTime());
    }


    private String getToDayDateString() {
        Calendar cal = Calendar.getInstance();

        return currentDateFormat.format(cal.getTime());
    }

    /**
     * Parses with the full timestamp pattern and reformats as day only; on ParseException it
     * returns the input rather than null.
     */
    private String getInputDateString(String date) {

        Date parsedDate = null;
       try {
           parsedDate = dateFormat.parse(date);
       } catch (ParseException e) {
           e.printStackTrace();
           return date;
       }
        return currentDateFormat.format(parsedDate);
    }
}

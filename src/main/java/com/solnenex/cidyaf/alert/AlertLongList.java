/*
 * Shows a searchable list of strings in a MaterialDialog and writes the tapped entry into a
 * TextView supplied by the caller. The constructor keeps the list and the target view, and reads
 * the screen width and height from PreferencesManager. showpopup builds the dialog, sizes the
 * search box, icon and list from the stored height, and wires two listeners. Typing in the search
 * box swaps the list adapter between the full list and a filtered copy kept in searchList. The
 * click listener then reads from whichever of the two lists is on screen, so both listeners depend
 * on searchList and on the search text agreeing.
 */
package com.solnenex.cidyaf.alert;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.adapter.ChurchListAdapter;
import com.solnenex.cidyaf.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class AlertLongList {
    /**
     * The full set of choices. The constructor stores the caller's list object itself, so any
     * changes the caller makes later show up here.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Holds the matches for the current non-empty query. The click listener indexes into this list
     * whenever the search box has text.
     */
    ArrayList<String> searchList = new ArrayList<>();
    TextView outputTextView;
    private Context context;
    String title;
    TextView dropDownTitleTextView;
    PreferencesManager myPref;
    int width;
    int height;

    //Constructor
    public AlertLongList(Context context, ArrayList<String> arrayList, TextView outputTextView,String title) {
        this.context = context;
        this.arrayList = arrayList;
        this.outputTextView = outputTextView;
        this.title = title;
        myPref=new PreferencesManager(context);
        this.searchList = new ArrayList<>();
        // These stored pixel dimensions are the base for every size computed in showpopup.
        width=myPref.getIntValue("ScreenWidth");
        height=myPref.getIntValue("ScreenHeight");
    }

    public void showpopup(View v) {

        String mStringArray[] = new String[arrayList.size()];
        mStringArray = arrayList.toArray(mStringArray);
        // The context must be an Activity, otherwise this cast throws a ClassCastException.
        final MaterialDialog dialog = new MaterialDialog.Builder((Activity) context)
                .title(title)
                .titleColorRes(R.color.app_text_color)
                .customView(R.layout.search_list)
                .build();

        // The positive button is hidden because picking happens by tapping a row, which dismisses
        // the dialog itself.
        dialog.getActionButton(DialogAction.POSITIVE).setVisibility(View.GONE);

        final EditText searchEditText = (EditText)dialog.getCustomView().findViewById(R.id.searchEditText);
        final ListView searchListView = (ListView) dialog.getCustomView().findViewById(R.id.searchListView);
        ImageView iconChurchImageView =(ImageView) dialog.getCustomView().findViewById(R.id.iconChurchImageView);

        // The icon side is 4% of the screen height; for example, a height of 1920 gives 76.8,
        // which truncates to 76 px.
        int editImageHW=(int)(height*0.04);

        int editTextSize=myPref.getIntValue("editTextSize");
        final float textsize = editTextSize;

        int listTextPadding=(int)(height*0.01);

        // The size comes straight from the stored preference and is applied as raw pixels, not
        // scaled units.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,editTextSize);
        searchEditText.setPadding(listTextPadding,listTextPadding,0,listTextPadding);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                editImageHW,editImageHW);
        iconChurchImageView.setLayoutParams(iconParams);


        final ChurchListAdapter adapter = new ChurchListAdapter(context,arrayList,height,width,textsize);
        searchListView.setAdapter(adapter);

        //searchListView dynamic height for scroll if list is long.
        int listHeight=(int)(height*0.45);
        int listMarginTop=(int)(height*0.005);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,listHeight);
        listParams.setMargins(0,listMarginTop,0,0);
        searchListView.setLayoutParams(listParams);

        searchListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int position ,long id) {
                dialog.dismiss();

                // The position refers to the adapter currently shown. Empty text means the
                // full-list adapter is set; otherwise the adapter built from searchList is set in
                // afterTextChanged.
                if(searchEditText.getText().toString().length()==0){
                    outputTextView.setText(arrayList.get(position));}
                else{
                    outputTextView.setText(searchList.get(position));
                }
            }
        });

        searchEditText.addTextChangedListener( new TextWatcher() {
            public void onTextChanged( CharSequence s, int start, int before, int count ) {}
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            public void afterTextChanged( Editable s ) {

                String inputText = searchEditText.getText().toString();
                //empty search shows the full list
                if(inputText.length()==0) {
                    // A fresh adapter over the full list restores every entry once the query is
                    // cleared.
                    final ChurchListAdapter adapter = new ChurchListAdapter(context, arrayList,height,width,textsize);
                    searchListView.setAdapter(adapter);
                }
                else{
                    // searchList is replaced before the adapter is built, so the click listener
                    // and the visible rows use the same list.
                    searchList=getSearchResults(inputText,arrayList);
                    final ChurchListAdapter adapter = new ChurchListAdapter(context,
                            searchList,height,width,textsize);
                    searchListView.setAdapter(adapter);
                }
            }
        } );

        dialog.show();

    }
    /**
     * Keeps each entry that contains the query as a lowercase substring, in the original order and
     * with duplicates kept. It also overwrites the searchList field as a side effect. For example,
     * "st" matches both "St. Mark" and "Christ Church".
     */
    private ArrayList<String> getSearchResults(String inputText, ArrayList<String> arrayList) {

        searchList = new ArrayList<>();
        int searchListLength =arrayList.size();
        for(int i=0;i<searchListLength;i++){
            String name=arrayList.get(i);
            if(name.toLowerCase(Locale.getDefault()).contains(inputText.toLowerCase())) {
                searchList.add(arrayList.get(i));
            }
        }
        return searchList;
    }

}

/*
 * Shows one contact's journal entries and lets the user add a new entry or reach the contact by
 * call, SMS or email. onCreate reads a friend id, a display name and a JSON list of journal
 * records from the intent extras, and sizes the views from screen dimensions kept in preferences.
 * makeRequest then finds the matching record locally, without any network call, and uses it to
 * fill the list behind the adapter and to light or dim the contact icons. Tapping update posts the
 * typed text through ApiService. The reply comes back through onResponse to validateJournalEntry,
 * which appends the entry on screen and sets the "JournalScreenRefresh" preference.
 */
package com.solnenex.cidyaf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.adapter.JournalListDetailAdapter;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.customclass.CopyAndPaste;
import com.solnenex.cidyaf.object.JournalListDetailObject;
import com.solnenex.cidyaf.object.JournalListObject;
import com.solnenex.cidyaf.object.JournalListTemplatesObject;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalDetailsActivity extends Activity implements View.OnClickListener, ActivityNetworkListener,TAGS
{
    LinearLayout backButtonLayout,titleBarLayout,screenTitleLayout,bottomLayout;
    TextView backTextView,centerTextView,updateTextView,callTextView,emailTextView,smsTextView;
    EditText entryEditText;
    ListView journalDetailListView;
    /**
     * Default only; setTextSizes replaces it with the stored title size before the adapter is
     * built, so the adapter receives that value.
     */
    float textSize=12;

    PreferencesManager myPref;
    int width,height;
    /**
     * Start empty so the length checks in the touch listeners work before makeRequest runs;
     * friendId can become null if the extra is absent, which onClick checks for.
     */
    String friendId="",titleName="",emailId="",phoneNumber="";
    /**
     * Starts at 1, so every contact action stays disabled and dimmed unless the matching record
     * supplies exactly 0.
     */
    int contaceByCall=1;

    ImageView callImageView,emailImageView,smsImageView;
    LinearLayout callLinearLayout,emailLinearLayout,smsLinearLayout;
    JournalListDetailAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so makeRequest and validateJournalEntry
     * change it in place and then notify the adapter; reassigning it would detach the adapter.
     */
    ArrayList<JournalListDetailObject> journalDetailList=new ArrayList<>();
    ArrayList<JournalListObject> journalArrayList=new ArrayList<>();
    /**
     * Created once here, then shown when a request is sent and hidden in both onResponse and
     * onError.
     */
    Dialog progressDialog=null;
    ApiService apiservice;
    private CopyAndPaste copyAndPaste;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_detail);

        myPref=new PreferencesManager(this);
        copyAndPaste                   = new CopyAndPaste(this);
        // The activity passes itself as the listener, so results come back through onResponse and
        // onError with the tag given at request time.
        apiservice                     = new ApiService(this,this.getLocalClassName());
        progressDialog                 = AppUtils.showCustomDialog(this);
        width=myPref.getIntValue("ScreenWidth");
        height=myPref.getIntValue("ScreenHeight");
        // Cleared on entry and set to true only after an entry is saved successfully here.
        myPref.setBooleanValue("JournalScreenRefresh",false);

        // initializeViews must run first because the three setup methods after it use the view
        // fields it assigns.
        initializeViews();
        setOnClickListeners();
        setDynamicValues();
        setTextSizes();

        Bundle b = getIntent().getExtras();

        if(b != null)
        {
            friendId=b.getString("FriendId");
            titleName=b.getString("FullName");
            String list=b.getString("journalList");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<JournalListObject>, so
            // Gson builds typed objects rather than raw maps.
            Type listType = new TypeToken<List<JournalListObject>>(){}.getType();
            journalArrayList=gson.fromJson(list,listType);
        }
        else
        {
            titleName = "";
        }
        setTitleBarText();
        // Built after setTextSizes so the adapter gets the title size instead of the field's
        // default of 12.
        adapter=new JournalListDetailAdapter(this,journalDetailList,textSize);
        journalDetailListView.setAdapter(adapter);

        entryEditText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Returning false leaves the long press unconsumed, so the EditText's own
                // long-press handling still runs after the copy or paste helper.
                copyAndPaste.copyOrPaste(entryEditText);
                return false;
            }
        });

        // Acts on touch events rather than clicks; a call starts only when contact is allowed
        // (contaceByCall 0) and a number is known. Returning false leaves the event unconsumed.
        callImageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(contaceByCall==0 && phoneNumber.length()>0)
                {
                    makePhoneCall(phoneNumber);
                }
                return false;
            }
        });

        // Same rule as the call icon, but it needs a non-empty email address and opens the email
        // chooser with an empty subject and body.
        emailImageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(contaceByCall==0 && emailId.length()>0)
                {
                    sendEmail(new String[]{emailId},"","");
                }
                return false;
            }
        });

        // Shares the call icon's condition because SMS also needs the phone number.
        smsImageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(contaceByCall==0 && phoneNumber.length()>0)
                {
                    sendSMSMessage(phoneNumber,"");
                }
                return false;
            }
        });
        // Runs last, after the adapter exists, because it fills the adapter's list and then
        // notifies it.
        makeRequest();
    }

    private void initializeViews()
    {
        titleBarLayout=(LinearLayout)findViewById(R.id.titleBarLayout);
        backButtonLayout=(LinearLayout)findViewById(R.id.backLayout);
        backTextView=(TextView)findViewById(R.id.backTextView);
        centerTextView=(TextView)findViewById(R.id.titleTextView);
        screenTitleLayout=(LinearLayout)findViewById(R.id.screenTitleLayout);
        bottomLayout=(LinearLayout)findViewById(R.id.buttonLayout);
        updateTextView=(TextView)findViewById(R.id.updateTextView);
        entryEditText=(EditText)findViewById(R.id.contentEditText);
        journalDetailListView=(ListView)findViewById(R.id.journalDetailListView);
        callImageView=(ImageView)findViewById(R.id.callImageView);
        emailImageView=(ImageView)findViewById(R.id.mailImageView);
        smsImageView=(ImageView)findViewById(R.id.smsImageView);
        callLinearLayout=(LinearLayout)findViewById(R.id.call_Layout);
        emailLinearLayout=(LinearLayout)findViewById(R.id.email_Layout);
        smsLinearLayout=(LinearLayout)findViewById(R.id.sms_Layout);
        callTextView=(TextView)findViewById(R.id.callTextView);
        emailTextView=(TextView)findViewById(R.id.mailTextView);
        smsTextView=(TextView)findViewById(R.id.smsTextView);
    }

    private void setOnClickListeners()
    {
        backButtonLayout.setOnClickListener(this);
        updateTextView.setOnClickListener(this);
    }

    private void setTitleBarText()
    {
        // The back control shows no label; only the title text is set.
        backTextView.setText("");
        centerTextView.setText(titleName);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The text is trimmed, so input made only of whitespace counts as empty and triggers
            // the prompt. With text but no friend id, nothing is sent and no message is shown.
            case R.id.updateTextView:
                String templateText=entryEditText.getText().toString().trim();
                if(templateText.length()>0)
                {
                    if (AppUtils.isNetworkAvailable(this))
                    {
                        if(friendId!=null && friendId.length()>0)
                        {
                            String url     = getString(R.string.update_journal_list_api);
                            String userId  = myPref.getStringValue("UserId");
                            // Sends the friend id, the trimmed text and the stored user id; the
                            // reply is matched by TAG_UPDATE_JOURNAL_DETAIL in onResponse.
                            HashMap<String,String> updateListParams = URLParams.updateJournalListParams(friendId,templateText,userId);
                            apiservice.setParams(updateListParams);
                            apiservice.makeStringPostRequest(url, TAG_UPDATE_JOURNAL_DETAIL);
                            // Shown after the request is queued; onResponse or onError hides it.
                            AppUtils.showProgressDialog(progressDialog);
                        }
                    }
                    else
                    {
                        new AlertOK(this).showpopup(NETWORK_ERROR);
                    }
                }
                else
                {
                    new AlertOK(this).showpopup("Please enter the text");
                }
                break;

            case R.id.backLayout:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
     * permission. Any exception, such as a denied permission, becomes a toast.
     */
    protected void makePhoneCall(String phoneNo) {
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" +phoneNo));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Call failed, please try again.",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the messaging app with the number prefilled through the "address" extra; the body
     * extra is always an empty string.
     */
    protected void sendSMSMessage(String phoneNo, String message)
    {
        try
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phoneNo);
            smsIntent.putExtra("sms_body", "");
            startActivity(smsIntent);

        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"SMS failed, please try again.",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The chooser lets the user pick a mail app. Only ActivityNotFoundException is caught here,
     * and it shows a toast.
     */
    protected void sendEmail(String[] recipients,String subject,String body)
    {
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);

        try
        {
            startActivity(Intent.createChooser(email, "Choose an email client from..."));
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(this,"No email client installed.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sizes are fractions of the stored screen size. For a 1080x1920 screen the icons are
     * (int)(1080*0.076)=82 by (int)(1920*0.045)=86 px, the icon margins are 32 px, the bottom
     * padding is 9 px and the entry padding is 19 px.
     */
    private void setDynamicValues()
    {
        int bottomButtonHeight,padd=0;

        // The title bar height comes straight from preferences and is not computed here.
        LinearLayout.LayoutParams titleBarParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);

        int imageHeight=(int)(height*0.045);
        int imageWidth=(int)(width*0.076);

        LinearLayout.LayoutParams imageParams = new  LinearLayout.LayoutParams(imageWidth, imageHeight);
        callImageView.setLayoutParams(imageParams);
        emailImageView.setLayoutParams(imageParams);
        smsImageView.setLayoutParams(imageParams);

        int imageLayoutPadding=(int)(height*0.017);

        // One params object with weight 1 is shared by the three contact layouts, so they get
        // equal weight and identical margins.
        LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        layoutParams.setMargins(imageLayoutPadding,imageLayoutPadding,imageLayoutPadding,imageLayoutPadding);
        callLinearLayout.setLayoutParams(layoutParams);

        emailLinearLayout.setLayoutParams(layoutParams);
        smsLinearLayout.setLayoutParams(layoutParams);

        bottomButtonHeight=(int)(height*0.076);
        padd=(int)(height*0.005);
        LinearLayout.LayoutParams bottomParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setPadding(padd,padd,padd,padd);
        updateTextView.setPadding(padd,0,padd,0);

        // (1920*0.015)/1.5 = 19.2 is truncated to 19 px on every side of the entry box.
        padd=(int)((height*0.015)/1.5);
        entryEditText.setPadding(padd,padd,padd,padd);
    }

    /**
     * All sizes are in pixels and derived from the stored title size. For example, a size of 40
     * gives 36 px for back and update and 24 px for the three contact labels; the entry box uses
     * its own stored size.
     */
    private void setTextSizes()
    {
        int titleTextSize = myPref.getIntValue("titleTextSize");
        int editTextSize = myPref.getIntValue("editTextSize");
        textSize=titleTextSize;
        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.9));
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        updateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.9));

        callTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.6));
        emailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.6));
        smsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.6));
        entryEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,editTextSize);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Works only on the list passed in the intent. Every record whose friend id matches overwrites
     * phone, email and contact mode, so the last match wins; a matching record with no templates
     * leaves the list unchanged.
     */
    private void makeRequest()
    {
        if(journalArrayList.size()>0)
        {
            for (int i=0;i<journalArrayList.size();i++)
            {
                String fId=journalArrayList.get(i).getFriendId();
                // fId is the receiver, so a null friendId simply never matches.
                if(fId.equals(friendId))
                {
                    phoneNumber=journalArrayList.get(i).getMobileNo();
                    emailId=journalArrayList.get(i).getEmail();
                    // The contact mode is parsed only when it is non-empty and not the literal
                    // "(null)"; otherwise contaceByCall keeps its current value, which starts at
                    // 1.
                    if(journalArrayList.get(i).getContactByCall().length()>0 && !(journalArrayList.get(i).getContactByCall().equalsIgnoreCase("(null)")))
                    {
                        contaceByCall=Integer.valueOf(journalArrayList.get(i).getContactByCall());
                    }

                    // The icon states mirror the touch rules: with mode 0, email lights when an
                    // address exists and call and SMS light when a number exists; any other mode
                    // dims all three.
                    if(contaceByCall==0)
                    {

                        if(emailId.length()==0)
                        {
                            emailImageView.setImageResource(R.drawable.icon_email_dim);
                            emailTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                        }
                        else
                        {
                            emailImageView.setImageResource(R.drawable.icon_email);
                            emailTextView.setTextColor(getResources().getColor(R.color.white_color));
                        }

                        if(phoneNumber.length()==0)
                        {
                            callImageView.setImageResource(R.drawable.icon_phone_dim);
                            smsImageView.setImageResource(R.drawable.icon_message_dim);

                            callTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                            smsTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                        }
                        else
                        {
                            callImageView.setImageResource(R.drawable.icon_phone);
                            smsImageView.setImageResource(R.drawable.icon_message);

                            callTextView.setTextColor(getResources().getColor(R.color.white_color));
                            smsTextView.setTextColor(getResources().getColor(R.color.white_color));
                        }
                    }
                    else
                    {
                        emailImageView.setImageResource(R.drawable.icon_email_dim);
                        callImageView.setImageResource(R.drawable.icon_phone_dim);
                        smsImageView.setImageResource(R.drawable.icon_message_dim);

                        emailTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                        callTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                        smsTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
                    }
                    ArrayList<JournalListTemplatesObject> templateList=journalArrayList.get(i).getTemplateTextList();
                    if(templateList.size()>0)
                    {
                        // Cleared only when the record has templates, so entries are replaced, not
                        // duplicated, if this runs again.
                        journalDetailList.clear();
                        for (int j=0;j<templateList.size();j++)
                        {
                            String templateText=templateList.get(j).getTemplateText();
                            String timeStamp=templateList.get(j).getTemplateDate();
                            JournalListDetailObject object=new JournalListDetailObject();
                            object.setTemplateText(templateText);
                            object.setTimeStamp(timeStamp);
                            journalDetailList.add(object);
                        }
                    }
                }
            }
        }
        // Called even when nothing matched; setAdapter then does nothing because the list is
        // empty.
        setAdapter();
    }

    @Override
    public <T> void onResponse(T response, String tagName)
    {
        // Hidden before the tag check, so the dialog closes for every response, including tags
        // this screen ignores.
        AppUtils.hideProgressDialog(progressDialog);
        if(tagName.equals(TAG_UPDATE_JOURNAL_DETAIL))
        {
            validateJournalEntry(response.toString());
        }
    }

    @Override
    public void onError(Object error, String tagName) {
        AppUtils.hideProgressDialog(progressDialog);
        AppUtils.showToast(this, error.toString());
    }

    /**
     * Status "200" appends the text still in the box together with the current date, clears the
     * box and sets the refresh flag. "201" shows the server's message. Other statuses change
     * nothing, and a missing key throws JSONException, which is only logged.
     */
    private void validateJournalEntry(String response)
    {
        if (response != null)
        {
            try
            {
                JSONObject json=new JSONObject(response);
                if(json!=null)
                {
                    String status = json.getString("status");
                    String message = json.getString("message");

                    if (status.equals("200"))
                    {
                        // Read when the reply arrives, not when the request was sent, so the
                        // appended text is whatever the box holds at that moment.
                        String msg=entryEditText.getText().toString().trim();
                        String date=AppUtils.getJournalDetailCurrentDate();
                        entryEditText.setText("");

                        JournalListDetailObject object=new JournalListDetailObject();
                        object.setTemplateText(msg);
                        object.setTimeStamp(date);
                        journalDetailList.add(object);

                        myPref.setBooleanValue("JournalScreenRefresh",true);

                        setAdapter();
                    }
                    else if (status.equals("201"))
                    {
                        new AlertOK(this).showpopup(message);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Runs whatever the outcome. With an empty list, getCount()-1 is -1.
        adapter.notifyDataSetChanged();
        journalDetailListView.setSelection(adapter.getCount()-1);
    }

    /**
     * Notifies only when there is something to show, then scrolls to the last row so the newest
     * appended entry is visible.
     */
    private void setAdapter()
    {
        if(journalDetailList.size()>0)
        {
            adapter.notifyDataSetChanged();
            journalDetailListView.setSelection(adapter.getCount()-1);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Runs after super.onBackPressed(), which finishes the activity, so the custom transition
        // applies to leaving this screen.
        AppUtils.callPreviousActivityAnimation(this);
    }

}

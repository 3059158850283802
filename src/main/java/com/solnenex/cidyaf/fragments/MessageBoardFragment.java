/*
 * Shows a paged list of message board entries fetched through POST requests and pulls in the next
 * page as the user scrolls. onResumeFragment clears the list and requests page 1. Each response
 * comes back through updateStatus, which routes it by tag to getMessage. getMessage parses the
 * JSON into messageBoardList, and loadAdapter refreshes the list. The onListLoad and loadingMore
 * flags stop scroll callbacks from firing overlapping or needless requests. A push message stored
 * in preferences is read on resume; on the next response its first link is opened in a browser.
 */
package com.solnenex.cidyaf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.adapter.MessageBoardAdapter;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.object.MessageBoardObject;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardFragment extends Fragment implements FragmentInterface, TAGS {

    /**
     * Assigned in onAttach by casting the host activity, so the host must implement
     * FragmentActivityInterface or the cast throws ClassCastException.
     */
    private FragmentActivityInterface activityListener;

    ApiService apiservice;
    TextView titleBarTextView, messageCenterView;
    LinearLayout titleBarLayout;
    PreferencesManager myPref;
    ListView messageListView;

    int width, height;
    float textsize = 12;
    /**
     * onResumeFragment checks both flags together with isViewShows, because myPref, adapter and
     * the views only exist once the view has been created.
     */
    private boolean isAttach = false, isView = false;
    String messageTAG = "message";
    ArrayList<MessageBoardObject> messageBoardList = new ArrayList<MessageBoardObject>();
    MessageBoardAdapter adapter = null;
    /**
     * pageNo is the 1-based page last requested. onListLoad is true while a request is
     * outstanding. totalRecords comes from the first response's count. loadingMore blocks scroll
     * loads and stays true once every record is shown.
     */
    int pageNo = 1;
    boolean onListLoad = false;
    int totalRecords = 0;
    boolean loadingMore = false;

    Dialog progressDialog = null;

    boolean isViewShows = false;
    boolean isVisible = false;
    /**
     * Makes totalRecords come only from the first response after a reset; onResumeFragment and
     * onDestroyView clear it.
     */
    boolean oneTimeExecution = false;

    /**
     * Read from preferences on resume and used by the next updateStatus call.
     */
    String pushMessage = "";

    public static MessageBoardFragment newInstance(Bundle data) {
        MessageBoardFragment f = new MessageBoardFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_board, container, false);

        myPref = new PreferencesManager(getActivity());
        // The tab_text4 string is passed here as a tag; updateStatus treats responses carrying
        // that tag as toast text rather than list data.
        apiservice = new ApiService(getActivity(), getString(R.string.tab_text4));
        progressDialog = AppUtils.showCustomDialog(getActivity());

        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");

        initializeViews(view);
        setOnClickListeners();

        isView = true;
        isViewShows = true;

        // If the fragment was made visible before its view existed, the activity is told now
        // instead.
        if (isAttach && isVisible) {
            activityListener.isFragmentVisible(true);
        }

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityListener = (FragmentActivityInterface) getActivity();
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onDestroyView() {
        isView = false;
        isViewShows = false;
        oneTimeExecution = false;

        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        if (isAttach && isVisibleToUser) {
            activityListener.isFragmentVisible(true);
        } else if (!isVisibleToUser && !isAttach && activityListener != null) {
            activityListener.isFragmentVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setDynamicValues();
        setTextSizes();

        titleBarTextView.setText(getActivity().getResources().getString(
                R.string.fragment_title_message));

        adapter = new MessageBoardAdapter(getActivity(), messageBoardList, height, width, textsize);
        messageListView.setAdapter(adapter);

        // Both flags start true so that scroll callbacks raised by attaching the adapter cannot
        // request a page before the first load finishes and loadAdapter clears them.
        loadingMore = true;
        onListLoad = true;

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if (!onListLoad) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;

                    // Example: with totalRecords 25 and 10 rows loaded, seeing the last row gives
                    // lastInScreen 10 == 10, and 25 >= 11, so page 2 is requested. With all 25
                    // rows loaded, 25 >= 26 fails and nothing more is fetched.
                    if (lastInScreen == totalItemCount && loadingMore == false) {

                        if (totalRecords >= totalItemCount + 1) {
                            pageNo = pageNo + 1;
                            makeRequest(pageNo);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onPauseFragment() {
        AppUtils.hideProgressDialog(progressDialog);
    }

    @Override
    public void onResumeFragment() {
        if (isAttach && isView && isViewShows) {
            pushMessage = myPref.getStringValue("PushMessage");

            // The list is emptied before page 1 is requested again, so a reload does not duplicate
            // rows.
            messageBoardList.clear();
            if (adapter != null) { // null while the view is still being made
                adapter.notifyDataSetChanged();
            }
            pageNo = 1;
            oneTimeExecution = false;
            makeRequest(pageNo);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initializeViews(View view) {

        titleBarTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        messageCenterView = (TextView) view.findViewById(R.id.messageCenterView);
        messageListView = (ListView) view.findViewById(R.id.messageListView);
    }

    private void setOnClickListeners() {

    }

    private void setDynamicValues() {

        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));

        titleBarLayout.setLayoutParams(titleBarParams);

        // Padding is a share of the stored screen size: a width of 1080 gives 71 px and a height
        // of 1920 gives 28 px.
        int paddingLR = (int) (width * 0.066);
        int paddingTB = (int) (height * 0.015);

        messageCenterView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
    }

    private void setTextSizes() {

        int titleTextSize = myPref.getIntValue("titleTextSize");
        titleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleTextSize);

        messageCenterView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (titleTextSize * 0.9));

        // The adapter is built after this runs in onViewCreated, so it gets the title size rather
        // than the default of 12.
        textsize = titleTextSize;
    }

    // function to pull URLs from string using regex
    private ArrayList<String> pullLinks(String text)
    {
        ArrayList<String> links = new ArrayList<String>();

        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";


        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        while(m.find())
        {
            String urlStr = m.group();

            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }

            if (urlStr.startsWith("www.")) {
                urlStr = "http://" + urlStr;
            }

            links.add(urlStr);
        }
        return links;
    }


    private void makeRequest(int pageNo){

        // Set before the network check so a scroll callback cannot start a second request while
        // this one runs.
        onListLoad = true;
        if (AppUtils.isNetworkAvailable(getActivity())) {

            loadingMore = true;
            String url = getString(R.string.message_board_api);
            HashMap<String, String> messageParams = URLParams
                    .messageParams(String.valueOf(pageNo));
            apiservice.setParams(messageParams);
            apiservice.makeStringPostRequest(url, messageTAG);

            AppUtils.showProgressDialog(progressDialog);

        } else {
            onListLoad = false;
            // The parameter shadows the field. Stepping the field back lets the next scroll retry
            // the same page: a scroll that asked for page 3 while offline leaves pageNo at 2.
            this.pageNo = pageNo - 1;
            new AlertOK(getActivity())
                    .showpopup(NETWORK_ERROR);
        }
    }

    private void getMessage(String response) {

        // A null response skips parsing, but loadAdapter still runs so the loading flags are
        // cleared.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                // getString and getInt throw JSONException when a key is missing, which ends
                // parsing for this response. Rows already added before the throw stay in the list.
                String status = json.getString("status");
                String message = json.getString("message");


                if(!oneTimeExecution){
                    // count is read before the status is checked, so a failed first response still
                    // sets totalRecords.
                    totalRecords = json.getInt("count");
                    oneTimeExecution = true;
                }

                JSONArray array = json.getJSONArray("MessageBoardList");

                // "200" appends rows and "201" shows the server's message; any other status adds
                // nothing.
                if (status.equals("200")) {


                    if (array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);


                            String id = object.getString("MessageBoardId");
                            String title = object.getString("Title");
                            String date = object.getString("CreatedDate");
                            String mess = object.getString("Message");

                            MessageBoardObject objMessage = new MessageBoardObject();
                            objMessage.setMessageBoardId(id);
                            objMessage.setMessageTitle(title);
                            objMessage.setMessageCreated(date);
                            objMessage.setMessageMessage(mess);

                            messageBoardList.add(objMessage);

                        }
                    }
                } else if (status.equals("201")) {
                    new AlertOK(getActivity()).showpopup(message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        loadAdapter();
    }

    private void loadAdapter() {
        if (messageBoardList.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
        onListLoad = false;

        // Once the adapter holds every record, loadingMore stays true and the scroll listener
        // stops paging. This also holds when count is 0 and no rows came back.
        if(totalRecords == adapter.getCount()){
            loadingMore = true;
        }
    }

    // Handles a response, dispatched by its tag
    @Override
    public void updateStatus(String data, String tag) {

        // The push message is handled on the first response after resume, whatever its tag. The
        // preference is cleared so the link is not opened again on a later resume.
        if (pushMessage != null && pushMessage.length() > 0) {
            myPref.setStringValue("PushMessage", "");

            ArrayList<String> links = pullLinks(pushMessage);

            if (links.size() > 0) {

                pushMessage = "";

                // Only the first link found is considered.
                boolean isValid = isValidURL(links.get(0));

                if (isValid) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);

                    i.setData(Uri.parse(links.get(0)));

                    startActivity(i);
                }else{
                    Log.e("In Valid URL", "URL:"+ links.get(0));
                }

            } else {
                // In this branch the field is not cleared, so each later response scans and logs
                // the same message again until the next resume reloads it.
                Log.e("this", "Message:" + pushMessage);
            }

        }

        // The progress dialog is hidden before dispatch, whatever the response tag.
        AppUtils.hideProgressDialog(progressDialog);

        if (tag.equals(getString(R.string.tab_text4))) {

            AppUtils.showToast(getActivity(), "" + data);

        } else if (tag.equals(messageTAG)) {
            getMessage(data);
        }
    }

    /**
     * The check has two stages: the URL constructor rejects strings with no known protocol, and
     * toURI rejects characters not allowed in a URI, such as "|", which the link pattern can
     * match.
     */
    public boolean isValidURL(String url)  {

        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }

        try {
            u.toURI();
        } catch (URISyntaxException e) {
            return false;
        }

        return true;
    }

}

/*
 * Shows a paged list of journal entries, fetched by POST through ApiService, and opens detail or
 * edit screens when an entry is tapped or long-pressed. A load starts in makeRequest, and the
 * reply text comes back through updateStatus, which hands it to validateJournalListResponse. That
 * method appends the parsed entries to journalArrayList, which the adapter displays, and then
 * calls setAdapter to refresh the list and release the paging flags. The flags onListLoad and
 * loadingMore keep the scroll listener from asking for another page while one is loading or when
 * every record is shown. onResumeFragment, and onResume when the "JournalScreenRefresh" preference
 * is set, clear the list and reload from page 0.
 */
package com.solnenex.cidyaf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.activity.EditFriendActivity;
import com.solnenex.cidyaf.activity.JournalDetailsActivity;
import com.solnenex.cidyaf.adapter.JournalAdapter;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.object.JournalListObject;
import com.solnenex.cidyaf.object.JournalListTemplatesObject;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalFragment extends Fragment implements FragmentInterface, View.OnClickListener, TAGS {

    ListView journalListView;
    ImageView addFavourImageView;
    TextView titleBarTextView;
    /**
     * Shared with the adapter and with both click handlers, so entries are only ever cleared or
     * appended in place.
     */
    ArrayList<JournalListObject> journalArrayList = new ArrayList<JournalListObject>();
    int height, width;
    float textSize;
    PreferencesManager myPref;
    LinearLayout titleBarLayout;
    /**
     * Taken from the host activity in onAttach and told when this fragment becomes visible.
     */
    private FragmentActivityInterface activityListener;
    ApiService apiservice;
    private boolean isAttach = false;
    private boolean isView = false;
    JournalAdapter adapter = null;
    /**
     * Index of the last page requested; makeRequest steps it back by one when the device is
     * offline.
     */
    int pageNo = 0;
    /**
     * True from the moment a request starts until its response is handled; scroll paging is
     * ignored while it is set.
     */
    boolean onListLoad = false;
    /**
     * Total record count reported by the server; read only from the first non-empty page after
     * each reset.
     */
    int totalRecords = 0;
    /**
     * Blocks scroll paging while a page loads, and again once the adapter holds totalRecords
     * items.
     */
    boolean loadingMore = false;
    Dialog progressDialog = null;
    boolean isViewShows = false;
    boolean isLoad = false;
    boolean isVisible = false;
    /**
     * Set once totalRecords has been read, so later pages do not overwrite it; cleared on every
     * reload and when the view is destroyed.
     */
    boolean oneTimeExecution = false;

    public static JournalFragment newInstance(Bundle args) {
        JournalFragment fragment = new JournalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal, container, false);
        myPref = new PreferencesManager(getActivity());
        progressDialog = AppUtils.showCustomDialog(getActivity());
        apiservice = new ApiService(getActivity(), getString(R.string.tab_text5));
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");
        initializeViews(view);
        setOnClickListeners();
        isView = true;
        isViewShows = true;

        // setUserVisibleHint can run before the view exists, so visibility is reported here too if
        // the fragment was already attached and visible.
        if (isAttach && isVisible)
             activityListener.isFragmentVisible(true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentActivityInterface, or this cast throws
        // ClassCastException.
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
        // Makes the next load read the record count again.
        oneTimeExecution = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Reports false only when the fragment is both hidden and detached, and only if a listener
        // was ever set.
        if (isAttach && isVisibleToUser)
            activityListener.isFragmentVisible(true);
        else if( !isVisibleToUser && !isAttach && activityListener!=null )
            activityListener.isFragmentVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDynamicValues();
        setTextSizes();
        adapter = new JournalAdapter(getActivity(), journalArrayList, height, width,
                textSize);
        journalListView.setAdapter(adapter);
        addFavourImageView.setVisibility(View.VISIBLE);
        titleBarTextView.setText(getActivity().getResources().getString(R.string.fragment_title_journal));
        // Both flags start set so the scroll listener requests nothing before the first response;
        // the first page is requested by onResumeFragment or by onResume.
        loadingMore = true;
        onListLoad = true;
        journalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item is on screen and more records remain
                if (!onListLoad) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if ((lastInScreen == totalItemCount) && (!loadingMore)) {
                        // Asks for more only if the server reported more records than are shown;
                        // for example, with totalRecords 25 and 10 rows, the last row being
                        // visible makes 25 >= 11 true, so page 1 is requested.
                        if (totalRecords >= totalItemCount + 1) {
                            pageNo++;
                            makeRequest(pageNo);
                        }
                    }
                }
            }
        });
        journalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                onListItemClick(v, pos, id);
            }
        });

        journalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {
                // The long-pressed entry's contact fields are copied into extras so the edit
                // screen starts already filled in.
                String fId = journalArrayList.get(index).getFriendId();
                String fname = journalArrayList.get(index).getFirstName();
                String lname = journalArrayList.get(index).getLastName();
                String mobileNo = journalArrayList.get(index).getMobileNo();
                String email = journalArrayList.get(index).getEmail();
                String gender = journalArrayList.get(index).getGender();
                String phaseOfLife = journalArrayList.get(index).getPhaseOfLife();
                String contactByCall = journalArrayList.get(index).getContactByCall();

                Intent intent = new Intent(getActivity(), EditFriendActivity.class);
                intent.putExtra("FirstName", fname);
                intent.putExtra("LastName", lname);
                intent.putExtra("Mobile", mobileNo);
                intent.putExtra("Email", email);
                intent.putExtra("Gender", gender);
                intent.putExtra("PhaseOfLife", phaseOfLife);
                intent.putExtra("FriendId", fId);
                intent.putExtra("ContactByCall", contactByCall);
                startActivity(intent);
                AppUtils.callNextActivityAnimation(getActivity());
                // Returning true consumes the long press, so the item click handler does not also
                // open the details screen.
                return true;
            }
        });
    }

    protected void onListItemClick(View v, int pos, long id) {
        Log.i("", "onListItemClick id=" + id);
        // Guards against a click on an empty list.
        if (journalArrayList.size() > 0) {
            String fname = journalArrayList.get(pos).getFullName();
            String fId = journalArrayList.get(pos).getFriendId();
            Gson gson = new Gson();
            // The whole loaded list is sent to the details screen as a Gson JSON string, together
            // with the chosen entry's name and id.
            String journalList = gson.toJson(journalArrayList);
            Intent intent = new Intent(getActivity(), JournalDetailsActivity.class);
            intent.putExtra("FullName", fname);
            intent.putExtra("FriendId", fId);
            intent.putExtra("journalList", journalList);
            startActivity(intent);
            AppUtils.callNextActivityAnimation(getActivity());
        }
    }

    @Override
    public void onPauseFragment() {
        // Hides the progress dialog so it does not stay on screen after the fragment is left.
        AppUtils.hideProgressDialog(progressDialog);
    }

    @Override
    public void onResumeFragment() {
        // Reloads only when attached and the view exists, since the request and the adapter both
        // need them.
        if (isAttach && isView && isViewShows) {
            journalArrayList.clear();
            if (adapter != null) // null while the view is still being made
                adapter.notifyDataSetChanged();
            pageNo = 0;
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

    @Override
    public void onResume() {
        super.onResume();
        // This local isLoad shadows the field of the same name; the preference asks for a reload,
        // typically after another screen has changed the data.
        boolean isLoad = myPref.getBooleanValue("JournalScreenRefresh");
        if (isLoad) {
            journalArrayList.clear();
            adapter.notifyDataSetChanged();
            pageNo = 0;
            oneTimeExecution = false;
            makeRequest(pageNo);
        }
        // Cleared after every resume, so a refresh request is acted on at most once.
        myPref.setBooleanValue("JournalScreenRefresh", false);
    }

    private void makeRequest(int pageNo) {
        // Set before the network check so a scroll event cannot start a second request in the
        // meantime.
        onListLoad = true;
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadingMore = true;
            String url = getString(R.string.journal_api);
            String userId = myPref.getStringValue("UserId");
            HashMap<String, String> journalParams = URLParams.journalParams(userId, String.valueOf(pageNo));
            apiservice.setParams(journalParams);
            apiservice.makeStringPostRequest(url, TAG_JOURNAL);
            // The dialog is hidden again in updateStatus or in onPauseFragment.
            AppUtils.showProgressDialog(progressDialog);
        } else {
            onListLoad = false;
            // Steps the field back so the next scroll asks for the same page again; for example, a
            // failed page 2 leaves pageNo at 1, and the next scroll increments it back to 2.
            this.pageNo = pageNo - 1;
            new AlertOK(getActivity()).showpopup(NETWORK_ERROR);
        }
    }

    /**
     * Called after every non-null response, even when parsing failed, so the paging flags are
     * always released.
     */
    private void setAdapter() {

        if (journalArrayList.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
        onListLoad = false;
        // Once the adapter's count equals the server total, for example 25 of 25, loadingMore
        // stays set and scrolling asks for no more pages.
        if (totalRecords == adapter.getCount())
            loadingMore = true;
    }


    private void initializeViews(View view) {

        titleBarTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        addFavourImageView = (ImageView) view.findViewById(R.id.plusimageView);
        journalListView = (ListView) view.findViewById(R.id.journalListView);
    }

    private void setOnClickListeners() {
        addFavourImageView.setOnClickListener(this);
    }

    private void setDynamicValues() {
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);

        // Padding is 1.2 percent of screen width; a width of 1080 gives 12.96, which the cast
        // truncates to 12 px.
        int plusPadding = (int) (width * 0.012);
        addFavourImageView.setPadding(plusPadding, plusPadding, plusPadding, plusPadding);

    }

    private void setTextSizes() {
        int titleTextSize = myPref.getIntValue("titleTextSize");
        // The preference value is in pixels, so it is applied as raw px, not sp.
        titleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // The same size is passed to the adapter in onViewCreated, so this must run before the
        // adapter is created.
        textSize = titleTextSize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plusimageView:
                // Asks the host, through a local broadcast, to switch to bottom tab position 2.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("TabBottomFragment").putExtra("Position", 2));
                break;
        }
    }

    @Override
    public void updateStatus(String data, String tag) {
        // Hidden first, whatever the tag, so the dialog never stays up after a reply.
        AppUtils.hideProgressDialog(progressDialog);
        // This tag is the same string given to the ApiService constructor, and its data is shown
        // as a toast.
        if (tag.equals(getString(R.string.tab_text5))) {
            AppUtils.showToast(getActivity(), "" + data);
        } else if (tag.equals(TAG_JOURNAL)) {
            validateJournalListResponse(data);
            Log.v("response", "***" + data);
        }
    }


    private void validateJournalListResponse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // getString throws JSONException when a key is missing; the catch below then skips
                // the rest of this response.
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equals("200")) {
                    // A missing field inside the records loop stops parsing there, but entries
                    // already appended stay in the list.
                    JSONArray array = json.getJSONArray("records");
                    if (array.length() > 0) {
                        if (!oneTimeExecution) {
                            // The count is read only from the first non-empty page after a reset;
                            // later pages append without changing it.
                            totalRecords = json.getInt("count");
                            oneTimeExecution = true;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String fullName = object.getString("contactName");
                            String fName = object.getString("FirstName");
                            String lName = object.getString("LastName");
                            String gender = object.getString("Gender");
                            String phaseOfLife = object.getString("PhaseOfLife");
                            ArrayList<JournalListTemplatesObject> templateList = new ArrayList<JournalListTemplatesObject>();
                            String friendId = object.getString("friendId");
                            String templateText = "";
                            String createdDate = object.getString("cdate");
                            String mobileNo = object.getString("MobileNo");
                            String email = object.getString("Email");
                            String contactByCall = object.getString("ContactbyCall");


                            // Every template becomes a list item, while only the last one's text
                            // is kept as the entry's summary; for three templates, templateText
                            // ends up as the third one's text.
                            JSONArray templateArray = object.getJSONArray("templateDetails");
                            if (templateArray.length() > 0) {
                                for (int j = 0; j < templateArray.length(); j++) {
                                    JSONObject obj = templateArray.getJSONObject(j);
                                    if (j == templateArray.length() - 1)
                                        templateText = obj.getString("templateText");

                                    String text = obj.getString("templateText");
                                    String date = obj.getString("cdate");
                                    JournalListTemplatesObject jObject = new JournalListTemplatesObject();
                                    jObject.setTemplateText(text);
                                    jObject.setTemplateDate(date);
                                    templateList.add(jObject);
                                }
                            }

                            JournalListObject jObject = new JournalListObject();
                            jObject.setFirstName(fName);
                            jObject.setLastName(lName);
                            jObject.setFriendId(friendId);
                            jObject.setFullName(fullName);
                            jObject.setMobileNo(mobileNo);
                            jObject.setEmail(email);
                            jObject.setGender(gender);
                            jObject.setPhaseOfLife(phaseOfLife);
                            jObject.setContactByCall(contactByCall);
                            jObject.setCreatedDate(createdDate);
                            jObject.setTemplateText(templateText);
                            jObject.setTemplateTextList(templateList);
                            journalArrayList.add(jObject);
                        }
                    }
                } else {
                    // Status "201" is shown as a popup, with "Please try again" replaced by "No
                    // Records Found"; any other status is ignored silently.
                    if (status.equals("201")) {
                        if (message.equalsIgnoreCase("Please try again"))
                            message = "No Records Found";
                        new AlertOK(getActivity()).showpopup(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Outside the try, so it also runs after a JSONException and releases the flags that
            // makeRequest set.
            setAdapter();
        }
    }
}

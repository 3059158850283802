/*
 * Shows favour categories, each with its subcategories, in an expandable list whose groups stay
 * expanded, and reports a tapped subcategory to other screens. The category request is sent from
 * onCreateView and from onResumeChildFragment. The response arrives as a local broadcast on
 * TAG_FRAGMENT_CATEGORY. getCategoryValues parses it into flat category and subcategory arrays,
 * prepareListData groups the subcategories under their categories, and loadListData binds the
 * adapter. The flags isView, isViewShows, isApiCalled and oneTimeExecution limit repeat requests
 * and rebuilds, and onDestroyView clears them.
 */
package com.solnenex.cidyaf.favour;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.expandable.ChildlInfo;
import com.solnenex.cidyaf.expandable.HeaderInfo;
import com.solnenex.cidyaf.expandable.MyListAdapter;
import com.solnenex.cidyaf.listener.FragmentChildActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildInterface;
import com.solnenex.cidyaf.object.CategoryObject;
import com.solnenex.cidyaf.object.SubCategoryObject;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavourCategoryFragment extends Fragment implements View.OnClickListener,TAGS,FragmentChildInterface {

	/**
	 * width and height are read from preferences in onCreateView; rowHeight and rowLeftPadding are
	 * derived from them in setDynamicValues.
	 */
	int width,height,rowHeight,rowLeftPadding;
	float textsize;
	ArrayList<CategoryObject> mArrCategory = new ArrayList<CategoryObject>();
	/**
	 * Holds the integer ids of categories already in mArrCategory, because every response row
	 * repeats its category.
	 */
	ArrayList<Integer> mCategoryIdArray = new ArrayList<Integer>();
	/**
	 * One entry per response row, linked to its category by the string CategoryId.
	 */
	ArrayList<SubCategoryObject> mArrSubCatList = new ArrayList<SubCategoryObject>();
	
	PreferencesManager myPref;
	ApiService apiservice;

	Dialog dialog=null;
	
	LinearLayout titleBarLayout,backButtonLayout,screenTitleLayout;
	TextView backTextView,centerTextView;
	TextView screenTitleTextView;
	
	private FragmentChildActivityInterface activityListener;
	private boolean isAttach = false;
	
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if(activityListener==null){
        // Set only while null, so a reattach keeps the first parent; the parent fragment is cast
        // and must implement FragmentChildActivityInterface.
        activityListener = (FragmentChildActivityInterface) this.getParentFragment();
        }
        isAttach = true;

    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        isAttach=false;
    }
    
    @Override
    public void onDestroyView() {
		// Clearing these lets the next onCreateView and onResumeChildFragment request again and
		// rebuild the groups from scratch.
		isView = false;
		isViewShows=false;	
		isApiCalled = false;
		oneTimeExecution = false;
       super.onDestroyView();
    }
	public static FavourCategoryFragment newInstance(Bundle bundle) {
		FavourCategoryFragment fragment = new FavourCategoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Kept so onCreateView can report visibility when the hint arrives before the view exists.
		isVisible = isVisibleToUser;
		// Becoming visible is reported only while attached, and becoming hidden only while
		// detached and only if a listener was ever set.
		if (this.isAttach && isVisibleToUser) {

			activityListener.isChildFragmentVisible(true);
	 

		}else if( !isVisibleToUser && !this.isAttach) {
			if(activityListener!=null){
			activityListener.isChildFragmentVisible(false);}
		}
	}
	
	boolean isApiCalled=false;
	boolean oneTimeExecution = false;
	boolean isViewShows=false,isVisible=false;
	@Override
	public void onResumeChildFragment() {
		// At most one request per view lifetime from this path, and only after onCreateView has
		// set isView and isViewShows.
		if(this.isAttach && isView &&!isApiCalled && isViewShows){
			makeRequest();
			isApiCalled = true;
		}
	}
	@Override
	public void onPauseChildFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favour_category, container, false);
		
		myPref = new PreferencesManager(getActivity());
		dialog=AppUtils.showCustomDialog(getActivity());
		apiservice = new ApiService(getActivity(),getString(R.string.tab_text3));
		
		width = myPref.getIntValue("ScreenWidth");
		height = myPref.getIntValue("ScreenHeight");

		// onResume unregisters before registering again, so this first registration is not
		// duplicated.
		IntentFilter intentFilter = new IntentFilter(
				TAG_FRAGMENT_CATEGORY);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onEvent, intentFilter);
		
		initializeViews(v);
		setOnClickListeners();
		setTitleBarText();
		setDynamicValues();
		setTextSizes();
		// isApiCalled stays false here, so a later onResumeChildFragment sends one more request.
		makeRequest();
	     isView = true;
	     isViewShows=true;

	    
		 // Covers a setUserVisibleHint(true) that came before the view was built.
		 if(isAttach && isVisible)
		{
			activityListener.isChildFragmentVisible(true);
			
		}
	     
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
		// With the back layout hidden, its branch in onClick cannot be triggered from this screen.
		backButtonLayout.setVisibility(View.GONE);
		parentLayoutTouchListner();
	}
	
	 boolean isView=false;
	ExpandableListView expListView;
	private MyListAdapter listAdapter;

/**
 * Group positions in the list view are indices into categoryHeaderList; the map finds a header by
 * category name while building.
 */
private ArrayList<HeaderInfo> categoryHeaderList=new ArrayList<HeaderInfo>();
private LinkedHashMap<String, HeaderInfo> categoryHeaderMap=new LinkedHashMap<String, HeaderInfo>();

private ExpandableListView.OnChildClickListener childClickListner=new ExpandableListView.OnChildClickListener() {

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		
		// Positions map straight to the lists because the adapter was built from
		// categoryHeaderList.
		HeaderInfo headerInfo=categoryHeaderList.get(groupPosition);
		ChildlInfo detailInfo=headerInfo.getSubCategoryList().get(childPosition);
		
		String categoryId=headerInfo.getCategoryId();
		String subCategoryId=detailInfo.getSubCategoryId();
		String subCategoryName=detailInfo.getSubCategoryName();
		String templateId=detailInfo.getTemplateId();
		String templateName=detailInfo.getTemplateName();
		
		// Saves the selection under fixed keys so screens reached by the broadcasts below can read
		// it.
		myPref.setStringValue("CategoryId", categoryId);
		myPref.setStringValue("SubCategoryId", subCategoryId);
		myPref.setStringValue("TemplateId", templateId);
		myPref.setStringValue("TemplateName", templateName);
		myPref.setStringValue("SubCategoryName", subCategoryName);
		
		// Both broadcasts carry Position 2; the second also asks the tab bar to hide.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				new Intent("FavourHomeFragment").putExtra("Position", 2));
		
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				new Intent("TabBottomFragment").putExtra("Position", 2).putExtra("isTabHide",true));

		// Returning false leaves the click unconsumed, so the list view's default handling still
		// runs.
		return false;
	}
};

private void loadListData()
{
	prepareListData();
	// A new adapter is built on each load, using the text size saved by setTextSizes.
	listAdapter=new MyListAdapter(getActivity(), categoryHeaderList,height,width,textsize);
	expListView.setAdapter(listAdapter);
	expListView.setOnChildClickListener(childClickListner);
	// Expands one group per entry in mArrCategory, which matches the header count when category
	// names are distinct, since the headers are keyed by name.
	expandAllGroups();
	
	// Groups stay expanded: swallow group clicks
	expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Consuming every group click stops groups from collapsing.
			return true;
		}
	});
}

private void expandAllGroups() {
	if(mArrCategory.size() > 0){
	for (int i = 0; i < mArrCategory.size(); i++) {

		expListView.expandGroup(i);
	}
	}
}


/**
 * Finds the header by category name or creates one and adds it to both the map and the list. It
 * then appends a child whose sequence is 1-based; for example, a third subcategory gets "3". It
 * returns the header's group index.
 */
private int addSubCategory(CategoryObject cObj,SubCategoryObject sObj)
{
	HeaderInfo headerInfo=categoryHeaderMap.get(cObj.getCategoryName());
	
	if(headerInfo==null)
	{
		headerInfo=new HeaderInfo();
		headerInfo.setCategoryId(cObj.getCategoryId());
		headerInfo.setCategoryName(cObj.getCategoryName());
		categoryHeaderMap.put(cObj.getCategoryName(),headerInfo);
		categoryHeaderList.add(headerInfo);
	}
	
	ArrayList<ChildlInfo> subCategoryList=headerInfo.getSubCategoryList();
	
	int listSize=subCategoryList.size();
	listSize++;
	
	ChildlInfo detailInfo=new ChildlInfo();
	detailInfo.setSequence(String.valueOf(listSize));
	
	detailInfo.setSubCategoryId(sObj.getSubCategoryId());
	detailInfo.setSubCategoryName(sObj.getSubCategoryName());
	detailInfo.setTemplateId(sObj.getTemplateId());
	detailInfo.setTemplateName(sObj.getTemplateName());
	
	subCategoryList.add(detailInfo);
	headerInfo.setSubCategoryList(subCategoryList);
	
	return categoryHeaderList.indexOf(headerInfo);
}
private void prepareListData()
{
	// getCategoryValues clears oneTimeExecution only for a non-empty 200 response, so reloading
	// without new data keeps the existing groups.
	if(!oneTimeExecution){

	categoryHeaderMap=new LinkedHashMap<String, HeaderInfo>();
	categoryHeaderList = new ArrayList<HeaderInfo>();
	
	if(mArrCategory.size() > 0){
	// Groups follow mArrCategory order, and children follow response row order within each
	// category.
	for(int i=0;i<mArrCategory.size();i++){
		String cId = mArrCategory.get(i).getCategoryId();
		for(int j=0;j<mArrSubCatList.size();j++){
			SubCategoryObject obj = mArrSubCatList.get(j);
			String id = obj.getCategoryId();
			if(cId.equals(id)){
			addSubCategory(mArrCategory.get(i),mArrSubCatList.get(j));
			}
		}
	}
	}
	
	oneTimeExecution = true;
}
}
// Handling Favour Category Response
	private void getCategoryValues(String response) {
		if (response != null) {
			try {
				// The raw text is saved before parsing, even if parsing then fails.
				myPref.setStringValue("CategoryList", response);
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				String message = json.getString("message");
				// data is read before status is checked, so a missing data array throws here and
				// skips the 201 alert.
				JSONArray array = json.getJSONArray("data");
				if(status.equals("200")){
					// An empty data array leaves the previous arrays and groups unchanged.
					if(array.length() > 0){
						mArrCategory.clear();
						mCategoryIdArray.clear();
						mArrSubCatList.clear();
						// Forces prepareListData to rebuild from the new arrays.
						oneTimeExecution = false;
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							// CategoryId is read as an int for deduplication and as a string for
							// linking subcategories.
							String id = object.getString("CategoryId");
							String name = object.getString("CategoryName");
							int cId = object.getInt("CategoryId");
							String subCatId = object.getString("SubCategoryId");
							String subCatName = object.getString("SubCategoryName");
							String templateId = object.getString("TemplateId");
							String templateName = object.getString("TemplateText");
							
							CategoryObject obj = new CategoryObject();
							obj.setCategoryId(id);
							obj.setCategoryName(name);
							// Example: rows (1, A, x), (1, A, y) and (2, B, z) give two categories
							// and three subcategories.
							if(!mCategoryIdArray.contains(cId)){
							mArrCategory.add(obj);
							mCategoryIdArray.add(cId);
							}
							SubCategoryObject subCategoryObj = new SubCategoryObject();
							subCategoryObj.setSubCategoryId(subCatId);
							subCategoryObj.setSubCategoryName(subCatName);
							subCategoryObj.setCategoryId(id);
							subCategoryObj.setTemplateId(templateId);
							subCategoryObj.setTemplateName(templateName);
							mArrSubCatList.add(subCategoryObj);
						}
					}
				} else if(status.equals("201")){
					// Status 201 shows the server's message and leaves the arrays as they were.
					new AlertOK(getActivity()).showpopup(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSON error or a 201, rebinding whatever the arrays hold.
			loadListData();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// While paused, category broadcasts are not received.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				onEvent);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				TAG_FRAGMENT_CATEGORY);
		// Unregistering first avoids a double registration after the one in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				onEvent);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onEvent, intentFilter);
	}

	private BroadcastReceiver onEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A LoadScreen request is sent, and a response carried in the same intent is still
				// handled.
				boolean isLoad = bundle.getBoolean("LoadScreen");
				if (isLoad) {
					makeRequest();
				}
				// With no response extra, getCategoryValues skips everything because of its null
				// check.
				String response = bundle.getString(TAG_RESPONSE);
				getCategoryValues(response);
			}
		}
	};
	
	// Api Service
		private void makeRequest() {
			// When offline, an alert is shown and no request is sent.
			if (AppUtils.isNetworkAvailable(getActivity())) {
				apiservice.makeStringGetRequest(getString(R.string.category_api), TAG_CATEGORY);
			} else {
				new AlertOK(getActivity())
						.showpopup(NETWORK_ERROR);
			}
		}

		// Initializing Views
		private void initializeViews(View parentView) {
			titleBarLayout = (LinearLayout) parentView.findViewById(R.id.titleBarLayout);
			backButtonLayout = (LinearLayout) parentView.findViewById(R.id.backLayout);
			backTextView = (TextView) parentView.findViewById(R.id.backTextView);
			centerTextView = (TextView) parentView.findViewById(R.id.titleTextView);
			
			screenTitleLayout=(LinearLayout)parentView.findViewById(R.id.screenTitleLayout);
			screenTitleTextView=(TextView)parentView.findViewById(R.id.screenTitleTextView);
			parentLayout = (LinearLayout)parentView.findViewById(R.id.parentLayout);
			expListView=(ExpandableListView)parentView.findViewById(R.id.expandableListView);
		}

		// Setting OnClickListeners
		private void setOnClickListeners() {
			backButtonLayout.setOnClickListener(this);
			
		}

		private void setTitleBarText() {

			backTextView.setText(getString(R.string.title_back));
			centerTextView.setText(getString(R.string.title_favour_selection));
			screenTitleTextView.setText(getString(R.string.fragment_favour_screen_name));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Asks the home fragment to show position 0.
			case R.id.backLayout:
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("FavourHomeFragment")
								.putExtra("Position", 0));
				break;
			}
		}

		// Setting Dynamic values
		private void setDynamicValues() {
			
			// The title bar height comes from preferences; the strip and padding below are
			// fractions of the screen size.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
			titleBarLayout.setLayoutParams(params);

			// Example: height 1920 gives 109 px (1920 × 0.057 = 109.44). Width 1080 gives a left
			// padding of 64, and the bottom padding is 9.
			int screenTitleNameHeight=(int) (height*0.057);
			LinearLayout.LayoutParams screenTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenTitleNameHeight);
			screenTitleLayout.setLayoutParams(screenTitleParams);
			int leftPadding=(int) (width*0.06);
			
			int bottomPadding=(int) (height*0.005);
		
			screenTitleTextView.setPadding(leftPadding, 0, 0, bottomPadding);
			
			rowHeight=screenTitleNameHeight;
			rowLeftPadding=leftPadding;
			
		}

		// TextSizes
		private void setTextSizes() {
			
			// Pixel size from preferences, also kept in textsize for the adapter.
			int textSize = myPref.getIntValue("titleTextSize");
			centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			screenTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			textsize=textSize;
		}
		
		LinearLayout parentLayout;
		/**
		 * Position record that the touch listener updates while the parent layout is dragged.
		 */
		WindowManager.LayoutParams params;
		private int newX, oldX;
		private int MIN_SWIPE_DISTANCE = 1; 

		// Tracks drags on the parent layout and pauses the activity's swiping while touched
		private void parentLayoutTouchListner() {
			// Created anew each time the view is created, so x and y start at 0.
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

			parentLayout.setOnTouchListener(new View.OnTouchListener() {
				private int initialX, initialY;
				private float initialTouchX, initialTouchY;
				
				@Override
				
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						oldX = (int) event.getX();
						((TabFavorActivity)getActivity()).swipeOff();
						// Consuming DOWN is what lets this listener receive the following MOVE and
						// UP events.
						return true;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						newX = (int) event.getX();
						((TabFavorActivity)getActivity()).swipeOn();
						
						if (Math.abs(newX - oldX) > MIN_SWIPE_DISTANCE) {
						}
						
						return true;
						 
					case MotionEvent.ACTION_MOVE:
						// Position is the start position plus the finger's travel in screen
						// coordinates: a DOWN at rawX 100 and a MOVE to 160 give x = 60.
						params.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						params.y = initialY
								+ (int) (event.getRawY() - initialTouchY);
						return true;
					}
					return false;
				}
			});
		}
		
	}

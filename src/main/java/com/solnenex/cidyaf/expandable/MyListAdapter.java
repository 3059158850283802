/*
 * Feeds an ExpandableListView from a list of HeaderInfo groups, each holding a list of ChildlInfo
 * rows. Group and child rows inflate the same row layout. Padding and arrow sizes are derived once
 * from the height and width passed in, and text sizes come from textSize in pixels. Group rows get
 * a bold white title on the tab background colour, child rows get slightly smaller text, and group
 * and child IDs are simply their positions.
 */
package com.solnenex.cidyaf.expandable;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.utils.PreferencesManager;

import java.util.ArrayList;

public class MyListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The list is held by reference, so callers that change it must notify the adapter.
	 */
	private ArrayList<HeaderInfo> categoryList;
	PreferencesManager myPref;
	float textSize;
	int height, width;
	int rowLeftPadding, rowPadding;
	int rightArrowWidth, rightArrowHeight;
	int childViewPaddingLeft;

	public MyListAdapter(Context context, ArrayList<HeaderInfo> categoryList, int height, int width, float textSize) {
		this.context = context;
		this.categoryList = categoryList;
		this.textSize = textSize;
		this.height = height;
		this.width = width;
		myPref = new PreferencesManager(context);
		calculateSize();
	}

	/**
	 * Must run before any row is built, because the view methods read these fields. For example,
	 * width 720 and height 1280 give rowLeftPadding 43, rowPadding 32, an 18 by 32 arrow and
	 * childViewPaddingLeft 57, with the int casts truncating fractions.
	 */
	private void calculateSize() {
		rowLeftPadding = (int) (width * 0.06);
		rowPadding = (int) (height * 0.025);
		rightArrowHeight = (int) (height * 0.025);
		rightArrowWidth = (int) (width * 0.025);
		childViewPaddingLeft = (int) (width * 0.08);
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ChildlInfo> subCategoryList = categoryList.get(groupPosition).getSubCategoryList();
		return subCategoryList.get(childPosition);
	}

	/**
	 * Child IDs repeat across groups because they are the child position alone.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HeaderInfo group = (HeaderInfo) getGroup(groupPosition);
		ChildlInfo childlInfo = (ChildlInfo) getChild(groupPosition, childPosition);
		// Recycled rows skip inflation, so the attributes set below overwrite whatever the reused
		// row held.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_list_row, null);
		}
		final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.listRow);
		final TextView subCategoryName = (TextView) convertView.findViewById(R.id.categoryTextView);
		final ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.rightArrowImageView);

		String name = childlInfo.getSubCategoryName();
		// replacing this to seperate child item.
		// It can change if SubCategoryName by any means contain this string.
		name = name.replace(" . ", " \u2022 ");

		subCategoryName.setText(name);
		// Sizes are in pixels, so a textSize of 40 gives 36 px child text against a 40 px group
		// title.
		subCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.9));
		subCategoryName.setPadding(rowLeftPadding, rowPadding, 0, rowPadding);

		// The arrow is sized from the screen dimensions rather than the image, with rowPadding as
		// the margin on both left and right.
		LinearLayout.LayoutParams rightArrowLayoutParams = new LinearLayout.LayoutParams(rightArrowWidth, rightArrowHeight);
		rightArrowLayoutParams.setMargins(rowPadding, 0, rowPadding, 0);
		arrowImageView.setLayoutParams(rightArrowLayoutParams);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<ChildlInfo> subCategoryList = categoryList.get(groupPosition).getSubCategoryList();
		return subCategoryList.size();
	}

	public Object getGroup(int groupPosition) {
		return categoryList.get(groupPosition);
	}

	public int getGroupCount() {
		return categoryList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeaderInfo headerInfo = (HeaderInfo) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_list_row, null);
		}
		LinearLayout listRowLayout = (LinearLayout) convertView.findViewById(R.id.listRow);
		TextView categoryName = (TextView) convertView.findViewById(R.id.categoryTextView);
		ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.rightArrowImageView);

		// Only group rows set the background, white text colour and bold typeface; child rows
		// leave these to the layout.
		listRowLayout.setBackgroundColor(context.getResources().getColor(R.color.tab_bg_color));

		// Leading and trailing whitespace is trimmed from group titles only.
		categoryName.setText(headerInfo.getCategoryName().trim());
		categoryName.setTextColor(context.getResources().getColor(R.color.white_color));
		categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		categoryName.setTypeface(Typeface.DEFAULT_BOLD);
		categoryName.setPadding(rowLeftPadding, rowPadding, 0, rowPadding);

		LinearLayout.LayoutParams rightArrowLayoutParams = new LinearLayout.LayoutParams(rightArrowWidth, rightArrowHeight);
		rightArrowLayoutParams.setMargins(rowPadding, 0, rowPadding, 0);
		arrowImageView.setLayoutParams(rightArrowLayoutParams);

		return convertView;
	}

	/**
	 * Declares the position-based IDs stable, so the list may match rows across refreshes by ID.
	 */
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be tapped, so child click listeners on the list receive the clicks.
		return true;
	}
}

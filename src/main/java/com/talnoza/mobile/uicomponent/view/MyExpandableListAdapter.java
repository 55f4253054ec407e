/*
 * Shows a list of group maps, with one list of child maps per group, in inflated layouts. For each
 * view id in a to array, the value under the key at the same index of the matching from array is
 * set as the text of that view. getGroupView and getChildView reuse convertView when given and
 * hand the view to bindView. mChildData must hold one child list per group, at the same index as
 * its group in mGroupData.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 与SimpleExpandableListAdapter用法相同，但数据可以是任意对象，按toString()显示到TextView中
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private List<? extends Map<String, ?>> mGroupData;
	private int mGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;

	private List<? extends List<? extends Map<String, ?>>> mChildData;
	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;

	private LayoutInflater mInflater;

	/**
	 * The lists and arrays are stored as given, so from and to must pair up index by index, and
	 * from must be at least as long as to.
	 */
	public MyExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
			String[] childFrom, int[] childTo) {
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;

		mChildData = childData;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so children of different groups share ids;
		// hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view is rebound in full, so no text from its earlier row stays behind.
		if (v == null) {
			v = mInflater.inflate(mChildLayout, parent, false);
		}
		bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(mGroupLayout, parent, false);
		}
		bindView(v, mGroupData.get(groupPosition), mGroupFrom, mGroupTo);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * findViewById也会找到view自身，所以id可以是布局根视图的id；null值显示为空
	 */
	private void bindView(View view, Map<String, ?> data, String[] from, int[] to) {
		// Each id in to must name a TextView or be absent; another kind of view makes the cast
		// throw.
		for (int i = 0; i < to.length; i++) {
			TextView v = (TextView) view.findViewById(to[i]);
			// Ids that the inflated layout lacks are skipped without error.
			if (v != null) {
				Object value = data.get(from[i]);
				v.setText(value == null ? "" : value.toString());
			}
		}
	}
}

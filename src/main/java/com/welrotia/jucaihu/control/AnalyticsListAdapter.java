/*
 * Wraps SimpleExpandableListAdapter so that each group row shows an expanded or collapsed image in
 * its own iv_indicator view. The superclass binds the row's data, and this class only swaps the
 * image.
 */
package com.welrotia.jucaihu.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.welrotia.jucaihu.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter whose group rows draw their own indicator in iv_indicator, since
 * AnalyticsList hides the default one.
 */
public class AnalyticsListAdapter extends SimpleExpandableListAdapter {

	public AnalyticsListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The image is set on every call, in both states, because the superclass may return a
		// recycled convertView that still shows another group's state. The group layout must
		// contain iv_indicator, or setImageResource throws.
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		ImageView indicator = (ImageView) view.findViewById(R.id.iv_indicator);
		indicator.setImageResource(isExpanded ? R.drawable.cmn_elv_expand_group_indicator
				: R.drawable.cmn_elv_collapse_group_indicator);
		return view;
	}
}

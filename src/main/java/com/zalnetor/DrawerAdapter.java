/*
 * Drives an ExpandableListView drawer from data given at construction. Group rows come from
 * ProgramList, child rows from the list ProgramCategory maps each group title to, and child icons
 * from IconHashMap via the integer key IconList holds for that group position. Group icons come
 * from the fixed headerIcon array, indexed by position. Both view methods inflate a layout only
 * when no recycled view is passed, cache its views in a ViewHolder stored as the view's tag, and
 * rebind text and image on every call.
 */
package com.zalnetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawerAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	/**
	 * Maps a group title to its child labels; getChildrenCount and getChild call methods on the
	 * mapped list, so a title that is absent or mapped to null throws NullPointerException there.
	 */
	private HashMap<String, List<String>> ProgramCategory;
	private List<String> ProgramList;
	/**
	 * Shared by both view methods and reassigned on each call, so it only refers to the holder of
	 * the row bound last.
	 */
	ViewHolder holder;
	List<String[]> header = new ArrayList<String[]>();
    List<Integer> IconList;
    HashMap<Integer, List<Integer>> IconHashMap;
	/**
	 * Indexed directly by group position, so with more than 11 groups getGroupView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int[] headerIcon = new int[] { R.drawable.sale, R.drawable.void_logo,
			R.drawable.minl_atm, R.drawable.batch_summary, R.drawable.dmt, R.drawable.loyalty,
            R.drawable.prepaid_icon, R.drawable.prepaid_icon, R.drawable.prepaid_icon,
            R.drawable.prepaid_icon, R.drawable.prepaid_icon };

	private class ViewHolder{
		public ImageView imgItem;
		public TextView txtDrawerItem;
		public ImageView drawerUserProfile;
		public TextView txtUserName;
		
	}
	
	public DrawerAdapter(Context cts, HashMap<String, List<String>> listProgramCategory, List<String> listProgramList, List<String[]> headerTitle, HashMap<Integer, List<Integer>> IconChild, List<Integer> IconInt) {
		this.header = headerTitle;
		this.ctx = cts;
		this.ProgramCategory = listProgramCategory;
		this.ProgramList = listProgramList;
        this.IconHashMap = IconChild;
        this.IconList = IconInt;

	}

	@Override
	public int getGroupCount() {
		return ProgramList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ProgramCategory.get(ProgramList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ProgramList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ProgramCategory.get(ProgramList.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {

		if (convertView == null) {

			LayoutInflater inflator = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflator.inflate(R.layout.view_drawer_item, null);

			holder = new ViewHolder();

			holder.imgItem = (ImageView) convertView.findViewById(R.id.item);
			holder.txtDrawerItem = (TextView) convertView
					.findViewById(R.id.txtDrawerItem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A zero entry leaves the image untouched, so a recycled view keeps whatever icon it last
		// showed.
		if (headerIcon[groupPosition] != 0)
			holder.imgItem.setImageResource(headerIcon[groupPosition]);

		holder.txtDrawerItem.setText(ProgramList.get(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {
        final String child_title = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {

            LayoutInflater inflator = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.view_drawer_item_child, null);
            RelativeLayout child = (RelativeLayout) convertView.findViewById(R.id.searchView);
            // Applied only when a child view is first inflated; recycled views keep the indent
            // from then.
            convertView.setPadding(30, 0, 0, 0);
            holder = new ViewHolder();

            holder.imgItem = (ImageView) convertView.findViewById(R.id.item);
            holder.txtDrawerItem = (TextView) convertView
                    .findViewById(R.id.txtDrawerItem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Two-step lookup: the group position picks a key from IconList, and that key's list gives
        // the icon by child position; e.g. if IconList holds 4 at position 2, child 1 of group 2
        // shows sender_white, the second DMT icon from getChildImage.
        int imageId = IconHashMap.get(IconList.get(groupPosition)).get(childPosition);

        holder.imgItem.setImageResource(imageId);

        holder.txtDrawerItem.setText(child_title);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

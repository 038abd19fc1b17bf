/*
 * Feeds an ExpandableListView with a two-level menu. Group rows come from the NavItem list by
 * position. Each group's children are looked up in the map by that NavItem's title, so the two
 * collections are linked only through the title string. Both view methods inflate a row layout
 * only when no recycled view is offered, then refill every field, because a recycled convertView
 * still shows whatever row it last held.
 */
package com.veldania.seller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.pojo.NavItem;
import com.veldania.pojo.SubMenuVo;

import java.util.HashMap;
import java.util.List;

/**
 * Side menu adapter: each group is a NavItem (icon and title), its children are the SubMenuVo
 * entries stored in the map under the group's title.
 */
public class NavExpandListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<NavItem> listParent;
    /**
     * Keyed by NavItem title. Every group's title needs an entry here, because getChildrenCount
     * and getChild call methods on the looked-up list directly.
     */
    private HashMap<String, List<SubMenuVo>> listDataChild;

    public NavExpandListAdapter(Context context, List<NavItem> listParent,
                                HashMap<String, List<SubMenuVo>> listDataChild) {
        this.mContext = context;
        this.listParent = listParent;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: if group 1 is titled "Orders" and the map holds three SubMenuVo entries under
        // "Orders", this returns 3.
        return listDataChild.get(listParent.get(groupPosition).getTitle()).size();
    }

    @Override
    public NavItem getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    @Override
    public SubMenuVo getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listParent.get(groupPosition).getTitle()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position inside the group, so children of different groups share the ids 0, 1,
        // 2 and so on.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are plain positions that belong to a slot, not to a menu entry, so
        // they change whenever the lists are reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself, while
            // parent still supplies the layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nav_group_item, parent, false);
        }
        NavItem item = getGroup(groupPosition);
        ImageView icon = (ImageView) convertView.findViewById(R.id.nav_group_icon);
        TextView title = (TextView) convertView.findViewById(R.id.nav_group_title);
        icon.setImageResource(item.getIcon());
        title.setText(item.getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nav_child_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.nav_child_title);
        title.setText(getChild(groupPosition, childPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

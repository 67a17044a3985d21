/*
 * Feeds the friend groups to an expandable list. Each group row shows the group name, a count and
 * an arrow for its expanded state, and each child row shows a friend's resolved name and avatar.
 * It also answers the pinned-header callbacks of IphoneTreeView: it decides from the positions
 * whether the floating header is hidden, shown or pushed up, and it keeps per-group click states
 * in a map. The group list is shared with the caller and replaced in place by replaceGroups.
 * Tapping a child opens the profile settings route with that friend's record.
 */
package com.zentaria.appcontacts.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.appcontacts.R;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.IphoneTreeView;

import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
    public Context context;
    public List<GroupBean> groups;
    public ExpandableListView expandableListView;
    /**
     * Click states keyed by group position. Positions with no entry read as 0.
     */
    public HashMap<Integer, Integer> headerStates;

    public GroupAdapter(Context context, List<GroupBean> gl, ExpandableListView expandableListView) {
        this.context = context;
        this.groups = gl;
        this.expandableListView = expandableListView;
        this.headerStates = new HashMap<Integer, Integer>();
    }

    /**
     * Clears the held list and copies the new groups into it, so the list object passed to the
     * constructor stays the one in use, then asks the list view to redraw.
     */
    public void replaceGroups(List<GroupBean> groupList) {
        groups.clear();
        groups.addAll(groupList);
        notifyDataSetChanged();
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        int childrenCount = getChildrenCount(groupPosition);
        // 2: pushed up, 0: gone, 1: visible
        if (childPosition == childrenCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !expandableListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    public static class ChildHolder {
        public TextView nameView;
        public ImageView iconView;
        public View rowLayout;
    }
    public static class GroupHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView indicatorView;
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
        String groupName = groups.get(groupPosition).getGroupName();
        ((TextView) header.findViewById(R.id.group_name)).setText(groupName);
        ((TextView) header.findViewById(R.id.online_count)).setText(getChildrenCount(groupPosition) + "/" + getChildrenCount(groupPosition));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int state) {
        headerStates.put(groupPosition, state);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (headerStates.containsKey(groupPosition)) {
            return headerStates.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        UserEntityInfo userEntityInfo = groups.get(groupPosition).getChildList()
                .get(childPosition);
        String userNick = userEntityInfo.getUserNick();
        String userName = UserNameUtil.resolveUserName(userEntityInfo.getUsername(), userNick);
        return userName;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused, with the holder stored as the view tag so
        // findViewById is not repeated.
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_fragment_constact_child, null);
            holder = new ChildHolder();
            holder.rowLayout = convertView.findViewById(R.id.itemRelativeLayout);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.contact_list_item_name);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.nameView.setText(getChild(groupPosition, childPosition).toString());
        String tmp = groups.get(groupPosition).getChildList().get(childPosition).getUserNO();
        // The avatar key is the part of userNO before the first "@", so "1001@host" gives "1001".
        // A value with no "@" is used whole.
        String userId = tmp.split("@")[0];
        ImageUtils.loadAvatar(context, userId,
                holder.iconView, R.mipmap.head_default);
        // The listener is reset on every bind, so a recycled row opens the friend it now shows
        // rather than the one it first showed. The UserEntityInfo itself goes into the bundle.
        holder.rowLayout.setOnClickListener(v ->{
            Bundle bundle = new Bundle();
            bundle.putParcelable("userEntity", groups.get(groupPosition).getChildList().get(childPosition));
            bundle.putString("tag", "friendDetail");
            ARouterUtils.navigateForResultWithBundle(context, "/profile/settings", bundle, ActivityResultConfig.DEL_FRIEND_ACTION.index);
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any exception, such as a missing group or a null child list, is printed and reported as
        // 0 children, so the header and count code get 0 instead of an exception.
        try {
            return groups.get(groupPosition).getChildList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_fragment_constact_group, null);
            holder = new GroupHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.group_name);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.online_count);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.nameView.setText(groups.get(groupPosition).getGroupName());
        holder.countView.setText(getChildrenCount(groupPosition) + "/" + getChildrenCount(groupPosition));
        // The arrow points down for an expanded group and right for a collapsed one. Setting it on
        // every bind keeps reused rows correct.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.mipmap.qb_down);
        } else {
            holder.indicatorView.setImageResource(R.mipmap.qb_right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

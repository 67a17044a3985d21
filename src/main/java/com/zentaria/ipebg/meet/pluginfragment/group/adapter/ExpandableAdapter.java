/*
 * Flattens a list of groups into RecyclerView positions: each group gives one header row, plus one
 * row per child when it is expanded and has children. locate maps a flat position back to group
 * and child indices by walking the groups. getItemCount, getItemViewType and onBindViewHolder all
 * rely on it, so every change to groups, expansion or edit mode is followed by
 * notifyDataSetChanged. Header clicks only notify an external OnHeaderClickListener; groups open
 * or close only when something calls expandGroup or collapseGroup. Each child row fills a
 * GridLayout with one cell per app, and a TITLE_TYPE entry instead becomes that row's subtitle.
 */
package com.zentaria.ipebg.meet.pluginfragment.group.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.config.Constants;
import com.zentaria.business.listener.OnItemLoadListener;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ChildEntity;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ExpandableGroupEntity;
import com.zentaria.ipebg.meet.pluginfragment.group.views.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的分组列表：组头 + 每个子项一行应用网格
 * 点击应用 -> onLoadSuccess，编辑状态下点击 -> onLoadError，长按 -> onLoadStart
 */
public class ExpandableAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Chosen from locate's child index: -1 gives a header row, and any other index gives an
     * app-grid row of TYPE_CHILD.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CHILD = 1;

    /**
     * Receives this adapter, the header's holder, and the group index worked out when the click
     * happens.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(RecyclerView.Adapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public Context context;
    public List<ExpandableGroupEntity> groups;
    public OnItemLoadListener<AppInfo> listener;
    public OnHeaderClickListener headerClickListener;
    /**
     * Read when cells are built and again inside their click handlers; setEditMode rebinds every
     * row so the marks match.
     */
    public boolean editMode;

    public ExpandableAdapter(Context context, ArrayList<ExpandableGroupEntity> groups, OnItemLoadListener<AppInfo> listener) {
        this.context = context;
        // groups must not be null, since getItemCount iterates it on every layout.
        this.groups = groups;
        this.listener = listener;
    }

    public void setGroups(List<ExpandableGroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * Takes a group index, not a flat position; an index out of range throws from List.get.
     */
    public boolean isExpand(int groupPosition) {
        return groups.get(groupPosition).getExpanded();
    }

    public void expandGroup(int groupPosition) {
        // A full refresh is needed because every row after this group shifts by its child count.
        groups.get(groupPosition).setExpanded(true);
        notifyDataSetChanged();
    }

    public void collapseGroup(int groupPosition) {
        groups.get(groupPosition).setExpanded(false);
        notifyDataSetChanged();
    }

    /**
     * Collapsed groups and null child lists count as zero, while the header still takes its one
     * row.
     */
    public final int childCount(ExpandableGroupEntity group) {
        if (!group.getExpanded() || group.getChildren() == null) return 0;
        return group.getChildren().size();
    }

    /**
     * 列表位置 -> {组下标, 子项下标}，组头的子项下标为 -1
     */
    public final int[] locate(int position) {
        // Example: A expanded with 2 children, B collapsed, C expanded with 1 child. locate(4)
        // passes A (3 rows) and B (1 row), so start is 4, giving {2, -1}, C's header; locate(5)
        // gives {2, 0}.
        int start = 0;
        for (int g = 0; g < groups.size(); g++) {
            int count = 1 + childCount(groups.get(g));
            if (position < start + count) {
                return new int[]{g, position - start - 1};
            }
            start += count;
        }
        // Positions at or beyond getItemCount fall through to {-1, -1}.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // Must stay in step with locate, counting 1 + childCount for each group in the same order.
        int count = 0;
        for (ExpandableGroupEntity group : groups) {
            count += 1 + childCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Child index -1 marks a header; every other index is a child row.
        return locate(position)[1] == -1 ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.apps_expand_header : R.layout.apps_expand_child;
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] pos = locate(position);
        ExpandableGroupEntity group = groups.get(pos[0]);
        // Header branch; the arrow shows the current expansion state, and it is refreshed because
        // expandGroup and collapseGroup notify.
        if (pos[1] == -1) {
            holder.setText(R.id.appsHeaderTitle, group.getTitle());
            holder.setText(R.id.appsHeaderArrow, group.getExpanded() ? "▲" : "▼");
            holder.itemView.setOnClickListener(v -> {
                if (headerClickListener != null) {
                    // Looks up the group from getAdapterPosition at click time rather than the
                    // bound position, so it stays correct after rows shift without a rebind.
                    headerClickListener.onHeaderClick(this, holder, locate(holder.getAdapterPosition())[0]);
                }
            });
        } else {
            // The child index is below childCount, so it is valid for the children list.
            bindChild(holder, group.getChildren().get(pos[1]));
        }
    }

    public final void bindChild(BaseViewHolder holder, ChildEntity child) {
        TextView subtitle = holder.getView(R.id.appsChildSubtitle);
        GridLayout grid = holder.getView(R.id.appsChildGrid);
        // Rows are recycled, so the subtitle is hidden and old cells removed before rebuilding; a
        // null app list leaves the row empty.
        subtitle.setVisibility(View.GONE);
        grid.removeAllViews();
        List<AppInfo> apps = child.getAppInfoList();
        if (apps == null) return;
        for (AppInfo app : apps) {
            // TITLE_TYPE entries set the subtitle instead of adding a cell; if several appear, the
            // last one's name is shown.
            if ("TITLE_TYPE".equals(app.getAppType())) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(app.getName());
                continue;
            }
            // Undefined row and column specs let GridLayout place cells in order, and column
            // weight 1 lets the columns share the spare width.
            grid.addView(createAppView(grid, app), new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)));
        }
    }

    public final View createAppView(ViewGroup parent, AppInfo app) {
        View view = LayoutInflater.from(context).inflate(R.layout.apps_expand_item, parent, false);
        ImageView icon = view.findViewById(R.id.appsItemIcon);
        TextView name = view.findViewById(R.id.appsItemName);
        TextView mark = view.findViewById(R.id.appsItemMark);
        name.setText(app.getName());
        // The catalogue names an icon file that the backend serves under hr/appIcon/.
        ImageUtils.loadImage(context, Uri.parse(Constants.host("http://203.0.113.10:7070/api/hr/appIcon/") + app.getIcon()), icon, R.mipmap.image_ph);
        if (editMode) {
            // 常用组内的为删除，其余为添加
            boolean remove = app.getIsCommon() == 1;
            mark.setVisibility(View.VISIBLE);
            mark.setText(remove ? "−" : "+");
            mark.setBackgroundResource(remove ? R.drawable.apps_mark_remove : R.drawable.apps_mark_add);
        } else {
            mark.setVisibility(View.GONE);
        }
        // Both click handlers check listener for null, so a row without a listener ignores taps.
        view.setOnClickListener(v -> {
            if (listener == null) return;
            if (editMode) {
                listener.onLoadError(app);
            } else {
                listener.onLoadSuccess(app);
            }
        });
        view.setOnLongClickListener(v -> {
            if (listener != null) listener.onLoadStart(app);
            // Returning true consumes the long press, so no normal click fires after it.
            return true;
        });
        return view;
    }
}

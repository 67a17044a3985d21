/*
 * Binds a list of people to the business_item_user layout, where each item is a SortModel or a
 * UserEntityInfo. convert sets the displayed name and loads the avatar by user number, and a click
 * reports the item's current adapter position to the listener. removeItem looks up a match with
 * isSame and removes only the first one.
 */
package com.zentaria.business.adapter;

import android.widget.ImageView;

import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;
import com.zentaria.business.R;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.List;

/**
 * 人员横向列表：搜索结果（mode 0）或已选人员（mode 1）；项为 SortModel 或 UserEntityInfo
 */
public class BusinessSearchAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public String kind;
    public int mode;
    public OnItemClickListener itemClickListener;

    public BusinessSearchAdapter(List<T> data, String kind, int mode) {
        super(R.layout.business_item_user, data);
        this.kind = kind;
        this.mode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addItem(T item) {
        addData(item);
    }

    /**
     * Removes only the first matching item; when nothing matches, the list is left unchanged.
     */
    public void removeItem(T item) {
        List<T> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (isSame(data.get(i), item)) {
                removeAt(i);
                return;
            }
        }
    }

    public void removeAt(int position) {
        remove(position);
    }

    /**
     * Selected people come back from other screens as new SortModel copies, so they match by id.
     */
    public final boolean isSame(T a, T b) {
        // a must not be null, since equals is called on it.
        if (a == b || a.equals(b)) {
            return true;
        }
        if (a instanceof SortModel && b instanceof SortModel) {
            String id = ((SortModel) a).getId();
            // A null id never matches, not even another null id.
            return id != null && id.equals(((SortModel) b).getId());
        }
        return false;
    }

    @Override
    public void convert(BaseViewHolder holder, T item) {
        String name;
        String userNo;
        if (item instanceof SortModel) {
            SortModel model = (SortModel) item;
            // Only a null name falls back; an empty name is shown as is.
            name = model.getName() == null ? model.getFallbackName() : model.getName();
            userNo = model.getUserNo();
        } else {
            // Every item that is not a SortModel is cast to UserEntityInfo, so any other type
            // throws here.
            UserEntityInfo info = (UserEntityInfo) item;
            name = UserNameUtil.resolveUserName(info.getUsername(), info.getUserNick());
            userNo = info.getUserNO();
        }
        holder.setText(R.id.business_user_name, name);
        ImageUtils.loadUserProfile(getContext(), userNo, (ImageView) holder.getView(R.id.business_user_head), R.mipmap.image_ph);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read when the click happens, so it is correct after earlier
                // inserts or removals, and it is RecyclerView.NO_POSITION (-1) when the row is
                // gone.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}

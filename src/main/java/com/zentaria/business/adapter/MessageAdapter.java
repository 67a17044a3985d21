/*
 * Binds chat sessions to rows of the session list. Each row gets a display name, a preview, a
 * short time, an unread badge, an avatar and an optional checkbox. Clicks, long clicks and avatar
 * loading for "@conference." sessions go to listeners that are set after construction. When
 * selectable is true, a click toggles the session's ifCheck flag instead of calling the click
 * listener, and getCheckedItems later collects the flagged sessions. getFirstUnreadIndex and the
 * static showTime read the same session fields that convert displays.
 */
package com.zentaria.business.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;
import com.zentaria.business.R;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.listener.OnImageViewLoadListener;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.listener.OnItemLongClickListener;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 会话列表；selectable 时每行可勾选
 */
public class MessageAdapter extends BaseQuickAdapter<MsgSessionBean, BaseViewHolder> {

    /**
     * Read at click time as well as at bind time, so a change affects the next tap at once.
     * Checkbox visibility only changes when rows are rebound.
     */
    public boolean selectable;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnImageViewLoadListener<MsgSessionBean> imageViewLoadListener;

    public MessageAdapter(List<MsgSessionBean> data, boolean selectable) {
        super(R.layout.business_item_message, data);
        this.selectable = selectable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener<MsgSessionBean> listener) {
        this.imageViewLoadListener = listener;
    }

    public void setNewData(Collection<? extends MsgSessionBean> data) {
        setList(data);
    }

    /**
     * Inserts into the live backing list and notifies only that position. index must be between 0
     * and size, or List.add throws.
     */
    public void addData(int index, MsgSessionBean item) {
        getData().add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Index of the first session with unread messages, or 0 when all are read.
     */
    public int getFirstUnreadIndex() {
        // A count means unread when it is non-empty and not exactly "0", so "00" counts as unread.
        // The same 0 is returned when row 0 is unread, when nothing is unread and when the list is
        // empty.
        List<MsgSessionBean> data = getData();
        for (int i = 0; i < data.size(); i++) {
            String count = data.get(i).getNotReadCount();
            if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a new list, in adapter order, from the ifCheck flags that row clicks toggle in
     * selectable mode. The flags live on the beans, so they persist when rows are rebound.
     */
    public List<MsgSessionBean> getCheckedItems() {
        List<MsgSessionBean> checked = new ArrayList<>();
        for (MsgSessionBean bean : getData()) {
            if (bean.getIfCheck()) {
                checked.add(bean);
            }
        }
        return checked;
    }

    @Override
    public void convert(BaseViewHolder holder, MsgSessionBean item) {
        holder.setText(R.id.business_msg_name, UserNameUtil.resolveUserName(item.getFromName(), item.getFromNickName()));
        // A null preview becomes "". Any content that contains the marker #03# is replaced by the
        // placeholder [表情] instead of showing its raw text.
        String content = item.getContent() == null ? "" : item.getContent();
        holder.setText(R.id.business_msg_content, content.contains("#03#") ? "[表情]" : content);
        holder.setText(R.id.business_msg_time, showTime(item.getTime()));

        TextView unread = holder.getView(R.id.business_msg_unread);
        String count = item.getNotReadCount();
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            unread.setVisibility(View.GONE);
        } else {
            unread.setVisibility(View.VISIBLE);
            // Counts of three or more characters collapse to "99+". For example, "7" and "42" show
            // as they are, and "100" shows as 99+.
            unread.setText(count.length() > 2 ? "99+" : count);
        }

        ImageView head = holder.getView(R.id.business_msg_head);
        ImageView loading = holder.getView(R.id.business_msg_loading);
        // Reset on every bind, because a reused row can keep the visibility that an earlier bind
        // or the loader listener left on it.
        loading.setVisibility(View.GONE);
        String fromUser = item.getFromUser() == null ? "" : item.getFromUser();
        // Group sessions get the placeholder first, and the listener may replace it later. Without
        // a listener the placeholder stays.
        if (fromUser.contains("@conference.")) {
            head.setImageResource(R.mipmap.image_ph);
            if (imageViewLoadListener != null) {
                imageViewLoadListener.loadImage(head, loading, item);
            }
        } else {
            // The user key is the part before "@". For example, "abc@host" gives "abc", and an
            // empty fromUser gives "".
            ImageUtils.loadUserProfile(getContext(), fromUser.split("@")[0], head, R.mipmap.image_ph);
        }

        CheckBox check = holder.getView(R.id.business_msg_check);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Set on every bind, because a reused checkbox keeps the previous row's checked state.
        check.setChecked(item.getIfCheck());
        // Both listeners are created again on each bind and capture this item and this checkbox.
        // The position is read at click time through getAdapterPosition, so rows inserted after
        // binding don't send clicks to the wrong position.
        holder.itemView.setOnClickListener(v -> {
            if (selectable) {
                item.setIfCheck(!item.getIfCheck());
                check.setChecked(item.getIfCheck());
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickListener == null) {
                // Returning false when no listener is set leaves the long press unconsumed.
                return false;
            }
            itemLongClickListener.onItemLongClick(holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * Today's sessions show HH:mm, older ones MM-dd.
     */
    public static String showTime(String time) {
        // Needs at least 16 characters, "yyyy-MM-dd HH:mm", before it can take substring(11, 16).
        // A null or shorter value gives "". The today check is a plain text prefix match, so the
        // stored date part must use the same zero-padded yyyy-MM-dd form.
        if (time == null || time.length() < 16) {
            return "";
        }
        String today = TimeUtil.formatCurrentTime("yyyy-MM-dd");
        return time.startsWith(today) ? time.substring(11, 16) : time.substring(5, 10);
    }
}

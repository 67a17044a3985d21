/*
 * List adapter that casts each item to ProtocolInfo, binds it into a row showing its name, and
 * reports row taps by position to an optional listener. Rows bound before the listener is set
 * still reach it, because the click handler reads the field at tap time.
 */
package com.zentaria.appprofile.protocol;

import android.widget.TextView;

import com.zentaria.appprofile.R;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.http.bean.ProtocolInfo;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProtocolAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ProtocolAdapter(List<T> data) {
        super(R.layout.protocol_list_item, data);
    }

    @Override
    public void a(@NotNull BaseViewHolder helper, T item) {
        // Every item must be a ProtocolInfo despite the generic parameter, or this cast throws
        // ClassCastException.
        ProtocolInfo content = (ProtocolInfo) item;
        TextView textView = helper.getView(R.id.tv_protocol_name);
        textView.setText(content.getName());

        helper.itemView.setOnClickListener((v) -> {
            if (itemClickListener != null) {
                // The position is read when the row is tapped, not when it is bound, so it stays
                // correct after later inserts or moves.
                itemClickListener.onItemClick(helper.getAdapterPosition());
            }
        });
    }
}

/*
 * Binds LocationBean rows to one of two layouts registered in the constructor under view types 0
 * and 1. Both location screens in this package use it.
 */
package com.zentaria.ipebg.meet.location;

import com.zentaria.common.utils.DateUtil;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.ipebg.meet.R;
import com.foxcoon.view.BaseMultiItemQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoxLocationAdapter extends BaseMultiItemQuickAdapter<LocationBean, BaseViewHolder> {

    public FoxLocationAdapter(@Nullable List<LocationBean> data) {
        super(data);
        a(0, R.layout.activity_locations_item);
        a(1, R.layout.activity_locations_day);
    }

    @Override
    public void a(@NotNull BaseViewHolder helper, LocationBean item) {
        // Type 0 rows hold epoch milliseconds in showSignTime, shown as HH:mm:ss beside the
        // address. Other rows show showSignTime as stored, which for the presenter's day-header
        // beans is a yyyy-MM-dd date.
        if (helper.getItemViewType() == 0) {
            helper.setText(R.id.locationItemTextView, item.location);
            String timeStr = DateUtil.formatDate(new Date(Long.parseLong(item.showSignTime)), "HH:mm:ss");
            helper.setText(R.id.locationTimeTextView, timeStr);
        } else {
            helper.setText(R.id.locationDayTextView, item.showSignTime);
        }
    }
}

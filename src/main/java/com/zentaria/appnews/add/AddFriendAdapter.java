/*
 * Shows search results as rows with a name, user id and optional department, plus an avatar and a
 * checkbox, and reports which rows are checked. Tapping a row flips its check flag, clears the
 * flag on every row with a different user id, then redraws the whole list.
 */
package com.zentaria.appnews.add;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zentaria.appnews.R;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddFriendAdapter extends BaseQuickAdapter<MsgSessionBean, BaseViewHolder> {
    public AddFriendAdapter(List<MsgSessionBean> list) {
        super(R.layout.news_add_item, list);

    }

    /**
     * Collects the rows whose ifCheck flag is set, in list order. Returns an empty list when none
     * are set.
     */
    public List<MsgSessionBean> getCheckedSessions() {
        List<MsgSessionBean> all = getData();
        List<MsgSessionBean> target = new ArrayList<>();
        for (MsgSessionBean data : all) {
            if (data.getIfCheck()) {
                target.add(data);
            }
        }
        return target;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, MsgSessionBean data) {
        String department = data.getContent();
        String userNO = data.getFromUser();
        // The label is the name, then the id in parentheses, with the department appended directly
        // when present. For example, name Ann, id A1 and department Sales give "Ann(A1)Sales".
        String username = data.getFromName() + "(" + userNO + ")";
        if (!TextUtil.isEmpty(department)) {
            username += department;
        }
        baseViewHolder.setText(R.id.user_name, username);
        ImageUtils.loadAvatar(getContext(), userNO, (ImageView) baseViewHolder.getView(R.id.user_head),
                R.mipmap.head_default);

        CheckBox checkBox = baseViewHolder.getView(R.id.check);
        checkBox.setVisibility(View.VISIBLE);
        // The checkbox is restored from the bean on every bind, because row views are reused.
        checkBox.setChecked(data.getIfCheck());
        baseViewHolder.getView(R.id.itemRelativeLayout).setOnClickListener((View v) -> {
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            data.setIfCheck(!isChecked);
            //unselect all others
            List<MsgSessionBean> all = getData();
            for (MsgSessionBean item : all) {
                // Rows are skipped by user id, so the tapped row keeps its new flag. Any other row
                // with the same id is skipped too.
                if (item.getFromUser().equals(data.getFromUser())) {
                    continue;
                }
                item.setIfCheck(false);
            }
            notifyDataSetChanged();
        });
    }
}

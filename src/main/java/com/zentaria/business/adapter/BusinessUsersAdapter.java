/*
 * Shows SortModel recipients by reusing BusinessSearchAdapter with the fixed arguments "user" and
 * 1.
 */
package com.zentaria.business.adapter;

import com.zentaria.common.views.sortlistview.SortModel;

import java.util.List;

/**
 * 转发确认框里的收件人列表
 */
public class BusinessUsersAdapter extends BusinessSearchAdapter<SortModel> {

    public BusinessUsersAdapter(List<SortModel> users) {
        super(users, "user", 1);
    }
}

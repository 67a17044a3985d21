/*
 * An ExpandableListView that adds only its three standard constructors and a contract for an
 * adapter that drives a pinned group header.
 */
package com.zentaria.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The grouped contact list; its adapter also answers for the group header pinned at the top.
 */
public class IphoneTreeView extends ExpandableListView {

    public IphoneTreeView(Context context) {
        super(context);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter reports a header state for a group and child position, draws the header view
     * with an alpha value, and stores a click status for each group.
     */
    public interface IphoneTreeHeaderAdapter {
        int getTreeHeaderState(int groupPosition, int childPosition);

        void configureTreeHeader(android.view.View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }
}

/*
 * Holds one expandable group for a list: its title, the ChildEntity entries shown beneath it, and
 * whether it is currently expanded.
 */
package com.zentaria.ipebg.meet.pluginfragment.group.bean;

import java.util.ArrayList;

public class ExpandableGroupEntity {
    public String title;

    public ArrayList<ChildEntity> children;

    /**
     * Defaults to false, so a new group starts collapsed until setExpanded(true) is called.
     */
    public boolean expanded;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    public boolean getExpanded() {
        return expanded;
    }
    public ArrayList<ChildEntity> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ChildEntity> children) {
        this.children = children;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

package com.zentaria.nineavatar.bean;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A composed group avatar and the member ids it was drawn from.
 */
public class GroupAvatar {

    private final List<String> memberIds;
    private final Bitmap bitmap;

    /**
     * Keeps the list it is given; the helper passes its own copy of at most nine ids.
     */
    public GroupAvatar(List<String> memberIds, Bitmap bitmap) {
        this.memberIds = memberIds;
        this.bitmap = bitmap;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

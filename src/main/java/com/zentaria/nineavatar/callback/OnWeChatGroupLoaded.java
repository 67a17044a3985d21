package com.zentaria.nineavatar.callback;

import com.zentaria.nineavatar.bean.GroupAvatar;

/**
 * Result of a group avatar request, delivered on the main thread. Callers override either
 * failure method; onLoadFailed hands on to onFailed.
 */
public interface OnWeChatGroupLoaded {

    void onLoaded(GroupAvatar groupAvatar);

    /**
     * With neither method overridden, failures are dropped; override this one to skip onFailed.
     */
    default void onLoadFailed() {
        onFailed();
    }

    default void onFailed() {
    }
}

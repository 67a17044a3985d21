// Stand-in for the image picker library's picked-image bean (a fork of LQRImagePicker, not published on any registry).
package com.lqr.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    /** Send the file as it is (true) or let the app compress it (false). */
    public boolean original;

    public ImageItem(String path, boolean original) {
        this.path = path;
        this.original = original;
    }
}

package com.zentaria.common.views.photo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture view of the media preview; shows the whole picture centred.
 */
public class CPhotoView extends AppCompatImageView {

    public CPhotoView(Context context) {
        this(context, null);
    }

    public CPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both shorter constructors end here. FIT_CENTER scales the whole picture inside the view
        // and keeps its aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
    }
}

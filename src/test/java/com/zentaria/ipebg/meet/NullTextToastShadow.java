package com.zentaria.ipebg.meet;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's Toast takes a null text (the app's ToastUtil makes its toast with one); Robolectric's
 * shadow calls toString() on it. This one takes it as Android does.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Android accepts a null text; it becomes "" before the parent shadow calls toString() on
        // it.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }

    @Implementation
    @Override
    protected void setText(CharSequence text) {
        // The same for text set after the toast is made.
        super.setText(text == null ? "" : text);
    }
}

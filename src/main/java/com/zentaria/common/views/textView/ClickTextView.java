/*
 * A text view that implements Android's gesture listener callbacks itself; every callback is empty
 * or returns false, so none of them reports a gesture as handled.
 */
package com.zentaria.common.views.textView;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class ClickTextView extends AppCompatTextView implements GestureDetector.OnGestureListener {


    public ClickTextView(Context context) {
        super(context);
    }

    /**
     * Returning false from onDown tells a GestureDetector the touch was not taken, so later
     * callbacks for that gesture are not delivered through it.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
}

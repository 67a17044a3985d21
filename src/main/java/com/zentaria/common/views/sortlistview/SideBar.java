/*
 * Draws a vertical index of 26 letters plus "#" in equal rows and maps touches to rows. A touch
 * reports each newly entered letter to the listener and shows it in the optional TextView. Lifting
 * or cancelling clears the highlight and hides the TextView. choose holds the highlighted row, and
 * onDraw uses it to colour that row.
 */
package com.zentaria.common.views.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index bar beside a contact list; touching a letter reports it and shows it in the
 * given TextView.
 */
public class SideBar extends View {

    /**
     * 27 entries; the row height and the touch mapping both divide by this length.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Row index of the touched letter, or -1 when none is touched.
     */
    public int choose = -1;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TextView textDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so an 810 px height gives 30 px rows and 21 px text. Any remainder is
        // left blank at the bottom.
        int singleHeight = height / LETTERS.length;
        paint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E6FD9") : Color.parseColor("#666666"));
            // Centres each letter horizontally by half its measured width.
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits at the bottom of row i.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The row comes from the touch's fraction of the height. y = 45 of 810 gives 1.5, which
        // truncates to 1, letter "B". Touches slightly above the top also truncate to 0.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Fires only when the finger enters a different row, and drops touches below the last row
        // or further above the top.
        if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Every event is consumed, so the view keeps receiving the move events of a drag.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

// Stand-in for AlphaTabs (com.yinglan.alphatabs), served only on jcenter for the pre-androidx ViewPager: one tab (icon and text from android:drawableTop/android:text, selected state) with an unread badge.
package com.yinglan.alphatabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AlphaTabView extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        badgePaint.setColor(Color.RED);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void showNumber(int number) {
        badgeNumber = number;
        invalidate();
    }

    public void removeShow() {
        badgeNumber = 0;
        invalidate();
    }

    /**
     * Selection only switches the selected state; the library's tab cross-fades its normal and
     * selected icons as the pager scrolls, and this stub draws no such fade.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius = badgeTextPaint.getTextSize() * 0.9f;
        float cx = getWidth() / 2f + radius * 1.6f;
        float cy = getPaddingTop() + radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        Paint.FontMetrics fm = badgeTextPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, badgeTextPaint);
    }
}

/*
 * Covers an Activity's content area with a full-size FrameLayout whose background is a Drawable
 * that tiles rotated text in a grid. The singleton remembers the last content parent and layer, so
 * calling showWatermark with empty text can remove that layer. color, textSize and rotationAngle
 * are copied into each new drawable. Changing them therefore affects only watermarks created
 * afterwards.
 */
package com.zentaria.common.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentaria.baselib.CLogUtil;

public class Watermark {
    public static Watermark instance;
    /**
     * ARGB colour for the text; draw later replaces its alpha byte with 90 through setAlpha.
     */
    public int color = 0x16A3A3A3;
    public float textSize = 14;
    public float rotationAngle = 0;

    public ViewGroup contentParent;
    public FrameLayout watermarkLayer;

    /**
     * Lazily creates the shared instance on first use.
     */
    public static Watermark getInstance() {
        if (instance == null) {
            synchronized (Watermark.class) {
                instance = new Watermark();
            }
        }
        return instance;
    }

    /**
     * Null or empty text removes the last recorded layer and returns. Any other text adds a new
     * layer on top of android.R.id.content; an earlier layer stays attached, and the fields then
     * point only at the newest one.
     */
    public void showWatermark(Activity activity, String watermark) {
        if(TextUtils.isEmpty(watermark)) {
            if(contentParent != null && watermarkLayer != null) {
                contentParent.removeView(watermarkLayer);
            }
            return;
        }
        WatermarkDrawable watermarkDrawable = new WatermarkDrawable();
        watermarkDrawable.setText(watermark);
        watermarkDrawable.setColor(color);
        watermarkDrawable.setTextSize(textSize);
        watermarkDrawable.setRotation(rotationAngle);

        contentParent = activity.findViewById(android.R.id.content);
        watermarkLayer = new FrameLayout(activity);
        watermarkLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        watermarkLayer.setBackground(watermarkDrawable);
        contentParent.addView(watermarkLayer);
    }

    /**
     * Builds the same layer as showWatermark but neither attaches nor records it, so the caller
     * places it and showWatermark("") cannot remove it.
     */
    public View createWatermarkView(Activity activity,String text) {
        WatermarkDrawable watermarkDrawable = new WatermarkDrawable();
        watermarkDrawable.setText(text);
        watermarkDrawable.setColor(color);
        watermarkDrawable.setTextSize(textSize);
        watermarkDrawable.setRotation(rotationAngle);

        FrameLayout watermarkLayer = new FrameLayout(activity);
        watermarkLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        watermarkLayer.setBackground(watermarkDrawable);
        return watermarkLayer;
    }

    public class WatermarkDrawable extends Drawable {

        public String text;
        public float textSize;
        public int color;
        public float rotation = 0.0f;

        public Paint paint = new Paint();

        /**
         * Only the enclosing Watermark can construct it; as an inner class, each drawable holds a
         * reference to that Watermark.
         */
        private WatermarkDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            // Uses right and bottom as the size, which equal the width and height when the bounds
            // start at 0,0, as they do for a view background.
            int width = getBounds().right;
            int height = getBounds().bottom;
            double diagonal = Math.sqrt(width * width + height * height);

            paint.setColor(color);
            paint.setTextSize(ScreenUtil.spToPx(textSize));
            paint.setAlpha(90);
            paint.setAntiAlias(true);
            float textWidth = paint.measureText(text);
            // Space left on a row holding two copies of the text plus 80 px of margin. For
            // example, width 1080 with text 300 px wide gives 400.
            int horGap = (int)(width - textWidth * 2 - 80);
            // 缩小字号，直到水平间距不小于40（最小1sp，窄视图上不再死循环）
            while(horGap < 40 && textSize > 1){
                textSize--;
                paint.setTextSize(ScreenUtil.spToPx(textSize));
                textWidth = paint.measureText(text);
                horGap = (int)(width - textWidth * 2 - 80);
                CLogUtil.log("horGap","=-==while====horGap=="+horGap);
            }
            canvas.drawColor(Color.TRANSPARENT);
            // Rotates about the canvas origin at the top-left, so with a nonzero angle the tiles
            // swing around that corner.
            canvas.rotate(rotation);
            // Rows start at height/10 and advance by that amount plus 100 px. For example, height
            // 2000 gives rows at 200, 500, 800 and so on up to 2000.
            int step = height / 10 ;
            for (int positionY = step; positionY <= height; positionY += step+100) {
                float positionX = 0;
                // Columns start at x = 40 and step by the text width plus at least 40 px;
                // positionX is set inside the body, so the first increment already uses it.
                for (float i = 40; i <= width; i += positionX) {
                    canvas.drawText(text, i, positionY + 0, paint);
                    positionX = textWidth + Math.max(horGap, 40);
                }
            }
            canvas.save();
            canvas.restore();
        }

        /**
         * Alpha and colour filter requests are ignored; the paint's alpha is fixed inside draw.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        /**
         * TRANSLUCENT tells the framework that views behind the layer show through.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setTextSize(float sp) {
            textSize = sp;
        }

        public void setRotation(float angle) {
            rotation = angle;
        }
    }
}

// Stand-in for FontResizeView (com.ljx.view, a font-size slider published on JitPack only, not on Maven Central/Google): a SeekBar over the sizes 12..24 in steps of 2; called members only.
package com.ljx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class FontResizeView extends SeekBar {

    private static final float MIN_SIZE = 12;
    private static final float STEP = 2;
    private static final int STEPS = 6;

    private OnFontChangeListener onFontChangeListener;

    public interface OnFontChangeListener {
        void onFontChange(float fontSize);
    }

    public FontResizeView(Context context) {
        this(context, null);
    }

    public FontResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onFontChangeListener != null) {
                    onFontChangeListener.onFontChange(MIN_SIZE + STEP * progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setFontSize(float fontSize) {
        setProgress(Math.round((fontSize - MIN_SIZE) / STEP));
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.onFontChangeListener = listener;
    }
}

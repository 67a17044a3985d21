/*
 * A vertical wheel picker drawn directly on a canvas: the selected string sits in the middle, and
 * its neighbours above and below shrink and fade with distance. Dragging changes scrollOffset;
 * once it passes half an item height, one item is shifted. In loop mode the list itself is rotated
 * and the index stays fixed; otherwise the index moves. On release, a Timer posts a message every
 * 10 ms, and the Handler eases the offset back to zero and then notifies the listener. Sizes
 * depend on onMeasure, so nothing is drawn until it has run.
 */
package com.zentaria.common.views.timer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentaria.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public List<String> items;

    public float maxTextSize = 80;
    public float minTextSize = 40;
    public float maxAlpha = 255;
    public float minAlpha = 120;

    public float lastTouchY;
    public int viewWidth;
    public int viewHeight;
    /**
     * In loop mode this index stays fixed while rotations move items past it. In non-loop mode it
     * walks from 0 to size-1.
     */
    public int selectedIndex;
    /**
     * Vertical pixel shift of the whole wheel from its resting position; positive values move the
     * items down.
     */
    public float scrollOffset = 0;
    public boolean isLoop = true;
    public boolean isMeasured = false;
    public int textColor = 0x333333;
    public Paint centerPaint;
    public Paint otherPaint;

    public onSelectListener listener;
    public Timer timer;
    public MyTimerTask timerTask;
    public boolean canScroll = true;

    /**
     * Built without a Looper, so it is bound to the thread that constructs the view, and all
     * offset changes posted by the timer run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the offset 10 px toward zero, for example 25 → 15 → 5, and the third
            // tick snaps it to 0. The listener is only notified when a running task is cancelled
            // here.
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset = scrollOffset - 10 * (scrollOffset / Math.abs(scrollOffset));
            }
            invalidate();
        }
    };

    public PickerView(Context context) {
        super(context);
        initView();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PickerView);
        isLoop = typedArray.getBoolean(R.styleable.PickerView_isLoop, isLoop);
        initView();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling off, returning false drops the touch before onTouchEvent sees it.
        if (!canScroll) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setData(List<String> items) {
        this.items = items;
        // The list is stored by reference, so loop-mode rotations reorder the caller's list.
        // Twelve items start at index 3.
        selectedIndex = (items.size() / 4);
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        // Rotates until the chosen item sits at index size/2. For example, with 10 items and index
        // 8, distance is -3, so three rotateToNext calls bring the index to 5 while it still names
        // the same item.
        if (isLoop) {
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    rotateToNext();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    rotateToPrevious();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * Selects the first item equal to the given string; if there is no match, nothing changes.
     */
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are only known after onMeasure, so drawing is skipped until then.
        if (isMeasured) {
            drawItems(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // A height of 700 gives maxTextSize 100 and minTextSize about 45.45, so one row spans 2.8
        // × 45.45 ≈ 127.3 px.
        maxTextSize = viewHeight / 7.0f;
        minTextSize = maxTextSize / 2.2f;
        isMeasured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's movement since the last event accumulates into the offset.
                // lastTouchY must be refreshed on every path below, or the same movement would be
                // added again.
                scrollOffset += (event.getY() - lastTouchY);

                // Crossing half a row (1.4 × minTextSize) shifts one item and takes a full row off
                // the offset, keeping the offset within about half a row of the centre.
                if (scrollOffset > (2.8f * minTextSize / 2.0f)) {
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    } else {
                        if (!isLoop) {
                            selectedIndex--;
                        }
                        rotateToPrevious();
                        scrollOffset -= 2.8f * minTextSize;
                    }
                } else if (scrollOffset < (2.8f * -minTextSize / 2.0f)) {
                    // Dragging upward stops at the last index; the same index check also runs in
                    // loop mode.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    } else {
                        if (!isLoop) {
                            selectedIndex++;
                        }
                        rotateToNext();
                        scrollOffset += 2.8f * minTextSize;
                    }
                }
                lastTouchY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    public final void initView() {
        timer = new Timer();
        items = new ArrayList<>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.colorPrimary));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(textColor);
    }

    public final void drawItems(Canvas canvas) {
        float baseY = viewHeight / 4.0f;
        float scale = computeScale(baseY, scrollOffset);
        centerPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // Centres the text vertically: the baseline is placed at the midpoint plus the offset,
        // minus the average of the font's top and bottom metrics.
        canvas.drawText(items.get(selectedIndex), (float) (viewWidth / 2.0), (float) ((float) ((viewHeight / 2.0) + scrollOffset) - (centerPaint.getFontMetricsInt().bottom / 2.0 + centerPaint.getFontMetricsInt().top / 2.0)), centerPaint);

        // Draws every item above and below the selection, including ones off-screen; computeScale
        // clamps their size and alpha to the minimum.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, +1);
        }
    }

    public final void drawItem(Canvas canvas, int rowNumber, int offsetSign) {
        float itemHeight = 2.8f * minTextSize;
        // For rows above (sign -1), a downward offset brings the row closer to the centre; for
        // rows below, it pushes the row further away.
        float distanceToCenter = itemHeight * rowNumber + offsetSign * scrollOffset;
        float baseY = viewHeight / 4.0f;
        float scale = computeScale(baseY, distanceToCenter);
        otherPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // Converts the distance back into a signed screen position: negative for rows above the
        // centre, positive for rows below.
        float offsetY = offsetSign * distanceToCenter;
        canvas.drawText(items.get(selectedIndex + offsetSign * rowNumber), (float) (viewWidth / 2.0), (float) ((float) ((viewHeight / 2.0) + offsetY) - (otherPaint.getFontMetricsInt().bottom / 2.0 + otherPaint.getFontMetricsInt().top / 2.0)), otherPaint);
    }

    public final float computeScale(float baseY, float distanceToCenter) {
        // Size and alpha fall off with the square of the distance, reaching 0 at a quarter of the
        // view height. With a height of 700 and a row 127.3 px away, scale = 1 - (127.3/175)² ≈
        // 0.47, giving a text size of about 71 and an alpha of about 183.
        double ratio = Math.pow(distanceToCenter / baseY, 2);
        float scale = (float) (1 - ratio);
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    public final void handleTouchUp(MotionEvent event) {
        // A release with no offset returns here, so no timer runs and the listener is not
        // notified.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timerTask = new MyTimerTask(handler);
        // Starts at once and repeats every 10 ms until the handler cancels the task at rest, or a
        // new touch cancels it.
        timer.schedule(timerTask, 0, 10);
    }

    public final void handleTouchDown(MotionEvent event) {
        // Cancelling the running ease-back lets a new drag take over from the current offset
        // without a second task moving it.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        lastTouchY = event.getY();
    }

    public final void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex));
        }
    }

    /**
     * Only loop mode changes the list: the first item moves to the end, so the item at any fixed
     * index becomes the one that followed it.
     */
    public final void rotateToNext() {
        if (isLoop) {
            String item = items.get(0);
            items.remove(0);
            items.add(item);
        }
    }

    public final void rotateToPrevious() {
        if (isLoop) {
            String item = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, item);
        }
    }

    public class MyTimerTask extends TimerTask {
        public Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so the offset and the list are
            // changed on the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface onSelectListener {
        void onItemSelected(String item);
    }
}

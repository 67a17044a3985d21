/*
 * Builds an emoji panel in a PopupWindow from the categories installed in EmojiManager, so
 * EmojiManager.install must run before Builder.build. The content is a ViewPager with one GridView
 * page per category, above a row of category tabs and a backspace tab; page changes and tab clicks
 * keep the highlight in step through selectTab. A global layout listener on rootView measures the
 * soft keyboard and records its height and open state, which toggle later uses to size and place
 * the popup. Emoji clicks, backspace, show, dismiss and keyboard events go to whichever Builder
 * listeners are set.
 */
package com.zentaria.emoji;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;
import com.zentaria.emoji.listeners.OnEmojiBackspaceClickListener;
import com.zentaria.emoji.listeners.OnEmojiClickListener;
import com.zentaria.emoji.listeners.OnEmojiPopupDismissListener;
import com.zentaria.emoji.listeners.OnEmojiPopupShownListener;
import com.zentaria.emoji.listeners.OnSoftKeyboardCloseListener;
import com.zentaria.emoji.listeners.OnSoftKeyboardOpenListener;
import com.zentaria.emoji.utils.EmojiImageUtils;
import com.zentaria.emoji.utils.Utils;

/**
 * 表情面板：软键盘打开时盖在键盘上，键盘收起时顶起 rootView 显示在底部
 */
public class EmojiPopup {
    /**
     * Popup height used until a keyboard has been measured; at density 3 it comes to 780px.
     */
    private static final int DEFAULT_HEIGHT_DP = 260;

    public final View rootView;
    public final Activity activity;
    public final Builder builder;
    public final PopupWindow popupWindow;
    public final TextView[] tabs;
    /**
     * Last measured keyboard height in pixels; it stays 0 until a keyboard is detected and keeps
     * its last value after the keyboard closes.
     */
    public int keyboardHeight;
    public boolean keyboardOpen;
    /**
     * Bottom padding that toggle added to rootView and that the dismiss listener removes again; it
     * is 0 when none is pending.
     */
    public int addedPadding;

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = Utils.getVisibleFrame(activity);
            // Height hidden below the visible frame. Example: root 2400px with frame bottom 1500px
            // gives 900px, which is above 100dp (300px at density 3), so the keyboard counts as
            // open.
            int height = rootView.getRootView().getHeight() - frame.bottom;
            if (height > Utils.dpToPx(activity, 100)) {
                keyboardHeight = height;
                // The open callback fires only on the change from closed to open, while
                // keyboardHeight is refreshed on every layout pass above the threshold.
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    if (builder.softKeyboardOpenListener != null) {
                        builder.softKeyboardOpenListener.onKeyboardOpen(height);
                    }
                }
            } else if (keyboardOpen) {
                keyboardOpen = false;
                if (builder.softKeyboardCloseListener != null) {
                    builder.softKeyboardCloseListener.onKeyboardClose();
                }
                // Closing the keyboard also dismisses the popup that was placed over it.
                dismiss();
            }
        }
    };

    EmojiPopup(Builder builder) {
        this.builder = builder;
        this.rootView = builder.rootView;
        // rootView's context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) rootView.getContext();
        // Throws IllegalStateException if no EmojiProvider has been installed.
        EmojiCategory[] categories = EmojiManager.getInstance().getCategories();
        // tabs must be allocated before createContentView, which fills it and then calls
        // selectTab(0).
        tabs = new TextView[categories.length];

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(createContentView(categories));
        // Lets the popup be placed over the input method area instead of being moved away from it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A value of 0 keeps the PopupWindow's default animation.
        if (builder.keyboardAnimationStyle != 0) {
            popupWindow.setAnimationStyle(builder.keyboardAnimationStyle);
        }
        popupWindow.setOnDismissListener(() -> {
            // Removes only what toggle added, starting from the current padding, so any other
            // bottom padding is kept.
            if (addedPadding > 0) {
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom() - addedPadding);
                addedPadding = 0;
            }
            if (builder.emojiPopupDismissListener != null) {
                builder.emojiPopupDismissListener.onEmojiPopupDismiss();
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // On detach, the popup is dismissed and both listeners are removed; attaching rootView
        // again does not register them again.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                dismiss();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                rootView.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
            return;
        }
        // Uses the measured keyboard height, or DEFAULT_HEIGHT_DP converted to pixels when no
        // keyboard has been seen yet.
        int height = keyboardHeight > 0 ? keyboardHeight : Utils.dpToPx(activity, DEFAULT_HEIGHT_DP);
        popupWindow.setHeight(height);
        if (keyboardOpen) {
            // The y offset is the visible frame's bottom, so the popup's top edge lines up with
            // the keyboard's top.
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, Utils.getProperHeight(activity));
        } else {
            // Recorded before showing, so the dismiss listener can remove exactly this much
            // padding.
            addedPadding = height;
            // The extra padding shrinks rootView's content area so that it ends above the popup
            // anchored at the bottom.
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom() + height);
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        // The shown callback fires for both placements, after showAtLocation.
        if (builder.emojiPopupShownListener != null) {
            builder.emojiPopupShownListener.onEmojiPopupShown();
        }
    }

    public void dismiss() {
        // Does nothing while the popup is hidden, so the layout and detach listeners can call
        // dismiss at any time.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final View createContentView(EmojiCategory[] categories) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new EmojiPagerAdapter(categories));
        // true asks ViewPager to draw its pages from last to first while the transformer is
        // applied.
        if (builder.pageTransformer != null) {
            pager.setPageTransformer(true, builder.pageTransformer);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Height 0 with weight 1 gives the pager all the space left above the fixed-height tab
        // bar.
        layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout tabBar = new LinearLayout(activity);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        int tabHeight = Utils.dpToPx(activity, 40);
        for (int i = 0; i < categories.length; i++) {
            // Copied to a final local so that each click lambda keeps its own page index.
            final int index = i;
            TextView tab = new TextView(activity);
            tab.setText(categories[i].getCategoryName());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFF333333);
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            tabs[i] = tab;
            // Every category tab and the backspace tab get weight 1, so n categories give n+1
            // equal cells; for example, 3 categories split the bar into quarters.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, tabHeight, 1));
        }
        TextView backspace = new TextView(activity);
        backspace.setText("刪除");
        backspace.setGravity(Gravity.CENTER);
        backspace.setTextColor(0xFFFFFFFF);
        backspace.setBackgroundColor(0xFF888888);
        // The backspace view is not stored in tabs, so selectTab never recolors it.
        backspace.setOnClickListener(v -> {
            if (builder.emojiBackspaceClickListener != null) {
                builder.emojiBackspaceClickListener.onEmojiBackspaceClick(v);
            }
        });
        tabBar.addView(backspace, new LinearLayout.LayoutParams(0, tabHeight, 1));
        layout.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        // Highlights the first tab to match the pager's first page; with no categories the loop
        // does nothing.
        selectTab(0);
        return layout;
    }

    public final void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the matching index gets the highlight color, so a position outside tabs leaves
            // every tab unhighlighted.
            tabs[i].setBackgroundColor(i == position ? 0xFFD0D0D0 : 0xFFF7F7F7);
        }
    }

    public class EmojiPagerAdapter extends PagerAdapter {
        public final EmojiCategory[] categories;

        public EmojiPagerAdapter(EmojiCategory[] categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its GridView, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmojiCategory category = categories[position];
            Emoji[] emojis = category.getEmojis();
            //小表情排得密一些，贴图大一些
            boolean small = category.getEmojiType() == 1;
            GridView grid = new GridView(activity);
            // Type 1 gives 7 columns of 44dp cells; any other type gives 4 columns of 80dp cells.
            grid.setNumColumns(small ? 7 : 4);
            grid.setAdapter(new EmojiGridAdapter(emojis, Utils.dpToPx(activity, small ? 44 : 80)));
            grid.setOnItemClickListener((parent, view, pos, id) -> {
                if (builder.emojiClickListener != null) {
                    // pos indexes the same array handed to the grid adapter, so the clicked cell
                    // maps straight to its Emoji.
                    builder.emojiClickListener.onEmojiClick(view, emojis[pos]);
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's GridView, and instantiateItem builds a new one if the page
            // returns.
            container.removeView((View) object);
        }
    }

    public class EmojiGridAdapter extends BaseAdapter {
        public final Emoji[] emojis;
        /**
         * Cell height in pixels; the width fills the grid column.
         */
        public final int size;

        public EmojiGridAdapter(Emoji[] emojis, int size) {
            this.emojis = emojis;
            this.size = size;
        }

        @Override
        public int getCount() {
            return emojis.length;
        }

        @Override
        public Object getItem(int position) {
            return emojis[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            // A recycled ImageView already has the layout and padding for this adapter's fixed
            // size, so these are set only when a new view is made.
            if (imageView == null) {
                imageView = new ImageView(activity);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                // One eighth of the cell on each side, using integer division; for example, 132px
                // gives 16px.
                int padding = size / 8;
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The image is loaded on every bind, so a recycled view shows the emoji for its new
            // position.
            EmojiImageUtils.loadEmoji(activity, emojis[position].getResource(), imageView);
            return imageView;
        }
    }

    /**
     * Collects the root view and optional callbacks; a listener left null is skipped where it
     * would fire.
     */
    public static class Builder {
        public final View rootView;
        public OnEmojiBackspaceClickListener emojiBackspaceClickListener;
        public OnEmojiPopupShownListener emojiPopupShownListener;
        public OnEmojiPopupDismissListener emojiPopupDismissListener;
        public OnSoftKeyboardOpenListener softKeyboardOpenListener;
        public OnSoftKeyboardCloseListener softKeyboardCloseListener;
        public OnEmojiClickListener emojiClickListener;
        public int keyboardAnimationStyle;
        public ViewPager.PageTransformer pageTransformer;

        /**
         * Private, so fromRootView is the only way to create a builder.
         */
        private Builder(View rootView) {
            this.rootView = rootView;
        }

        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        public Builder setOnEmojiBackspaceClickListener(OnEmojiBackspaceClickListener listener) {
            emojiBackspaceClickListener = listener;
            return this;
        }

        public Builder setOnEmojiPopupShownListener(OnEmojiPopupShownListener listener) {
            emojiPopupShownListener = listener;
            return this;
        }

        public Builder setOnEmojiPopupDismissListener(OnEmojiPopupDismissListener listener) {
            emojiPopupDismissListener = listener;
            return this;
        }

        public Builder setOnSoftKeyboardOpenListener(OnSoftKeyboardOpenListener listener) {
            softKeyboardOpenListener = listener;
            return this;
        }

        public Builder setOnSoftKeyboardCloseListener(OnSoftKeyboardCloseListener listener) {
            softKeyboardCloseListener = listener;
            return this;
        }

        public Builder setOnEmojiClickListener(OnEmojiClickListener listener) {
            emojiClickListener = listener;
            return this;
        }

        public Builder setKeyboardAnimationStyle(int animationStyle) {
            keyboardAnimationStyle = animationStyle;
            return this;
        }

        public Builder setPageTransformer(ViewPager.PageTransformer transformer) {
            pageTransformer = transformer;
            return this;
        }

        /**
         * The popup keeps this builder and reads its listeners when events fire, so later setter
         * calls change which listeners run; the animation style and page transformer are read only
         * once, during construction.
         */
        public EmojiPopup build(EmojiEditText editText) {
            return new EmojiPopup(this);
        }
    }
}

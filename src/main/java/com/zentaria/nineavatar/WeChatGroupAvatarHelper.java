/*
 * Composes one square group avatar from a list of member ids. A loader supplied to init fetches
 * each member's picture on a single background thread, compose lays the pictures out as tiles on a
 * canvas, and the result or the failure is posted to the main looper. init must run before any
 * request, since without a context every request fails at once. Each request captures the context
 * and loader current when it is made, so a later init does not change work already queued.
 */
package com.zentaria.nineavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zentaria.nineavatar.bean.GroupAvatar;
import com.zentaria.nineavatar.callback.OnWeChatGroupLoaded;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws a group avatar as a grid of up to nine member avatars: one member fills the square,
 * two to four use two columns, five to nine three columns; the last row is centred.
 */
public class WeChatGroupAvatarHelper {

    public static final int MAX_MEMBERS = 9;

    /**
     * Loads one member's avatar; called off the main thread, may block, may return null.
     */
    public interface AvatarLoader {
        Bitmap load(String memberId);
    }

    private static volatile WeChatGroupAvatarHelper instance;

    /**
     * A single worker runs requests one at a time in submission order, so a slow loader delays
     * every later request.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private AvatarLoader loader;

    public static WeChatGroupAvatarHelper getInstance() {
        if (instance == null) {
            synchronized (WeChatGroupAvatarHelper.class) {
                if (instance == null) {
                    instance = new WeChatGroupAvatarHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context, AvatarLoader loader) {
        this.context = context.getApplicationContext();
        this.loader = loader;
    }

    public void loadGroupAvatar(List<String> memberIds, int sizeDp, int marginDp, int bgColor, int placeholderRes, OnWeChatGroupLoaded callback) {
        createGroupAvatar(memberIds, sizeDp, marginDp, bgColor, placeholderRes, callback);
    }

    /**
     * @param sizeDp side of one member's tile
     * @param marginDp gap between tiles and around the grid
     */
    public void createGroupAvatar(List<String> memberIds, int sizeDp, int marginDp, int bgColor, int placeholderRes, OnWeChatGroupLoaded callback) {
        // Even this early failure is posted, not called directly, so the callback always runs on
        // the main thread.
        if (context == null || memberIds == null || memberIds.isEmpty()) {
            mainHandler.post(callback::onLoadFailed);
            return;
        }
        // Only the first nine ids are kept, copied so that later changes to the caller's list
        // cannot reach the background task. For example, 12 ids keep ids 0 to 8.
        final List<String> ids = new ArrayList<>(memberIds.subList(0, Math.min(MAX_MEMBERS, memberIds.size())));
        final Context ctx = context;
        final AvatarLoader avatarLoader = loader;
        executor.execute(() -> {
            Bitmap result;
            try {
                List<Bitmap> tiles = new ArrayList<>();
                for (String id : ids) {
                    Bitmap tile = null;
                    try {
                        // A missing loader, a null result or a thrown exception leaves a null
                        // tile, which compose draws as the placeholder, so one member's failure
                        // does not fail the whole group.
                        tile = avatarLoader == null ? null : avatarLoader.load(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tiles.add(tile);
                }
                float density = ctx.getResources().getDisplayMetrics().density;
                // Converts dp to pixels, so sizeDp 40 at density 2.0 gives 80 px. The tile is kept
                // at 1 px or more so the bitmap side is never zero, while the gap may round to 0.
                result = compose(ctx, tiles, Math.max(1, Math.round(sizeDp * density)),
                        Math.round(marginDp * density), bgColor, placeholderRes);
            } catch (Exception e) {
                // Any exception while loading or composing becomes a null result, which the posted
                // block reports as onLoadFailed.
                e.printStackTrace();
                result = null;
            }
            final Bitmap bitmap = result;
            mainHandler.post(() -> {
                if (bitmap == null) {
                    callback.onLoadFailed();
                } else {
                    callback.onLoaded(new GroupAvatar(ids, bitmap));
                }
            });
        });
    }

    private static Bitmap compose(Context ctx, List<Bitmap> tiles, int tile, int gap, int bgColor, int placeholderRes) {
        int count = tiles.size();
        // One tile gets a single column, 2 to 4 tiles get 2 columns, and 5 to 9 get 3, so the grid
        // is never wider than three tiles.
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        // The side leaves a gap on both outer edges and between tiles. For 5 tiles of 80 px with a
        // 10 px gap, that is 3 columns and 2 rows, and side is 3*80 + 4*10 = 280.
        int side = columns * tile + (columns + 1) * gap;
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(bgColor);
        // A placeholderRes of 0 means no placeholder, and null tiles then show only the background
        // colour.
        Drawable placeholder = placeholderRes == 0 ? null : ContextCompat.getDrawable(ctx, placeholderRes);
        // Centres the block of rows vertically. For the 5-tile example, top = (280 - 2*80 - 10) /
        // 2 = 55.
        int top = (side - rows * tile - (rows - 1) * gap) / 2;
        // A partial row, if any, is placed first, at the top. With 5 tiles, firstRowCount is 5 -
        // 1*3 = 2, so tiles 0 and 1 form row 0 and tiles 2 to 4 fill row 1.
        int firstRowCount = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row;
            int col;
            int rowCount;
            if (i < firstRowCount) {
                row = 0;
                col = i;
                rowCount = firstRowCount;
            } else {
                row = 1 + (i - firstRowCount) / columns;
                col = (i - firstRowCount) % columns;
                rowCount = columns;
            }
            // Each row is centred on its own. In the example, the 2-tile row starts at (280 - 160
            // - 10) / 2 = 55, so its columns sit at 55 and 145, and a full row starts at 10.
            int left = (side - rowCount * tile - (rowCount - 1) * gap) / 2 + col * (tile + gap);
            int y = top + row * (tile + gap);
            Rect dst = new Rect(left, y, left + tile, y + tile);
            Bitmap bitmap = tiles.get(i);
            if (bitmap != null) {
                // With a null source rect the whole bitmap is scaled into the tile.
                canvas.drawBitmap(bitmap, null, dst, null);
            } else if (placeholder != null) {
                placeholder.setBounds(dst);
                placeholder.draw(canvas);
            }
        }
        return out;
    }
}

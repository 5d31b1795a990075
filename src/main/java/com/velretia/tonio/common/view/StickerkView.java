/*
 * Keeps the placed stickers in an insertion-ordered map that is drawn first to last, so later
 * stickers lie on top. Touch handling decides on ACTION_DOWN whether the finger hits the delete
 * button, the handle or a sticker body, stores that as a mode, and applies each move as a delta
 * from the previous touch point to the selected sticker's matrix. Selection changes go through
 * select, which tells the listener.
 */
package com.velretia.tonio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velretia.tonio.common.bean.sticker.StickerItem;
import com.velretia.tonio.common.listener.IStickerBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The layer over the picture that holds the placed stickers. A touch selects the topmost sticker
 * under it and drags it; the selected one shows a box with a delete button (top left) and a
 * handle (bottom right) that scales and rotates it about its centre.
 */
public class StickerkView extends View {

    /**
     * The gesture chosen on ACTION_DOWN, kept until the finger lifts.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_ROTATE = 2;
    /**
     * Keys come from nextKey and only grow, so iteration order is add order and the last added
     * sticker is drawn on top.
     */
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, so on a density-3 screen the buttons are 36 px wide in radius and their hit area
     * reaches 54 px.
     */
    private final float buttonRadius;
    private StickerItem selected;
    private IStickerBack callBack;
    /**
     * Never reused, so a removed sticker's key does not come back.
     */
    private int nextKey;
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public StickerkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonRadius = 12 * getResources().getDisplayMetrics().density;
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Places the bitmap in the middle of the layer, a quarter of its width wide, selected. */
    public void addBitImage(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        // A quarter of the view's width: a 540 px bitmap in a 1080 px view gets scale 0.5 and
        // shows 270 px wide; before layout the width is 0, so the scale is 1 and the sticker is
        // centred on the view's top-left corner.
        float scale = getWidth() > 0 ? getWidth() / 4f / bitmap.getWidth() : 1f;
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        bank.put(nextKey++, item);
        select(item);
        invalidate();
    }

    /** Removes every sticker. */
    public void clear() {
        bank.clear();
        selected = null;
        invalidate();
    }

    /** The stickers in drawing order. */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        // The live map, not a copy; changes made by callers show after the next invalidate.
        return bank;
    }

    public void setSelectStickStatus(IStickerBack callBack) {
        this.callBack = callBack;
    }

    /** Sets the alpha (0..255) of the selected sticker. */
    public void setIndexSeekBarStatus(int alpha) {
        if (null != selected) {
            // The alpha lives on the sticker's own paint, so each sticker keeps its own value.
            selected.paint_bitmap.setAlpha(alpha);
            invalidate();
        }
    }

    /** The alpha of the selected sticker, 255 when none is selected. */
    public int getIndexItemForSeekBarSize() {
        return null == selected ? 255 : selected.paint_bitmap.getAlpha();
    }

    private void select(StickerItem item) {
        StickerItem old = selected;
        selected = item;
        if (null == callBack) {
            return;
        }
        // The visibility callback fires only when selection passes between none and some;
        // stickerViewCallBack fires whenever a different sticker becomes selected.
        if ((null == old) != (null == item)) {
            callBack.stickerViewGoneOrVisible(null != item);
        }
        if (null != item && old != item) {
            callBack.stickerViewCallBack();
        }
    }

    /** Corners of the item on the view: top left, top right, bottom right, bottom left. */
    private static float[] corners(StickerItem item) {
        // Corner order matters elsewhere: index 0 is the delete button and index 2 the handle.
        float w = item.bitmap.getWidth(), h = item.bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        item.matrix.mapPoints(pts);
        return pts;
    }

    private static boolean contains(StickerItem item, float x, float y) {
        // Hit testing maps the touch back into bitmap pixels, so turned and scaled stickers are
        // hit by their true shape; a matrix with no inverse never hits.
        Matrix inverse = new Matrix();
        if (!item.matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= item.bitmap.getWidth() && p[1] <= item.bitmap.getHeight();
    }

    private boolean near(float[] pts, int corner, float x, float y) {
        // The hit area is 1.5 times the drawn button radius, giving a bigger target than what is
        // seen.
        return Math.hypot(x - pts[corner * 2], y - pts[corner * 2 + 1]) <= buttonRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, item.paint_bitmap);
        }
        if (null == selected) {
            return;
        }
        // The box is drawn after every sticker, so it stays visible over stickers placed later.
        float[] p = corners(selected);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], boxPaint);
        }
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(Color.RED);
        canvas.drawCircle(p[0], p[1], buttonRadius, boxPaint);
        boxPaint.setColor(Color.BLUE);
        canvas.drawCircle(p[4], p[5], buttonRadius, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            // The checks run in order delete, handle, body, so a touch on the delete button never
            // starts a drag.
            case MotionEvent.ACTION_DOWN: {
                mode = MODE_NONE;
                if (null != selected) {
                    float[] p = corners(selected);
                    if (near(p, 0, x, y)) {
                        // Removes the selected sticker by value, since its key is not kept.
                        bank.values().remove(selected);
                        select(null);
                        invalidate();
                        return true;
                    }
                    if (near(p, 2, x, y)) {
                        mode = MODE_ROTATE;
                    }
                }
                if (MODE_NONE == mode) {
                    List<StickerItem> items = new ArrayList<>(bank.values());
                    StickerItem hit = null;
                    // Scans from last to first so the topmost sticker under the finger wins.
                    for (int i = items.size() - 1; i >= 0 && null == hit; i--) {
                        if (contains(items.get(i), x, y)) {
                            hit = items.get(i);
                        }
                    }
                    select(hit);
                    // A touch on empty space clears the selection and starts no gesture.
                    mode = null == hit ? MODE_NONE : MODE_MOVE;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (MODE_MOVE == mode) {
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                } else if (MODE_ROTATE == mode) {
                    float[] p = corners(selected);
                    // The midpoint of opposite corners 0 and 2 is the centre for any scale or
                    // rotation.
                    float cx = (p[0] + p[4]) / 2f, cy = (p[1] + p[5]) / 2f;
                    float before = (float) Math.hypot(lastX - cx, lastY - cy);
                    // A previous point exactly at the centre would divide by zero, so that move is
                    // skipped.
                    if (before > 0) {
                        // Scale is the ratio of distances and the angle the difference of
                        // bearings: moving from 100 px to 150 px from the centre while turning a
                        // quarter round gives scale 1.5 and 90 degrees.
                        float scale = (float) Math.hypot(x - cx, y - cy) / before;
                        double angle = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
                        selected.matrix.postScale(scale, scale, cx, cy);
                        selected.matrix.postRotate((float) Math.toDegrees(angle), cx, cy);
                    }
                }
                invalidate();
                break;
            }
            // Lift, cancel and a second finger all end the gesture, so a pinch never drives a
            // sticker.
            default:
                mode = MODE_NONE;
                break;
        }
        // Stored for every event, including ACTION_DOWN, so the first move measures from where the
        // finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}

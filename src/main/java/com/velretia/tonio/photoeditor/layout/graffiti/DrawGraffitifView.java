/*
 * Stamps a repeating sequence of brush bitmaps along a finger's path and draws the stamps in the
 * order they were placed, plus a finger icon while a touch is active. setIndexPenData loads the
 * brushes and sets the stamp spacing, and initTopBitmap loads the icon and the controller. Both
 * must run before the first touch, because the touch and draw code use the brushes, the icon and
 * the controller without null checks. Each gesture appends stamps to the shared positions list,
 * and on release the stamps added during that gesture are handed to the controller, which can
 * later remove or re-add them through removeIndexData and addIndexData.
 */
package com.velretia.tonio.photoeditor.layout.graffiti;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.doodle.EditDrawBoardRedoController;
import com.velretia.tonio.photoeditor.beans.doodle.GraffitiBean;

import java.util.ArrayList;
import java.util.List;

public class DrawGraffitifView extends View {

    /**
     * Set by removeAllBitmap so that the next onDraw only clears the canvas and then resets it;
     * setIndexPenData also resets it.
     */
    private boolean cleared;
    public boolean fixAspectRatio;

    public int q;

    public int x;

    private int arraySize;
    /**
     * Brushes stamped in turn: indexAddPosition picks the next one and indexPhotoPosition holds
     * how many there are.
     */
    private Bitmap[] brushBitmaps;
    /**
     * Position of the last stamp, used as the origin of the distance test; it is not reset when a
     * new touch starts, so a stroke's first stamp is measured from the previous stroke's last
     * stamp.
     */
    private int lastX;
    private int lastY;
    private int indexPosition = 0;
    private float[] values = new float[10];

    private int selectPositon = 1;
    private List<GraffitiBean> positions;
    private int indexAddPosition = 0;
    private int indexPhotoPosition = 0;
    /**
     * Minimum finger travel, in pixels, between two consecutive stamps.
     */
    private int space = 50;
    /**
     * Finger position used to draw the icon; -1 in both means no touch and hides it.
     */
    private int moveX = -1;
    private int moveY = -1;
    private Bitmap moveBitmap;
    private Resources mResources;
    private Bitmap indexBitmap;
    private EditDrawBoardRedoController mEditDrawBoardRedoController;
    /**
     * Size of positions at ACTION_DOWN, so the stamps from this index onward belong to the current
     * gesture.
     */
    private int pressIndex;
    /**
     * Holds the stamps of the first gesture made on an empty board, and only while this list is
     * still empty.
     */
    List<GraffitiBean> mainList = new ArrayList<>();


    public DrawGraffitifView(Context context) {
        super(context);
        initAllView();
    }

    public DrawGraffitifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAllView();
    }

    public DrawGraffitifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAllView();
    }

    public DrawGraffitifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAllView();
    }

    public void initAllView() {
        if (positions == null) {
            positions = new ArrayList<>();
        }
        mResources = getResources();
        calcPency();

        calcPasy();

        calclotaq();
        calcWf();
    }

    /**
     * Recycles the brushes, every stamp bitmap and the icon, then empties both lists;
     * setIndexPenData and initTopBitmap are needed again before drawing can resume.
     */
    public void removeAllBitmap() {
        cleared = true;
        if (brushBitmaps != null && brushBitmaps.length > 0) {
            for (Bitmap bit : brushBitmaps) {
                if (bit == null || bit.isRecycled()) {
                    return;
                }
                bit.recycle();
            }
            brushBitmaps = null;
        }
        if (positions != null && positions.size() > 0) {
            for (GraffitiBean bean : positions) {
                if (bean == null) {
                    continue;
                }
                final Bitmap bitmap = bean.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            positions.clear();
        }
        Bitmap bitmap = moveBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            moveBitmap.recycle();
            moveBitmap = null;
        }
        if (mainList != null && mainList.size() > 0) {
            mainList.clear();
        }
    }

    public void initTopBitmap(EditDrawBoardRedoController editDrawBoardRedoController) {
        this.moveBitmap = BitmapFactory.decodeResource(mResources, R.mipmap.icon_txt_6);
        mEditDrawBoardRedoController = editDrawBoardRedoController;
    }

    private Bitmap getIndexBitmap(int resourceId) {
        return BitmapFactory.decodeResource(mResources, resourceId);
    }

    /**
     * resourcein must hold at least one id, and null falls back to four built-in brushes;
     * reloading restarts the cycle at the first brush.
     */
    public void setIndexPenData(int[] resourcein) {
        calcPency();
        calcPasy();
        cleared = false;
        if (resourcein == null) {
            resourcein = new int[]{R.mipmap.icon_11_2, R.mipmap.icon_11_4, R.mipmap.icon_11_3, R.mipmap.icon_11_1};
        }
        if (mResources == null) {
            mResources = getResources();
        }
        indexAddPosition = 0;
        this.indexPhotoPosition = resourcein.length;
        brushBitmaps = new Bitmap[indexPhotoPosition];
        for (int i = 0; i < indexPhotoPosition; i++) {
            brushBitmaps[i] = getIndexBitmap(resourcein[i]);
        }
        // The spacing is the smaller side of the first brush, so a 40 by 60 brush places stamps at
        // least 40 pixels apart.
        int width = brushBitmaps[0].getWidth();
        int height = brushBitmaps[0].getHeight();
        if (width < height) {
            space = width;
        } else {
            space = height;
        }
        invalidate();
    }

    /**
     * removeAll drops every stamp equal to any of the given ones, then the view redraws without
     * them.
     */
    public void removeIndexData(List<GraffitiBean> removeData) {
        positions.removeAll(removeData);
        invalidate();
        calcPency();
        calcPasy();
    }

    /**
     * Re-added stamps go to the end of the list, so they draw above any stamps placed since they
     * were removed.
     */
    public void addIndexData(List<GraffitiBean> removeData) {
        positions.addAll(removeData);
        invalidate();
        calcPency();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (cleared) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            cleared = false;
            return;
        } else {
            // List order is draw order, so later stamps cover earlier ones.
            for (GraffitiBean bean : positions) {
                if (bean.bitmap != null && !bean.bitmap.isRecycled())
                    canvas.drawBitmap(bean.bitmap, bean.x, bean.y, null);
            }
            // The finger icon shows only while a touch is active. ACTION_UP and ACTION_CANCEL set
            // both coordinates to -1 to hide it.
            if (moveX >= 0 && moveY >= 0) {
                canvas.drawBitmap(moveBitmap, moveX, moveY, null);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        moveX = (int) event.getX();
        moveY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressIndex = positions.size();
                mEditDrawBoardRedoController.goneOrHidIndexView(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // place the next brush bitmap once the finger has moved at least one brush size
                if (Math.sqrt((moveX - lastX) * (moveX - lastX) + (moveY - lastY) * (moveY - lastY)) >= space) {
                    positions.add(new GraffitiBean(moveX, moveY, brushBitmaps[indexAddPosition]));
                    indexAddPosition++;
                    // With four brushes the index runs 0, 1, 2, 3 and then wraps back to 0.
                    if (indexAddPosition >= indexPhotoPosition) {
                        indexAddPosition = 0;
                    }
                    lastX = moveX;
                    lastY = moveY;
                    invalidate();

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEditDrawBoardRedoController.goneOrHidIndexView(false);
                moveX = -1;
                moveY = -1;
                invalidate();
                // Collects the stamps added since ACTION_DOWN; a tap without enough movement
                // yields an empty list, which is still passed to the controller.
                List<GraffitiBean> removeData = new ArrayList<>();

                int positonSzie = positions.size();
                for (int i = pressIndex; i < positonSzie; i++) {
                    removeData.add(positions.get(i));
                }
                // Only a first gesture on an empty board, where pressIndex is 0, fills mainList,
                // and only while mainList is empty.
                if (pressIndex == 0 && mainList.size() == 0) {
                    mainList.addAll(removeData);
                }
                mEditDrawBoardRedoController.switchMainBit(null, removeData);
                break;
        }
        return true;
    }

    private String calcPency() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String calcPasy() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String calclotaq() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String calcWf() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String calcOpen() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }
}

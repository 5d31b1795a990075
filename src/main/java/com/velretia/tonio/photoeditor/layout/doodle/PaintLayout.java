/*
 * Shows the doodle panel over a picture and turns the user's pattern choice into an icon set for
 * the drawing view. checkDoodBitmap makes the views visible, keeps the picture and, in a task
 * posted to the drawing view, scales the picture to the given width, sizes the view to match and
 * loads the icons for the current pattern index. A picker tap sets that index and reloads the
 * icons. OK merges the scaled picture with the drawing view into a new bitmap for the IDoEditOver
 * listener, and cancel reports false with no bitmap. Both then destroy the redo controller and
 * clear the drawing view.
 */
package com.velretia.tonio.photoeditor.layout.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.DrawAdapter;
import com.velretia.tonio.photoeditor.beans.doodle.DrawEntity;
import com.velretia.tonio.photoeditor.beans.doodle.EditDrawBoardRedoController;
import com.velretia.tonio.photoeditor.beans.doodle.GraffitiBean;
import com.velretia.tonio.photoeditor.layout.graffiti.DrawGraffitifView;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the doodle panel: shows it over a picture, fills the horizontal pattern picker, feeds the
 * chosen icon set to the drawing view, and returns or drops the result on OK or cancel.
 */
public class PaintLayout implements View.OnClickListener {

    /**
     * -1 means no pattern has been chosen yet. It becomes 0 on the first show and then keeps the
     * user's last choice across later shows.
     */
    private int indexPosition = -1;

    /**
     * setDoodGoneView and checkDoodBitmap toggle this view, and initView finds the title, the
     * picker and both buttons inside it.
     */
    private View mRootView;//涂鸦页面以及所有子View

    /**
     * May be null. onClick checks it before each report, so OK and cancel still clean up without
     * it, and OK then builds no merged bitmap.
     */
    private IDoEditOver mIDoEditOver;//编辑完成
    /**
     * Built with this object and mCheckView. It is null from an OK or cancel until the next
     * checkDoodBitmap, which creates a new one before passing it to initTopBitmap.
     */
    private EditDrawBoardRedoController mEditDrawBoardRedoController;

    /**
     * Receives the icon sets, the GraffitiBean lists and the controller. It is resized to the
     * scaled picture and drawn over that picture on OK.
     */
    private DrawGraffitifView graffitiDrawView;

    /**
     * Only passed on to each EditDrawBoardRedoController this class creates.
     */
    private View mCheckView;

    private RecyclerView mFilterRecycle;
    private DrawAdapter mFilterRecycleAdapter;

    /**
     * The adapter's backing list. It is changed in place, so selection changes only show after
     * notifyDataSetChanged.
     */
    private List<DrawEntity> filterEntityList;

    /**
     * Set to the raw picture by checkDoodBitmap and replaced by the scaled copy in the posted
     * task. loadBitmapFromView reads it for both the output size and the background.
     */
    private Bitmap indexShowBitmaps;

    private View mDrawTopView;
    private ScreenshotEditorlActivity activity;

    /**
     * initView must run before initData, because initData sets the adapter and layout manager on
     * the RecyclerView that initView looks up.
     */
    public PaintLayout(View rootView, DrawGraffitifView graffitiView,
            View topView, View bordView, ScreenshotEditorlActivity mactivity, IDoEditOver doEditOver) {
        this.mRootView = rootView;
        mDrawTopView = topView;
        graffitiDrawView = graffitiView;
        mCheckView = bordView;
        mIDoEditOver = doEditOver;
        activity = mactivity;
        initView();
        initData();
    }

    private String withSuffix(String s) {
        for (int i = 0; i < 10; i++) {}
        return s + "e";
    }

    /**
     * Looks up views inside mRootView only. Both buttons send their clicks to onClick below.
     */
    private void initView() {
        TextView center_text = mRootView.findViewById(R.id.center_text);
        center_text.setText(R.string.doodling);
        mFilterRecycle = mRootView.findViewById(R.id.show_colors_recycleview);
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    private String logAndSuffix(String s) {
        for (int i = 0; i < 10; i++) {}
        Log.i("tag", s.toLowerCase());
        return s + "e";
    }

    //隐藏涂鸦界面
    public void setDoodGoneView() {
        // Hides the panel, the drawing view and the top view together. It clears nothing, so the
        // doodle and the controller stay as they were.
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        graffitiDrawView.setVisibility(View.GONE);
        mDrawTopView.setVisibility(View.GONE);
    }

    private String suffixed(String s) {
        for (int i = 0; i < 10; i++) {}
        return s + "e";
    }

    /**
     * The bitmap is only stored here. It is scaled to screenWith later, in the posted task of
     * initDrawView.
     */
    public void checkDoodBitmap(Bitmap curBitmap, int screenWith) {
        withSuffix("s");
        // The reverse of setDoodGoneView: the same three views are made visible again.
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        mDrawTopView.setVisibility(View.VISIBLE);
        graffitiDrawView.setVisibility(View.VISIBLE);
        indexShowBitmaps = curBitmap;
        // Cancel and OK destroy the controller and null it, so it is rebuilt here on every later
        // show. The first show reuses the one made in initData.
        if (mEditDrawBoardRedoController == null) {
            mEditDrawBoardRedoController = new EditDrawBoardRedoController(PaintLayout.this, mCheckView);
        }
        // The null check above means the drawing view is never handed a null controller here.
        graffitiDrawView.initTopBitmap(mEditDrawBoardRedoController);
        initDrawView(screenWith);
    }

    /**
     * Maps a pattern index to a fixed array of mipmap ids and hands it to the drawing view in the
     * listed order, which is not sorted by name. Example: index 1 gives a one-element array
     * holding icon_8_1, and index 3 gives eight icon_9 ids starting with icon_9_4.
     */
    private void setIndexResourceIcon(int indexPosition) {
        logAndSuffix("s");
        int[] strs = null;
        if (0 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_11_2, R.mipmap.icon_11_4, R.mipmap.icon_11_3,
                    R.mipmap.icon_11_1};
        } else if (1 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_8_1
            };
        } else if (2 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_8_3, R.mipmap.icon_8_2, R.mipmap.icon_10_5,
                    R.mipmap.icon_10_4, R.mipmap.icon_10_1, R.mipmap.icon_10_2,
                    R.mipmap.icon_10_3};
        } else if (3 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_9_4, R.mipmap.icon_9_8, R.mipmap.icon_9_7,
                    R.mipmap.icon_9_2, R.mipmap.icon_9_1, R.mipmap.icon_9_6,
                    R.mipmap.icon_9_5, R.mipmap.icon_9_3};
        } else if (4 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_4_10, R.mipmap.icon_4_11, R.mipmap.icon_4_1,
                    R.mipmap.icon_4_2, R.mipmap.icon_4_3, R.mipmap.icon_4_4,
                    R.mipmap.icon_4_5, R.mipmap.icon_4_6, R.mipmap.icon_4_7,
                    R.mipmap.icon_4_8, R.mipmap.icon_4_9};
        } else if (5 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_5_1, R.mipmap.icon_5_2, R.mipmap.icon_5_3,
            };
        } else if (6 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_6_1, R.mipmap.icon_6_2, R.mipmap.icon_6_3,
                    R.mipmap.icon_6_4, R.mipmap.icon_6_6, R.mipmap.icon_6_8,
                    R.mipmap.icon_6_9
            };
        } else if (7 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_6_5
            };
        } else if (8 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_6_7, R.mipmap.icon_6_10, R.mipmap.icon_6_11,
                    R.mipmap.icon_6_12,
                    R.mipmap.icon_6_13, R.mipmap.icon_6_14,
                    R.mipmap.icon_6_15,
                    R.mipmap.icon_6_16
            };
        } else if (9 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_2_1, R.mipmap.icon_2_2, R.mipmap.icon_2_3,
                    R.mipmap.icon_2_4
            };
        } else if (10 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_2_5, R.mipmap.icon_2_6, R.mipmap.icon_2_7,
                    R.mipmap.icon_2_8,
                    R.mipmap.icon_2_9, R.mipmap.icon_7_1
            };
        } else if (11 == indexPosition) {
            strs = new int[]{
                    R.mipmap.icon_7_2, R.mipmap.icon_7_3, R.mipmap.icon_7_4,
                    R.mipmap.icon_7_5
            };
        }
        // strs stays null for any index outside 0 to 11.
        graffitiDrawView.setIndexPenData(strs);
    }

    /**
     * Passes the list straight to the drawing view's removeIndexData. This class keeps no copy of
     * the beans.
     */
    public void removeIndeData(List<GraffitiBean> beans) {
        graffitiDrawView.removeIndexData(beans);
    }

    /**
     * Passes the list straight to the drawing view's addIndexData, like removeIndeData.
     */
    public void addIndexData(List<GraffitiBean> beans) {
        graffitiDrawView.addIndexData(beans);
    }

    private void initDrawView(int showScreen) {
        suffixed("s");
        // Posted so it runs after the drawing view has been made visible and attached. The view is
        // then resized to exactly the scaled bitmap, so strokes line up with the picture.
        graffitiDrawView.post(() -> {
            // The returned bitmap replaces the field, so every later read, including the merge on
            // OK, uses the scaled picture.
            indexShowBitmaps = BmpUtils.compressionFiller(indexShowBitmaps, showScreen);
            // The cast needs the drawing view's parent to be a FrameLayout. With any other parent,
            // getLayoutParams returns another type and the cast throws ClassCastException.
            FrameLayout.LayoutParams temp = (FrameLayout.LayoutParams) graffitiDrawView.getLayoutParams();
            temp.width = indexShowBitmaps.getWidth();
            temp.height = indexShowBitmaps.getHeight();
            graffitiDrawView.setLayoutParams(temp);
            // Keeps the default in step with the first picker entry, which initData marks as
            // selected.
            if (-1 == indexPosition) {
                indexPosition = 0;
            }
            setIndexResourceIcon(indexPosition);
        });
    }

    /**
     * Runs once, from the constructor. In order it creates the list, the adapter, the horizontal
     * layout manager, the twelve entries, the click handling and the first controller.
     */
    private void initData() {
        logAndSuffix("s");
        suffixed("sd");
        filterEntityList = new ArrayList<>();
        if (null == mFilterRecycleAdapter) {
            mFilterRecycleAdapter = new DrawAdapter(filterEntityList);
        }
        mFilterRecycle.setAdapter(mFilterRecycleAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mFilterRecycle.setLayoutManager(manager);


        DrawEntity entity = new DrawEntity(R.mipmap.icon_3_9);
        // Preselected to match the default indexPosition of 0.
        entity.isSelect = true;
        filterEntityList.add(entity);
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_13));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_12));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_2));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_1));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_11));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_10));

        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_5));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_3));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_8));
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_7));
        // Twelve entries, so picker positions 0 to 11 map one to one onto the icon sets in
        // setIndexResourceIcon. Adding an entry needs a matching branch there.
        filterEntityList.add(new DrawEntity(R.mipmap.icon_3_4));

        // The entries were added after setAdapter, so the adapter must be told to bind them.
        mFilterRecycleAdapter.notifyDataSetChanged();
        mFilterRecycleAdapter.setOnItemClickListener((view, position) -> {
            // The list position is used directly as the icon set index. For example, tapping the
            // fifth entry (position 4) loads the eleven icon_4 images.
            indexPosition = position;
            setIndexResourceIcon(indexPosition);
            // checkoutListStatus changes only the flags. The notify call below then rebinds every
            // entry, so the old highlight is cleared.
            checkoutListStatus(position);
            mFilterRecycleAdapter.notifyDataSetChanged();
        });
        mEditDrawBoardRedoController = new EditDrawBoardRedoController(PaintLayout.this, mCheckView);
    }

    /**
     * Example: position 2 sets isSelect on index 2 only and clears the other eleven. A position
     * outside 0 to 11 clears every entry.
     */
    private void checkoutListStatus(int position) {
        for (int i = 0; i < filterEntityList.size(); i++) {
            // Leaves exactly one entry selected, the one at position.
            filterEntityList.get(i).isSelect = i == position;
        }
    }

    //加载背景及添加涂鸦后的图片
    private Bitmap loadBitmapFromView(View v) {
        logAndSuffix("s");
        suffixed("sd");
        // The output has the size of the scaled background, which is also the size given to the
        // drawing view. The background is drawn first and the doodle view on top of it.
        Bitmap b = Bitmap.createBitmap(indexShowBitmaps.getWidth(), indexShowBitmaps.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        // Drawn at the origin without scaling. Since the output has this bitmap's size, it covers
        // the whole canvas.
        c.drawBitmap(indexShowBitmaps, 0, 0, null);
        // The view is laid out again at the origin with its current size, so that draw paints it
        // at the canvas's top-left corner.
        int w = v.getWidth();
        int h = v.getHeight();
        /** 重新布局视图 */
        v.layout(0, 0, w, h);
        /** 将添加图画到画布上*/
        v.draw(c);
        c.save();//保存画布
        c.restore();//恢复画布
        // The caller gets a new bitmap. Nothing here keeps or recycles it.
        return b;
    }

    @Override
    public void onClick(View view) {
        // Neither branch hides the panel; that is left to setDoodGoneView. Only OK renders a
        // bitmap.
        switch (view.getId()) {
            case R.id.cancle_btn:
                // Only reports that editing was cancelled. Nothing is rendered.
                if (mIDoEditOver != null) {mIDoEditOver.editImageOver(false, null);}
                if (mEditDrawBoardRedoController != null) {
                    // onDestroy runs before the field is nulled, so the next checkDoodBitmap
                    // builds a fresh controller instead of reusing a destroyed one.
                    mEditDrawBoardRedoController.onDestroy();
                    mEditDrawBoardRedoController = null;
                }
                graffitiDrawView.removeAllBitmap();

                break;
            case R.id.ok_btn:
                // The merged bitmap must be captured before removeAllBitmap below clears the
                // drawing view. Otherwise the doodle would be missing from the result.
                if (mIDoEditOver != null) {mIDoEditOver.editImageOver(true, loadBitmapFromView(graffitiDrawView));}
                if (mEditDrawBoardRedoController != null) {
                    mEditDrawBoardRedoController.onDestroy();
                    mEditDrawBoardRedoController = null;
                }

                graffitiDrawView.removeAllBitmap();

                break;
        }
    }

}

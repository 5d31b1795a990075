/*
 * Turns, flips and resets a bitmap shown in a RotatedView, then hands the view's saved bitmap or
 * nothing back when OK or Cancel is pressed. checkRotateBitmap has to run before the buttons are
 * used, because flips and turns start from indexShowBitmaps and the reset button reloads
 * indexMainBitmap. Quarter turns share one ValueAnimator, and its end listener writes the view's
 * saved bitmap back into indexShowBitmaps, so each later flip or turn builds on the previous
 * result. The seek bar holds the angle times ten and moves the view only when the user drags it.
 */
package com.velretia.tonio.photoeditor.layout.rotate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.ImageUtils;
import com.velretia.tonio.common.view.RotatedView;
import com.velretia.tonio.photoeditor.R;

/**
 * Binds the rotate panel buttons and seek bar to a RotatedView. It reports the outcome through
 * IDoEditOver.
 */
public class RotateEditLayout implements View.OnClickListener {
    public boolean fixAspectRatio;

    public int q;

    public int x;

    private int arraySize;
    private Bitmap indexBitmap;
    private int indexPosition = 0;
    private float[] values = new float[10];
    /**
     * Null until the first left or right button press; while it runs, further turn clicks are
     * dropped.
     */
    private ValueAnimator mRotateAnimator;

    private int selectPositon = 1;
    private RotatedView mRotateView;
    private SeekBar mSeekbar;
    private View mRootView;
    private IDoEditOver mIDoEditOver;
    /**
     * indexMainBitmap is the reset target, while indexShowBitmaps is the bitmap that the next flip
     * or turn starts from.
     */
    private Bitmap indexMainBitmap;
    private Bitmap indexShowBitmaps;

    /**
     * Wires the buttons and seek bar right away, but the RotatedView gets no bitmap until
     * checkRotateBitmap is called.
     */
    public RotateEditLayout(View rootView, RotatedView rotatedView, IDoEditOver iDoEditOver) {
        this.mRootView = rootView;
        this.mRotateView = rotatedView;
        this.mIDoEditOver = iDoEditOver;
        initRotateView();
        calcPency();
        calcPasy();
        calclotaq();
        calcWf();
        calcOpen();
    }

    /**
     * Every button sends its clicks to this object's onClick, which tells them apart by view id.
     */
    private void initRotateView() {
        TextView titlePosiText = mRootView.findViewById(R.id.center_text);
        titlePosiText.setText(R.string.rotate);
        mRootView.findViewById(R.id.result_text).setOnClickListener(this);
        mRootView.findViewById(R.id.left_move).setOnClickListener(this);
        mRootView.findViewById(R.id.right_move).setOnClickListener(this);
        mRootView.findViewById(R.id.top_move).setOnClickListener(this);
        mRootView.findViewById(R.id.left_right_move).setOnClickListener(this);
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);

        mSeekbar = mRootView.findViewById(R.id.rotate_value_seek);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int selectvalue, boolean b) {
                // Only user drags rotate the view. The setProgress calls in onClick pass fromUser
                // false and change only the bar. Progress uses integer division, so 456 becomes 45
                // degrees.
                if (b) {
                    mRotateView.setDoodleRotation(selectvalue / 10);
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


    /**
     * Frees the RotatedView's bitmaps; the indexMainBitmap and indexShowBitmaps references held
     * here are not cleared.
     */
    public void rotateLayoutDestory() {
        if (mRotateView != null) {
            mRotateView.recycleAllBitmap();
        }
        calcPency();
        calcPasy();
        calclotaq();
    }

    /**
     * Hides the panel and the RotatedView without touching the stored bitmaps, so a later
     * checkRotateBitmap shows the panel again.
     */
    public void setRotateGoneView() {
        mRootView.setVisibility(View.GONE);
        Animation animation = AnimUtil.moveToViewBottom();
        mRootView.setAnimation(animation);
        mRotateView.setVisibility(View.GONE);
    }

    /**
     * Called from outside with a new bitmap, and internally by the reset button and by the turn
     * fallback, which both pass false so the reset target stays the same.
     */
    public void checkRotateBitmap(Bitmap indexBitmap, boolean b) {
        mRootView.setVisibility(View.VISIBLE);
        Animation animation = AnimUtil.moveToViewLocation();
        mRootView.setAnimation(animation);
        mRotateView.addRotateBitmap(indexBitmap);
        mRotateView.setVisibility(View.VISIBLE);
        // The view shows the bitmap unturned, so the bar goes back to 0 degrees.
        mSeekbar.setProgress(0);
        this.indexShowBitmaps = indexBitmap;
        // indexShowBitmaps always follows the latest bitmap. indexMainBitmap is kept as the reset
        // target and is replaced only on first use or when b is true.
        if (b || indexMainBitmap == null) {
            indexMainBitmap = indexBitmap;
        }
        calcPency();
        calcPasy();
        calclotaq();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset: reloading the main bitmap also overwrites indexShowBitmaps, so every flip and
            // turn made since then is dropped and the bar returns to 0.
            case R.id.result_text:
                if (indexMainBitmap != null) {
                    // Passes false so the reset does not overwrite the stored main bitmap.
                    checkRotateBitmap(indexMainBitmap, false);
                } else {
                    mRotateView.setDoodleRotation(0);
                }
                break;
            case R.id.left_move:
                reForImages(-90);
                break;
            case R.id.right_move:
                reForImages(90);
                break;
            case R.id.top_move:
                // The flipped result replaces indexShowBitmaps, so later flips and rotations build
                // on it. The view shows it unturned, so the bar goes back to 0 degrees.
                indexShowBitmaps = ImageUtils.reverseImage(indexShowBitmaps, 1, -1);
                mRotateView.addRotateBitmap(indexShowBitmaps);
                mSeekbar.setProgress(0);
                break;
            case R.id.left_right_move:
                // Same flow as top_move with the two scale arguments swapped.
                indexShowBitmaps = ImageUtils.reverseImage(indexShowBitmaps, -1, 1);
                mRotateView.addRotateBitmap(indexShowBitmaps);
                mSeekbar.setProgress(0);
                break;
            case R.id.cancle_btn:
                if (mIDoEditOver != null) {
                    mIDoEditOver.editImageOver(false, null);
                }
                break;
            case R.id.ok_btn:
                if (mIDoEditOver != null) {
                    // Cancel reports null, while OK hands over the view's current saved bitmap.
                    mIDoEditOver.editImageOver(true, mRotateView.getSaveBitmap());
                }
                break;
        }
    }

    /**
     * Animates the view from its current angle by endAngel degrees, passing every animated int to
     * setDoodleRotation, and then syncs the bar and the shown bitmap when the animation ends.
     */
    private void reForImages(int endAngel) {
        // The animator and its listeners are created once and reused for every rotation.
        if (mRotateAnimator == null) {
            mRotateAnimator = new ValueAnimator();
            mRotateAnimator.addUpdateListener(valueAnimator -> {
                int moveValue = (int) valueAnimator.getAnimatedValue();
                mRotateView.setDoodleRotation(moveValue);
            });
            mRotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After each turn the saved bitmap becomes the shown one. When it is null, the
                    // shown bitmap is reloaded into the view instead.
                    // The bar shows the angle each turn reaches.
                    mSeekbar.setProgress(Math.floorMod(mRotateView.getDoodleRotation(), 360) * 10);
                    Bitmap saveBitmap = mRotateView.getSaveBitmap();
                    if (saveBitmap != null) {
                        indexShowBitmaps = saveBitmap;
                    } else {
                        // This reload puts the view back to the unturned shown bitmap and the bar
                        // back to 0, while keeping the reset target because it passes false.
                        checkRotateBitmap(indexShowBitmaps, false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mRotateAnimator.setDuration(350);
        }
        // Clicks during a running turn are ignored so rotations never overlap.
        if (mRotateAnimator.isRunning()) {
            return;
        }
        int startAngel = mRotateView.getDoodleRotation();
        // The turn is relative to the current angle. For example, a start of 30 with -90 animates
        // from 30 to -60 over 350 ms.
        mRotateAnimator.setIntValues(startAngel, startAngel + endAngel);
        mRotateAnimator.start();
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

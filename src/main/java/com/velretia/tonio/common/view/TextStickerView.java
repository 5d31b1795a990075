/*
 * Draws one text sticker and turns touches on it into drags, scale-and-turn gestures and button
 * actions. updateTextView measures and lays out the outside TextView whenever the text, the colour
 * or that view changes. onDraw then paints that layout through drawText, while corners and
 * buttonAt map the same box through textMatrix, so the drawn box, the buttons and the hit tests
 * always agree. A gesture runs in order: ACTION_DOWN picks a mode, ACTION_MOVE changes position,
 * mScale or mRotateAngle by the change since the last event, and ACTION_UP acts on the mode and
 * clears it.
 */
package com.velretia.tonio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velretia.tonio.common.listener.IAddText;

/**
 * A text sticker on a layer the size of its parent: its text, laid out by the TextView given to
 * setShowTextView, is centred at (layout_x, layout_y), scaled by mScale and turned by
 * mRotateAngle degrees. Its help box has a delete button (top left), a copy button (top right)
 * and a handle (bottom right) that scales and rotates it; a tap on the text reports a click.
 */
public class TextStickerView extends View {

    /** A tap on the text of the sticker with this view id. */
    public interface OnTextClickListener {
        void OnClickListener(int viewId);
    }

    /**
     * Touch modes set on ACTION_DOWN; DELETE, COPY and ROTATE come from buttonAt results 0, 1 and
     * 2.
     */
    private static final int NONE = 0, MOVE = 1, ROTATE = 2, DELETE = 3, COPY = 4;
    /**
     * Stays -1 until setTextColor stores a colour tab index.
     */
    public int indexTextColorPosition = -1;
    public int indexStylePosition = -1;
    /**
     * Centre of the text in view pixels; resetView sets it to the middle on first sizing, and
     * drags move it.
     */
    public float layout_x, layout_y;
    public float mScale = 1f;
    /**
     * Degrees clockwise, as given to Canvas.rotate and Matrix.postRotate; it is not wrapped, so
     * many turns can take it past 360.
     */
    public float mRotateAngle;
    private String text = "";
    private int textColor = Color.BLACK;
    private TextView showTextView;
    private OnTextClickListener onTextClickListener;
    private IAddText callBack;
    private boolean showHelpBox;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the help-box buttons in pixels; it also sets the hit reach (1.5 times) and the
     * label size.
     */
    private final float buttonRadius;
    /**
     * How far a finger must travel from the down point before the touch counts as a drag rather
     * than a tap.
     */
    private final int touchSlop;
    private int mode = NONE;
    /**
     * Set once the finger passes touchSlop; a MOVE gesture that ends with it still false counts as
     * a tap.
     */
    private boolean moved;
    /**
     * downX and downY keep the gesture start for the tap test; lastX and lastY keep the previous
     * event, so each move applies only the change since then.
     */
    private float downX, downY, lastX, lastY;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, e.g. 24 px on a display with density 2.
        buttonRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setTextAlign(Paint.Align.CENTER);
        // A label 1.4 times the radius (about 34 px for a 24 px radius) fits inside the 48 px
        // circle.
        boxPaint.setTextSize(buttonRadius * 1.4f);
    }

    public void setText(String text) {
        // Null becomes the empty string, so getIntentIndexShowText never returns null.
        this.text = null == text ? "" : text;
        updateTextView();
    }

    /** The text as shown, for the text editor. */
    public String getIntentIndexShowText() {
        return text;
    }

    /** Sets the colour, and the index of its colour tab. */
    public void setTextColor(int color, int colorIndex) {
        textColor = color;
        indexTextColorPosition = colorIndex;
        updateTextView();
    }

    /** The TextView that lays the text out. */
    public void setShowTextView(TextView textView) {
        showTextView = textView;
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fixed 24 sp size; updateTextView right after re-measures the view with it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        updateTextView();
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    public void setCallBackLintener(IAddText callBack) {
        this.callBack = callBack;
    }

    public void setIndexisShowHelpBox(boolean show) {
        showHelpBox = show;
        invalidate();
    }

    public void clearTextContent() {
        setText("");
    }

    /** Puts the sticker back in the middle, unscaled and unturned. */
    public void resetView() {
        layout_x = getWidth() / 2f;
        layout_y = getHeight() / 2f;
        mScale = 1f;
        mRotateAngle = 0;
        invalidate();
    }

    private void updateTextView() {
        if (null != showTextView) {
            showTextView.setText(text);
            showTextView.setTextColor(textColor);
            // Measuring and laying out here keeps getMeasuredWidth, getMeasuredHeight and
            // getLayout in step with the new text, which drawText and corners read on the next
            // draw. UNSPECIFIED puts no limit on the size, so the view takes the natural size of
            // its text.
            showTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            showTextView.layout(0, 0, showTextView.getMeasuredWidth(), showTextView.getMeasuredHeight());
        }
        invalidate();
    }

    /** Draws the text centred at (x, y), scaled and turned by angle degrees. */
    public void drawText(Canvas canvas, float x, float y, float scale, float angle) {
        // Nothing is drawn until a TextView is given and has a Layout.
        if (null == showTextView || null == showTextView.getLayout()) {
            return;
        }
        // The steps run as translate, rotate, scale, then shift by minus half the size. The text's
        // centre lands on (x, y), scaled and turned about that point, which is the same mapping
        // textMatrix builds. The padding offsets are added because the Layout draws from the
        // content origin.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        canvas.translate(showTextView.getPaddingLeft() - showTextView.getMeasuredWidth() / 2f,
                showTextView.getPaddingTop() - showTextView.getMeasuredHeight() / 2f);
        // Layout.draw paints with the TextView's own paint, so its colour is set to textColor
        // here.
        showTextView.getPaint().setColor(textColor);
        showTextView.getLayout().draw(canvas);
        canvas.restore();
    }

    /**
     * Maps the text's local box, centred on (0, 0), to view pixels: scale, rotate about that
     * centre, then move to (layout_x, layout_y), matching drawText's canvas steps.
     */
    private Matrix textMatrix() {
        Matrix m = new Matrix();
        m.postScale(mScale, mScale);
        m.postRotate(mRotateAngle);
        m.postTranslate(layout_x, layout_y);
        return m;
    }

    /** Corners of the text box on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // Half-width and half-height; with no TextView both are 0, so every corner falls on the
        // centre.
        float w = null == showTextView ? 0 : showTextView.getMeasuredWidth() / 2f;
        float h = null == showTextView ? 0 : showTextView.getMeasuredHeight() / 2f;
        // This point order fixes the buttons: index 0 is top left (delete), 1 top right (copy), 2
        // bottom right (handle).
        float[] pts = {-w, -h, w, -h, w, h, -w, h};
        textMatrix().mapPoints(pts);
        return pts;
    }

    /** The help-box button nearest to (x, y) within reach: 0 delete, 1 copy, 2 handle, else -1. */
    private int buttonAt(float x, float y) {
        // Only the first three corners are tested, because the bottom left has no button. reach
        // shrinks to each hit's distance, so where buttons overlap on a small sticker the nearest
        // one wins. For example, with a 24 px radius the reach starts at 36; a touch 10 px from
        // delete and 14 px from copy picks delete.
        float[] p = corners();
        int button = -1;
        double reach = buttonRadius * 1.5f;
        for (int i = 0; i < 3; i++) {
            double d = Math.hypot(x - p[i * 2], y - p[i * 2 + 1]);
            if (d <= reach) {
                button = i;
                reach = d;
            }
        }
        return button;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first sizing, from 0 by 0, centres the sticker; later size changes keep where
        // the user put it.
        if (0 == oldw && 0 == oldh) {
            resetView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, layout_x, layout_y, mScale, mRotateAngle);
        if (!showHelpBox) {
            return;
        }
        float[] p = corners();
        boxPaint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // j wraps 3 back to 0, so the fourth line closes the box.
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], boxPaint);
        }
        // Colours and labels follow buttonAt's order: delete, copy, handle.
        int[] colors = {Color.RED, Color.rgb(0, 150, 0), Color.BLUE};
        String[] words = {"x", "+", "o"};
        for (int i = 0; i < 3; i++) {
            boxPaint.setColor(colors[i]);
            canvas.drawCircle(p[i * 2], p[i * 2 + 1], buttonRadius, boxPaint);
            boxPaint.setColor(Color.WHITE);
            // boxPaint centres text only across, so the baseline is dropped by half the radius to
            // sit the label near the circle's middle.
            canvas.drawText(words[i], p[i * 2], p[i * 2 + 1] + buttonRadius / 2f, boxPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Buttons answer only while the help box shows; otherwise only a touch on the text
                // counts.
                int button = showHelpBox ? buttonAt(x, y) : -1;
                mode = 0 == button ? DELETE : 1 == button ? COPY : 2 == button ? ROTATE : NONE;
                if (NONE == mode) {
                    // The touch is mapped back through the inverse of textMatrix into the text's
                    // unturned, unscaled box, so a turned sticker is hit-tested on its real
                    // outline. For example, with mScale 2 and no turn, a touch 50 px right of the
                    // centre maps to local x 25. Returning false declines the gesture, so touches
                    // outside the text pass to views below.
                    Matrix inverse = new Matrix();
                    textMatrix().invert(inverse);
                    float[] local = {x, y};
                    inverse.mapPoints(local);
                    float w = null == showTextView ? 0 : showTextView.getMeasuredWidth() / 2f;
                    float h = null == showTextView ? 0 : showTextView.getMeasuredHeight() / 2f;
                    if (Math.abs(local[0]) > w || Math.abs(local[1]) > h) {
                        return false;
                    }
                    mode = MOVE;
                }
                moved = false;
                downX = x;
                downY = y;
                // Only drags and handle gestures are reported when they start; delete and copy
                // wait for ACTION_UP.
                if (null != callBack && (MOVE == mode || ROTATE == mode)) {
                    callBack.getIndexMoveViewId(getId(), true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once set, moved stays set for the gesture even if the finger comes back.
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (MOVE == mode) {
                    layout_x += x - lastX;
                    layout_y += y - lastY;
                } else if (ROTATE == mode) {
                    // The scale changes by the ratio of the finger's distance from the centre now
                    // to its distance at the last event, and the angle by the change in its
                    // direction. For example, a finger going from 100 px to 150 px away along the
                    // same line multiplies mScale by 1.5. The before > 0 test skips the step when
                    // the last point was exactly the centre.
                    float before = (float) Math.hypot(lastX - layout_x, lastY - layout_y);
                    if (before > 0) {
                        mScale *= (float) Math.hypot(x - layout_x, y - layout_y) / before;
                        mRotateAngle += (float) Math.toDegrees(Math.atan2(y - layout_y, x - layout_x)
                                - Math.atan2(lastY - layout_y, lastX - layout_x));
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Delete and copy fire on lift wherever the finger ends.
                if (DELETE == mode && null != callBack) {
                    callBack.deleteIndexViewForId(getId());
                } else if (COPY == mode && null != callBack) {
                    callBack.addNewText(getId());
                } else if (MOVE == mode && !moved && null != onTextClickListener) {
                    onTextClickListener.OnClickListener(getId());
                }
                mode = NONE;
                break;
            }
            // ACTION_CANCEL and pointer events end the gesture without acting.
            default:
                mode = NONE;
                break;
        }
        // Saved after every event, so the next ACTION_MOVE works from this one.
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of an accepted gesture coming to this view.
        return true;
    }
}

/*
 * Runs the text panel of the image editor: a list of TextStickerView overlays inside a container,
 * plus a row of color tabs and a row of style tabs. checkTextVisible shows the panel with one
 * default sticker. Tapping a sticker selects it and opens TextiActivity, and
 * setIndexTextStickerViewText applies the returned text and color to the selected sticker.
 * Stickers report copies, moves and deletions back through the IAddText methods. OK hands the
 * stored bitmap to SaveTextStickerTask, which draws every sticker on a canvas and reports through
 * IDoEditOver, while cancel reports no image. The selected id, the remembered color and style
 * indices and the id counter are shared by all these paths.
 */
package com.velretia.tonio.photoeditor.layout.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.listener.IAddText;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.text.TextStyleAndColorUtil;
import com.velretia.tonio.common.view.TextStickerView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.ui.TextiActivity;
import com.velretia.tonio.photoeditor.utils.StickerTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 根布局控制器
 */
public class TxtRootLayout implements View.OnClickListener, IAddText
{
    /**
     * Receives the end of a session: editImageOver(true, bitmap) after a save, and
     * editImageOver(false, null) on cancel or when the last sticker is deleted.
     */
    private IDoEditOver mIDoEditOver;

    private View mRootView;
    /**
     * Container the stickers are added to. setTextGoneView empties and hides it, and a click on it
     * outside any sticker clears every help box.
     */
    private RelativeLayout mTextLayoutView;

    /**
     * Context for new views and inflaters, and the activity that starts TextiActivity for a
     * result.
     */
    private ScreenshotEditorlActivity activity;

    /**
     * One color tab per entry of TextStyleAndColorUtil.getIndexColor. A tab's position is the
     * color index passed to getIndexSelectColor.
     */
    private TabLayout mColorTable;
    /**
     * Ten style tabs. The selected position is only recorded in indexSelectTextStyle.
     */
    private TabLayout mTextStyleTable;
    /**
     * Stickers in creation order. Index 0 is the fallback for a missing selection and the sticker
     * selected after a deletion.
     */
    private List<TextStickerView> mTextList;
    private SeekBar mSeekbar;

    /**
     * Stored by checkTextVisible and handed to the save task on OK.
     */
    private Bitmap mIndexShowBitmap;
    public int xIndex;
    public int queryIndex;
    /**
     * Created on the first sticker tap and reused for every later one.
     */
    private Intent showTextActivity;

    /**
     * Id of the selected sticker, or -1 for none. Ids start at 1, so -1 makes
     * getIndexSelectTextStickerView fall back to the first sticker.
     */
    private int indexSelectId = -1;

    /**
     * Last id given out. addnewText pre-increments it, so the first sticker of a session gets 1.
     */
    private int viewId = 0;
    /**
     * Created in initData on the thread running the constructor. Deletions are posted to it.
     */
    private Handler handler;
    private int indexPosition = 0;

    private float[] values = new float[10];

    public boolean fixAspectRatio;
    /**
     * Most recent save task, kept so that a second OK can cancel it.
     */
    private SaveTextStickerTask mSaveTask;
    private int selectPositon = 1;

    private Bitmap indexBitmap;
    private int arraySize;
    private Bitmap indexShowBitmaps;

    /**
     * Selected style tab index, or -1 for none. It is reset when the panel hides, so the next
     * opening selects style tab 0.
     */
    private int indexSelectTextStyle = -1;
    /**
     * Selected color tab index, or -1 until a color is chosen. It is sent to TextiActivity as
     * text_color and colors each new default sticker.
     */
    private int intentIndexColor = -1;

    /**
     * Both tab rows are built here once. setTextGoneView never removes tabs, so they last across
     * sessions of the same controller.
     */
    public TxtRootLayout(View view, RelativeLayout pictureContainer,
                          IDoEditOver callBackLintener, ScreenshotEditorlActivity activity)
    {
        this.mRootView = view;
        this.mTextLayoutView = pictureContainer;
        this.mIDoEditOver = callBackLintener;
        this.activity = activity;
        // initView must run before initData, because the tab builders read mColorTable and
        // mTextStyleTable, which are assigned there.
        initView();
        initData();
        fillerText();
        spareText();
        idleText();
        padText();
        stubText();
    }

    private void initView()
    {
        TextView centerText = mRootView.findViewById(R.id.center_text);
        centerText.setText(R.string.text);

        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);

        mColorTable = mRootView.findViewById(R.id.color_tab);
        mTextStyleTable = mRootView.findViewById(R.id.txt_style_tab);
        fillerText();
    }


    /**
     * Creates the handler and the sticker list before anything else, because the listeners
     * attached here and in the tab builders read them.
     */
    private void initData()
    {
        handler = new Handler();
        mTextList = new ArrayList<>();
        initTextTableData();
        initTextStyleTableData();

        mTextLayoutView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sticker ids start at 1, so -1 matches no sticker and tapping the empty container
                // hides every help box.
                reshTextStickerViewData(-1);
            }
        });
        fillerText();
    }


    /**
     * Hides the panel and discards every sticker, so the next checkTextVisible starts with a fresh
     * default one. indexSelectId and viewId are left unchanged.
     */
    public void setTextGoneView()
    {
        fillerText();
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mTextLayoutView.removeAllViews();
        mTextLayoutView.setVisibility(View.GONE);

        if (mTextList != null)
        {
            mTextList.clear();
        }
        // Only the style index is reset here; intentIndexColor carries over, so the next session
        // starts with the last chosen color.
        indexSelectTextStyle = -1;
    }


    /**
     * Shows the panel, makes sure one sticker exists and stores the bitmap for a later save. It
     * then selects the remembered color and style tabs, or tab 0 for either that has none.
     * Selecting a tab in code does not run the tab click listeners, so no sticker is recolored
     * here. For example, with color 3 picked in an earlier session, color tab 3 is selected again,
     * and the new default sticker was already given color 3 by addnewText.
     */
    public void checkTextVisible(Bitmap mIndexShowBitmap)
    {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());

        mTextLayoutView.setVisibility(View.VISIBLE);
        createTextStickView();
        this.mIndexShowBitmap = mIndexShowBitmap;

        // getTabAt returns null for an index outside the tab range, and the resulting exception is
        // caught so that showing the panel still completes.
        try
        {
            if (mColorTable != null && mColorTable.getTabCount() > 0)
            {
                if (-1 != intentIndexColor)
                {
                    mColorTable.getTabAt(intentIndexColor).select();
                }
                else
                {
                    mColorTable.getTabAt(0).select();
                }
            }
            if (mTextStyleTable != null && mTextStyleTable.getTabCount() > 0)
            {
                if (-1 != indexSelectTextStyle)
                {
                    mTextStyleTable.getTabAt(indexSelectTextStyle).select();
                }
                else
                {
                    mTextStyleTable.getTabAt(0).select();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void createTextStickView()
    {
        fillerText();
        // The list is cleared when the panel is hidden, so each opening starts with exactly one
        // default sticker.
        if (mTextList.size() == 0)
        {
            addnewText(null);
        }
    }


    /**
     * Linear search of mTextList for the view id equal to indexSelectId.
     */
    private TextStickerView getIndexSelectTextStickerView()
    {
        for (TextStickerView textStickerView : mTextList)
        {
            if (textStickerView.getId() == indexSelectId)
            {
                return textStickerView;
            }
        }
        // Falls back to the first sticker when no id matches. Throws if the list is empty.
        return mTextList.get(0);
    }

    /**
     * Applies an editor result to the selected sticker: it selects both tabs, sets the text and
     * the color taken from TextStyleAndColorUtil, and stores both indices. The style index is only
     * selected and stored, not applied to the sticker. Both indices must lie within their tab
     * ranges, because getTabAt returns null outside them.
     */
    public void setIndexTextStickerViewText(String indexShowText, int indexColor, int indexTextStyle)
    {
        // Empty text from the editor leaves the sticker, tabs and remembered indices unchanged,
        // but the help box is still refreshed.
        if (!TextUtils.isEmpty(indexShowText))
        {
            mColorTable.getTabAt(indexColor).select();
            mTextStyleTable.getTabAt(indexTextStyle).select();
            getIndexSelectTextStickerView().setText(indexShowText);
            getIndexSelectTextStickerView().setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(indexColor)), indexColor);
            indexSelectTextStyle = indexTextStyle;
            intentIndexColor = indexColor;
        }
        reshTextStickerViewData(indexSelectId);
    }

    /**
     * Creates a sticker, gives it the next id, appends it to the list and the container, and makes
     * it the only one showing a help box. indexSelectId is not changed, so the selection stays on
     * the earlier sticker until the new one is tapped or moved.
     */
    private void addnewText(TextStickerView textStickerView)
    {
        TextStickerView mTextStickerView = new TextStickerView(activity, null);
        mTextStickerView.setCallBackLintener(this);
        // Handed to the sticker through setShowTextView, with 5 pixels of padding on each side.
        TextView mTempTv = new TextView(activity);
        mTempTv.setPadding(5, 5, 5, 5);
        // With a source sticker, its text and color index are copied. Without one, the default
        // text is used with the last chosen color, if any.
        if (textStickerView != null)
        {
            String indexText = textStickerView.getIntentIndexShowText();
            mTextStickerView.setText(indexText);
            int indexStylePosition = textStickerView.indexStylePosition;
            int indexColor = textStickerView.indexTextColorPosition;
            // A negative color index means none was chosen, so the new sticker keeps its default
            // color.
            if (indexColor >= 0)
            {
                mTextStickerView.setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(indexColor)), indexColor);
            }
        }
        else
        {
            mTextStickerView.setText("Click Input Text\n");
            if (-1 != intentIndexColor)
            {
                mTextStickerView.setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(intentIndexColor)), intentIndexColor);
            }
        }
        mTextStickerView.setShowTextView(mTempTv);
        mTextStickerView.setOnTextClickListener(new TextStickerView.OnTextClickListener()
        {
            @Override
            public void OnClickListener(int viewId)
            {
                // The lambda's viewId is the tapped sticker's id, not the counter field. It
                // becomes the selection before the extras are read, so index_text comes from the
                // tapped sticker.
                indexSelectId = viewId;
                if (showTextActivity == null)
                {
                    showTextActivity = new Intent(activity, TextiActivity.class);
                }
                // A single Intent is reused, and its extras are overwritten on every tap.
                // TextiActivity gets the current color, style and text under request code 1.
                showTextActivity.putExtra("text_color", intentIndexColor);
                showTextActivity.putExtra("text_style", indexSelectTextStyle);
                String indexShowText = getIndexSelectTextStickerView().getIntentIndexShowText();
                showTextActivity.putExtra("index_text", indexShowText);
                activity.startActivityForResult(showTextActivity, 1);
            }
        });
        // Ids come from a counter that restarts at 0 after cancel or save, so ids are unique only
        // within one editing session.
        mTextStickerView.setId(++viewId);
        mTextList.add(mTextStickerView);
        // Every new sticker, copies included, starts at the top of the container at its content
        // size. A copy keeps only the text and color, not position, scale or rotation.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTextStickerView.setLayoutParams(params);
        mTextLayoutView.addView(mTextStickerView);
        // The newest sticker becomes the only one showing its help box.
        reshTextStickerViewData(viewId);
    }


    /**
     * Builds one color tab per array entry and uses the entry as the tab's image resource, so tab
     * i stands for color index i.
     */
    private void initTextTableData()
    {
        // Tabs are built only once. A second call would otherwise add a duplicate set of color
        // tabs.
        if (mColorTable.getTabCount() != 0)
        {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        int[] indexColorArray = TextStyleAndColorUtil.getIndexColor();
        int arraySize = indexColorArray.length;
        for (int i = 0; i < arraySize; i++)
        {
            View view = inflater.inflate(R.layout.layout_eselect, null);
            ImageView iv = view.findViewById(R.id.images);
            iv.setImageResource(indexColorArray[i]);
            setmTabLayout(iv, i);
        }
    }

    private void initTextStyleTableData()
    {
        if (mTextStyleTable.getTabCount() != 0)
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // There are ten style tabs, each showing the app name as its sample text.
        int arraySize = 10;
        for (int i = 0; i < arraySize; i++)
        {
            View view = inflater.inflate(R.layout.layout_main_atxt_style, null);
            TextView tv = view.findViewById(R.id.show_table_text);
            tv.setText(activity.getString(R.string.app_name));
            setmTabLayout(tv, i);
        }
    }

    /**
     * Builds one style tab, and the ImageView overload below builds color tabs the same way. The
     * click listener sits on the tab's own view, so it runs on every tap, even on the tab already
     * selected, and selects the tab in code.
     */
    private void setmTabLayout(TextView tv, int position)
    {
        TabLayout.Tab tabId = mTextStyleTable.newTab();
        tabId.setCustomView(tv);
        // The custom view's parent is the tab's own view. The click listener is attached there,
        // and the tag holds the tab's index for the listener to read back.
        View mView = (View) tabId.getCustomView().getParent();
        mView.setTag(position);
        mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int position = (int) v.getTag();
                mTextStyleTable.getTabAt(position).select();
                v.setSelected(true);
                // A style tap only records the index. The sticker is not restyled here.
                indexSelectTextStyle = position;
            }
        });
        mTextStyleTable.addTab(tabId);
    }

    /**
     * Builds one color tab with the same tag and click pattern as the style overload.
     */
    private void setmTabLayout(ImageView iv, int position)
    {
        TabLayout.Tab tabId = mColorTable.newTab();
        tabId.setCustomView(iv);
        View mView = (View) tabId.getCustomView().getParent();
        mView.setTag(position);
        mView.setOnClickListener((view) ->
        {
            int position1 = (int) view.getTag();
            mColorTable.getTabAt(position1).select();
            String indexColor = TextStyleAndColorUtil.getIndexSelectColor(position1);
            // A color tap recolors the selected sticker at once and remembers the index for new
            // stickers and for the editor extras.
            getIndexSelectTextStickerView().setTextColor(Color.parseColor(indexColor), position1);
            intentIndexColor = position1;
        });
        mColorTable.addTab(tabId);
    }

    /**
     * Handles the panel's two buttons. Cancel reports no image and leaves the stickers in the
     * list. OK starts the save.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.cancle_btn)
        {
            if (mIDoEditOver != null)
            {
                mIDoEditOver.editImageOver(false, null);
            }
            // Resetting the counter makes the next session's stickers start again at id 1.
            this.viewId = 0;
        }
        else if (id == R.id.ok_btn)
        {
            applyTextImage();
        }
    }

    /**
     * Starts a SaveTextStickerTask on mIndexShowBitmap. Its handleImage draws the stickers, and
     * its onPostResult clears them and reports the image.
     */
    private void applyTextImage()
    {
        if (mSaveTask != null)
        {
            // Any save still running is cancelled, so only the newest task delivers a result.
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveTextStickerTask(activity, this);
        mSaveTask.execute(mIndexShowBitmap);

    }


    // 新加文本
    @Override
    public void addNewText(int indexViewId)
    {
        // Called with a sticker's id to copy that sticker. The copy gets the next id from the
        // counter.
        TextStickerView view = null;
        for (TextStickerView textStickerView : mTextList)
        {
            // Duplicates the sticker with the given id. If no id matches, a default sticker is
            // added instead.
            if (indexViewId == textStickerView.getId())
            {
                addnewText(textStickerView);
                return;
            }
        }
        addnewText(view);
    }

    /**
     * Turns the help box on for the sticker whose id matches and off for every other one. For
     * example, ids 1, 2, 3 with argument 2 give off, on, off. An argument that matches no id, such
     * as -1, turns all three off.
     */
    private void reshTextStickerViewData(int isIndexShowHelpBoxViewId)
    {
        for (TextStickerView tempTextStickerView : mTextList)
        {
            int indexTempViewId = tempTextStickerView.getId();
            if (indexTempViewId == isIndexShowHelpBoxViewId)
            {
                tempTextStickerView.setIndexisShowHelpBox(true);
            }
            else
            {
                tempTextStickerView.setIndexisShowHelpBox(false);
            }
        }
    }


    @Override
    public void getIndexMoveViewId(int indexViewId, boolean indexIsCheckBoxShow)
    {
        // The selection always follows the moved sticker. Help boxes are refreshed only when the
        // flag asks for it.
        if (indexSelectId != indexViewId)
        {
            indexSelectId = indexViewId;
        }
        if (indexIsCheckBoxShow)
        {
            reshTextStickerViewData(indexSelectId);
        }
    }


    // 删除
    @Override
    public synchronized void deleteIndexViewForId(final int indexViewId)
    {
        // The removal is posted to the handler, so it runs on that handler's thread after the
        // current event finishes, rather than inside the sticker's own callback.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The search skips null entries and stops at the first matching id. A missing id
                // removes nothing, but the checks below still run.
                TextStickerView indexSelectView = null;
                for (TextStickerView textStickerView : mTextList)
                {
                    if (textStickerView == null)
                    {
                        continue;
                    }
                    int indexViewId1 = textStickerView.getId();
                    if (indexViewId == indexViewId1)
                    {
                        indexSelectView = textStickerView;
                        break;
                    }
                }
                if (indexSelectView != null)
                {
                    indexSelectView.clearTextContent();
                    mTextLayoutView.removeView(indexSelectView);
                    mTextList.remove(indexSelectView);
                }
                // Deleting the last sticker ends editing as a cancel. Otherwise the first
                // remaining sticker becomes selected.
                if (mTextList.size() == 0)
                {
                    // With no sticker left, the selection is cleared to -1 before the cancel is
                    // reported.
                    indexSelectId = -1;


                    if (mIDoEditOver != null)
                    {
                        mIDoEditOver.editImageOver(false, null);
                    }
                }
                else
                {
                    // Example: deleting id 1 from stickers 1, 2, 3 leaves 2 and 3. Id 2 becomes
                    // selected and is the only one showing its help box.
                    TextStickerView view = mTextList.get(0);
                    indexSelectId = view.getId();
                    reshTextStickerViewData(indexSelectId);
                }
            }
        });

    }

    // Placeholder routines without any effect
    private String fillerText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String spareText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String idleText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String padText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String stubText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }


    /**
     * 将Text 转换成图片
     */
    private static final class SaveTextStickerTask extends StickerTask
    {
        /**
         * Held weakly so that a pending save does not keep the layout controller alive.
         */
        WeakReference<TxtRootLayout> indexContext;

        SaveTextStickerTask(ScreenshotEditorlActivity context, TxtRootLayout stickerKeyView)
        {
            super(context);
            indexContext = new WeakReference<>(stickerKeyView);
        }

        /**
         * Draws each sticker on the given canvas at its own layout position, scale and rotation,
         * inside the translation and scale read from m.
         */
        @Override
        public void handleImage(Canvas canvas, Matrix m)
        {
            if (indexContext == null || indexContext.get() == null)
            {
                return;
            }
            // Reads the layout's own list, so every sticker present when drawing starts is drawn,
            // whether selected or not.
            List<TextStickerView> textStickerViews = indexContext.get().mTextList;
            float[] f = new float[9];
            m.getValues(f);
            // Only translation and scale are taken from the matrix, and the translation is
            // truncated to int. For example, with scale 0.5 and translation (100, 40), a sticker
            // at layout (200, 300) lands at (200, 190).
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];

            // The save/restore pair keeps this transform from leaking into later drawing on the
            // same canvas.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            for (TextStickerView textStickerView : textStickerViews)
            {
                textStickerView.drawText(canvas, textStickerView.layout_x, textStickerView.layout_y, textStickerView.mScale, textStickerView.mRotateAngle);
            }
            canvas.restore();
        }

        /**
         * Clears and resets every sticker, reports success with the result bitmap, then resets the
         * id counter. The stickers are not removed from mTextList or the container here.
         */
        @Override
        public void onPostResult(Bitmap result)
        {
            if (indexContext == null || indexContext.get() == null)
            {
                return;
            }
            List<TextStickerView> textStickerViews = indexContext.get().mTextList;
            for (TextStickerView textStickerView : textStickerViews)
            {
                // Stickers are cleared before the result is reported, so the callback sees an
                // emptied text layer.
                textStickerView.clearTextContent();
                textStickerView.resetView();
            }
            if (indexContext.get().mIDoEditOver != null)
            {
                indexContext.get().mIDoEditOver.editImageOver(true, result);
            }
            // Resets the id counter as cancel does, so the next session starts again from 1.
            indexContext.get().viewId = 0;
        }
    }

}

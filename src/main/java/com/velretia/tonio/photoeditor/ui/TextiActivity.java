/*
 * Screen for editing a caption: the user types text, picks a color from a tab strip and a typeface
 * from a grid, sees a live preview, and gets the choices sent back to the caller. Incoming extras
 * "text_color", "text_style" and "index_text" seed the two index fields and the text. Edits, tab
 * clicks and grid clicks each update the preview and those fields. The OK button packs
 * "show_text", "text_color" and "text_style" into a result intent. A soft keyboard listener
 * resizes the text area so it fits between the top bar and the keyboard.
 */
package com.velretia.tonio.photoeditor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.utils.KeyboardUtils;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.common.utils.SoftKeyBoardListener;
import com.velretia.tonio.common.utils.text.TextStyleAndColorUtil;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.StyleGridAdapter;
import com.velretia.tonio.photoeditor.beans.text.StyleTextEntity;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextiActivity extends BaseActivity {

    private View mTopViews;

    /**
     * Holds -1 until the top bar has been measured, either by the post in initShowTextView or
     * lazily in keyBoardShow.
     */
    private int topViewHeight = -1;

    private TabLayout mColorTable;

    private GridView mStyleGridView;

    private TextView mShowKeyText;

    private TextView mshowStyleText;

    private TextView mShowTextView;

    private View mTopTextViews;

    private ImageView mImageBg;

    /**
     * Holds -1 when the caller gave no color; a tab click sets it, and OK turns -1 into 0.
     */
    private int intentIndexColor;

    /**
     * Holds -1 when the caller gave no style; it becomes the clicked grid position, and OK turns
     * -1 into 0.
     */
    private int intentIndexStyle;

    int KeyHeight = 846;

    private String indexText;

    private EditText editText;

    private Intent intent;

    /**
     * Grid position equals the style index sent back. The isSelect flag on each entry drives which
     * cell the adapter highlights.
     */
    public List<StyleTextEntity> mAdapterList;

    private StyleGridAdapter mStyleGridViewAdapter;

    private AlphaAnimation mShowAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode makes the window shrink above the soft keyboard instead of the keyboard
        // covering the editor and preview.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activityz_text);

        setTranslucentStatus();

        setCommonUI();

        // This local shadows the intent field, which is the result intent created at the end of
        // initShowTextView.
        Intent intent = getIntent();
        if (null == intent) {
            getFillerText();

            ShowToasts.showToast(R.string.no_data);
            finish();
            return;
        }

        intentIndexColor = intent.getIntExtra("text_color", -1);
        intentIndexStyle = intent.getIntExtra("text_style", -1);
        indexText = intent.getStringExtra("index_text");

        // Order matters: initShowTextView binds the tab strip and grid that initShowTextData
        // fills. initTextTableData reads intentIndexColor, so the extras must be read first.
        initShowTextView();
        initShowTextData();
        getFillerText();
        // With no color given, index 0 is previewed, matching the 0 that OK returns.
        if (-1 != intentIndexColor) {
            mShowTextView.setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(intentIndexColor)));
        }else {
            mShowTextView.setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(0)));
        }
        // This only marks the grid cell; the preview typeface changes only when a cell is clicked.
        if (-1 != intentIndexStyle) {
            reshStyleGridViewData(intentIndexStyle);
        }

        setShowAnimation();
    }

    private void initShowTextView() {
        mImageBg = findViewById(R.id.image_bg);

        mTopTextViews = findViewById(R.id.top_text_views);
        mStyleGridView = findViewById(R.id.show_text_style);
        mShowTextView = findViewById(R.id.show_text);
        mColorTable = findViewById(R.id.color_tab);
        editText = findViewById(R.id.text_show_text);
        mTopViews = findViewById(R.id.top_views);

        mShowTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 "not chosen" markers become 0, so the caller always receives a usable
                // index.
                if (-1 == intentIndexColor) {
                    intentIndexColor = 0;
                }

                if (-1 == intentIndexStyle) {
                    intentIndexStyle = 0;
                }

                intent.putExtra("show_text", editText.getText().toString());
                intent.putExtra("text_color", intentIndexColor);
                intent.putExtra("text_style", intentIndexStyle);
                // The caller must check for result code 1 to read these extras.
                setResult(1, intent);

                finish();
            }
        });

        // Null or empty text falls back to a placeholder, so the preview and editor never start
        // blank.
        if (TextUtils.isEmpty(indexText)) {
            indexText = "Please Input Text";
        }
        mShowTextView.setText(indexText);
        editText.setText(indexText);
        // This puts the cursor after the last character so typing appends.
        editText.setSelection(indexText.length());
        getFillerText();

        getKeyBoardHeight();

        mShowKeyText = findViewById(R.id.keyboard);
        mShowKeyText.setOnClickListener(view -> KeyboardUtils.showKeyBoard());

        mshowStyleText = findViewById(R.id.text_style);
        mshowStyleText.setOnClickListener(view -> KeyboardUtils.hideIME(view));

        // A posted runnable runs after layout, so getHeight returns the measured height. Preview
        // and background get the top bar's height and a width of screen/1.3, e.g. 1080 px gives
        // (int) 830.77 = 830 px, centered.
        mTopViews.post(() -> {
            topViewHeight = mTopViews.getHeight();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mShowTextView.getLayoutParams();
            layoutParams.height = topViewHeight;
            layoutParams.width = (int) (ScreensUtils.getScreenWidth(TextiActivity.this) / 1.3);
            layoutParams.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mImageBg.getLayoutParams();
            layoutParams2.height = topViewHeight;
            layoutParams2.width = (int) (ScreensUtils.getScreenWidth(TextiActivity.this) / 1.3);
            layoutParams2.gravity = Gravity.CENTER;
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                getFillerText();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getFillerText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text is copied on every change, so the preview always mirrors the
                // editor.
                mShowTextView.setText(s.toString());
            }
        });

        // Posting defers the focus request until the EditText is attached and laid out.
        editText.post(new Runnable() {
            @Override
            public void run() {
                showSoftInputFromWindow(editText);
            }
        });

        intent = new Intent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showSoftInputFromWindow(EditText edittext) {
        getFillerText();
        // Both focusable flags are forced on before requestFocus, which would otherwise fail on a
        // non-focusable view.
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        TextiActivity.this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setShowAnimation() {
        if (null != mShowAnimation){
            mShowAnimation.cancel();
        }
        // This fades the background from transparent to opaque over 2.2 s. fillAfter keeps it
        // opaque afterwards, and cancelling the previous animation stops two fades from
        // overlapping.
        mShowAnimation = new AlphaAnimation(0, 1);
        mShowAnimation.setDuration(2200);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mImageBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getFillerText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                getFillerText();
            }
        });
        mImageBg.startAnimation(mShowAnimation);
    }

    private void getKeyBoardHeight() {
        // 软键盘的显示与隐藏的监听事件
        SoftKeyBoardListener.setListener(TextiActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // 软键盘的显示
            @Override
            public void keyBoardShow(int height) {
                // The text area gets screen height minus keyboard minus top bar, e.g. 2340 - 846 -
                // 300 = 1194 px.
                KeyHeight = height;
                int h = ScreensUtils.getScreenHeight(TextiActivity.this);
                // This covers the keyboard appearing before the posted measurement has run.
                if (-1 == topViewHeight) {
                    topViewHeight = mTopViews.getHeight();
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopTextViews.getLayoutParams();
                layoutParams.height = h - height - topViewHeight;
                mTopTextViews.setLayoutParams(layoutParams);

                // Only the button that changes keyboard state is enabled: the keyboard button
                // while it is hidden, the style button while it is shown.
                mShowKeyText.setEnabled(false);
                mshowStyleText.setEnabled(true);
            }

            @Override
            public void keyBoardHide(int height) {
                mShowKeyText.setEnabled(true);
                mshowStyleText.setEnabled(false);
            }

            @Override
            public void keyBoard() {
                getFillerText();
            }
        });
    }


    private void initShowTextData() {
        initTextTableData();

        mAdapterList = new ArrayList<>();
        mStyleGridViewAdapter = new StyleGridAdapter(mAdapterList, this);
        mStyleGridView.setAdapter(mStyleGridViewAdapter);

        // Ten entries cycle the three families with i % 3 and use i / 3 as the style (0 normal, 1
        // bold, 2 italic, 3 bold italic). For example, i = 4 gives SERIF bold and i = 9 gives
        // SANS_SERIF bold italic.
        Typeface[] faces = {Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};
        for (int i = 0; i < 10; i++) {
            StyleTextEntity entity = new StyleTextEntity();
            entity.textStyle = Typeface.create(faces[i % 3], i / 3);
            mAdapterList.add(entity);
        }

        mStyleGridViewAdapter.notifyDataSetChanged();
        // A click stores the position as the returned style index, applies that typeface to the
        // preview, then moves the highlight.
        mStyleGridView.setOnItemClickListener((parent, view, position, id) -> {
            intentIndexStyle = position;
            mShowTextView.setTypeface(mAdapterList.get(position).textStyle);

            reshStyleGridViewData(position);
        });
        getDataFillerText();
    }

    private void reshStyleGridViewData(int position) {
        int length = mAdapterList.size();
        // Exactly one entry ends up selected. An out-of-range position, such as a passed style of
        // 12, leaves none selected.
        for (int i = 0; i < length; i++) {
            if (i == position) {
                mAdapterList.get(i).isSelect = true;
            } else {
                mAdapterList.get(i).isSelect = false;
            }
        }

        mStyleGridViewAdapter.notifyDataSetChanged();
        getStyleFillerText();
    }

    private void initTextTableData() {
        // Tabs are built only when the strip is empty, one per color, so tab i maps to color index
        // i in getIndexSelectColor.
        if (0 == mColorTable.getTabCount()) {
            LayoutInflater mLayoutInflater = getLayoutInflater();
            int[] indexColor = TextStyleAndColorUtil.getIndexColor();
            for (int i = 0; i < indexColor.length; i++) {
                View layoutInflater = mLayoutInflater.inflate(R.layout.layout_eselect, null);
                ImageView imageViews = layoutInflater.findViewById(R.id.images);

                imageViews.setImageResource(indexColor[i]);
                setmTabLayout(imageViews, i);
            }
        }

        // This preselects the caller's color. An index past the last tab makes getTabAt return
        // null, and requireNonNull throws into the catch, so no tab is preselected.
        if (intentIndexColor >= 0) {
            try {
                Objects.requireNonNull(mColorTable.getTabAt(intentIndexColor)).select();
            } catch (Exception e) {
                getFillerText();
                e.printStackTrace();
            }
        }
    }

    //自定义TabLayout的图片及选择事件
    private void setmTabLayout(ImageView imageViews, int position) {
        try {
            imageViews.setBackgroundResource(R.drawable.draw_fam_img_bg);
            TabLayout.Tab newTab = mColorTable.newTab();
            newTab.setCustomView(imageViews);

            // The tab's view is the custom view's parent. Storing the position as its tag lets one
            // listener shape serve every tab.
            View view = (View) newTab.getCustomView().getParent();
            // Tag标签
            view.setTag(position);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    // The listener selects the tab explicitly, records the color index and
                    // recolors the preview.
                    mColorTable.getTabAt(tag).select();

                    intentIndexColor = tag;
                    mShowTextView.setTextColor(Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(tag)));
                }
            });
            mColorTable.addTab(newTab);
        } catch (Exception e) {
            getFillerText();
            e.printStackTrace();
        }
    }

    public void setCommonUI() {
        // setSystemUiVisibility replaces all flags rather than adding to them. Because this runs
        // after setTranslucentStatus, it sets the final flags: dark status bar icons, plus
        // full-screen layout on M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //字体为黑色（这里是设置状态栏字体）
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            //s设置下状态栏文字颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getFillerText();
    }

    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar becomes transparent with content drawn behind it. On KitKat, only the
            // translucent status flag is available.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private String getFillerText() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String getStyleFillerText() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private String getDataFillerText() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }
}

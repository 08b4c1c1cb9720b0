/*
 * Runs a chat input bar that switches among the soft keyboard, an emoji panel and a voice hint,
 * showing the send button or the more button by whether the text is blank. The keyboard height is
 * measured from the window's visible frame and saved in the "EmotionKeyboard" preferences. The
 * emoji panel is sized to that height, so swapping keyboard and panel keeps the layout steady.
 * During a swap contentView's height is pinned with weight 0, and its weight returns to 1 after
 * 200 ms. The constructor sets the window's soft input mode and registers every listener; when no
 * height was ever saved, it opens the keyboard once to measure it.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;

public class EmotionKeyboard {
    /**
     * True while the voice hint replaces the text field.
     */
    private boolean isVoiceMode = false;
    private Activity activity;
    private ImageButton voiceButton;
    private TextView voiceHintView;
    private EditText inputEditText;
    private InputMethodManager inputMethodManager;
    private ImageButton emojiButton;
    private SharedPreferences preferences;
    /**
     * contentView is the area whose height is pinned during swaps; contentArea is the view whose
     * taps close the panel or keyboard.
     */
    private View contentView, contentArea, emojiPanel;
    private Handler handler;
    private ImageButton moreButton, sendButton;
    private PanelListener panelListener;

    public EmotionKeyboard(Activity activity,
                           ImageButton voiceButton,
                           TextView voiceHintView,
                           EditText inputEditText,
                           ImageButton emojiButton,
                           ImageButton moreButton,
                           ImageButton sendButton,
                           View emojiPanel,
                           View contentView, View hideContentView) {
        this.activity = activity;
        this.voiceButton = voiceButton;
        this.voiceHintView = voiceHintView;
        this.inputEditText = inputEditText;
        this.emojiButton = emojiButton;
        this.moreButton = moreButton;
        this.sendButton = sendButton;
        this.emojiPanel = emojiPanel;

        this.contentView = contentView;
        this.contentArea = hideContentView;

        inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences("EmotionKeyboard", activity.MODE_PRIVATE);
        // ADJUST_RESIZE shrinks the window for the keyboard, which lets updateKeyboardHeight read
        // it from the visible frame; the keyboard also starts hidden.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The Handler binds to the constructing thread's looper, and its posted runnables touch
        // views, so construction belongs on the UI thread.
        handler = new Handler();
        setupListeners();
    }

    public static interface PanelListener {
        void onPanelShown();
        void onPanelHidden();
    }

    private int updateKeyboardHeight() {
        Rect r = new Rect();
        //根布局
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        // Screen height less the visible frame less the status bar, e.g. 1920 − 1100 − 60 = 760;
        // negative results are clamped to 0.
        int h = screenHeight - r.height() - ScreenUtils.getStatusBarHeight(activity);
        if (h < 0) {
            h = 0;
        }
        // 存储键盘高度
        if (h != 0) preferences.edit().putInt("SoftKeyboardHeight", h).apply();
        return h;

    }

    /**
     * Returns 654 pixels until a measured height has been saved.
     */
    private int getSavedKeyboardHeight() {
        // 初始高度
        return preferences.getInt("SoftKeyboardHeight", 654);
    }

    /**
     * 隐藏表情面板
     *
     * @param showKeyboard 隐藏表情后继续显示键盘
     */
    private void hideEmojiPanel(boolean showKeyboard) {
        // Does nothing when the panel is not shown, so onPanelHidden fires only on a real change.
        if (emojiPanel.isShown()) {
            emojiPanel.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard(true);
            }
            if (panelListener != null) {
                panelListener.onPanelHidden();
            }
        }
    }

    private void showKeyboard(boolean updateKeyboardHeight) {
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        inputMethodManager.showSoftInput(inputEditText, 0);
        // The 200 ms delay lets the keyboard open and the window resize before the height is
        // measured.
        if (updateKeyboardHeight) {
            // 更新键盘高度
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateKeyboardHeight();
                }
            }, 200L);
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    public void updateButtonState(Editable s) {
        // Whitespace-only text counts as blank, so "  " shows the more button and " a" shows the
        // send button.
        if (s != null && !s.toString().trim().equals("")) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否有该权限
     */
    protected boolean hasPermission(final Activity context, final String permissionType) {
        /**
         * 6.0才用动态权限
         */
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permissionType) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 23 permissions are granted at install, so true is returned.
        return true;
    }

    /**
     * 请求权限
     */
    protected void requestPermission(final Activity context, String[] permissionType, int requestCode) {
        /**
         * 6.0才用动态权限
         */
        if (Build.VERSION.SDK_INT >= 23) {
            context.requestPermissions(permissionType, requestCode);
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmojiPanel() {
        int keyboardHeight = updateKeyboardHeight();
        int height;
        // With the keyboard open, its live height sizes the panel and the keyboard is hidden;
        // otherwise the saved height is used.
        if (keyboardHeight <= 0) {
            height = getSavedKeyboardHeight();
        } else {
            hideKeyboard();
            height = keyboardHeight;
        }
        emojiPanel.getLayoutParams().height = height;
        int[] location = new int[2];
        emojiPanel.getLocationOnScreen(location);
        emojiPanel.setVisibility(View.VISIBLE);
        if (panelListener != null) {
            panelListener.onPanelShown();
        }
    }

    private void setupListeners() {
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up over the field while the panel is open, the panel is swapped for
                // the keyboard; returning false lets the EditText still handle the touch for focus
                // and cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emojiPanel.isShown()) {
                        lockContentHeight();
                        hideEmojiPanel(true);
                        restoreContentWeight();
                        emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                    }
                }
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !emojiPanel.isShown()) {
                    hideKeyboard();
                }
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState(editable);
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                if (!isVoiceMode) {
                    // Without RECORD_AUDIO the mode stays as it is; the request goes out with code
                    // 1, and the button must be tapped again after the grant.
                    if (hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                        inputEditText.setVisibility(View.GONE);
                        voiceHintView.setVisibility(View.VISIBLE);
                        emojiPanel.setVisibility(View.GONE);
                        voiceButton.setBackgroundResource(R.mipmap.icon_28_keyboard);
                        isVoiceMode = true;
                    } else {
                        requestPermission(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                } else {
                    // Leaving voice mode restores the text field and opens the keyboard without
                    // re-measuring its height.
                    voiceHintView.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.mipmap.icon_28_voice);
                    isVoiceMode = false;
                    hideEmojiPanel(false);
                    showKeyboard(false);
                }
            }
        });
        contentArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on contentArea closes the open panel, or else the open keyboard; returning
                // false passes the touch on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emojiPanel.isShown()) {
                        hideEmojiPanel(false);
                    } else {
                        if (isKeyboardVisible()) {
                            hideKeyboard();
                        }
                    }
                    // 触碰一次后，关闭选中效果
                    emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                }
                return false;
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可见  隐藏
                if (emojiPanel.isShown()) {
                    lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                    hideEmojiPanel(true);
                    restoreContentWeight();
                    emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                } else {
                    //隐藏语音提示，显示输入框
                    voiceHintView.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.mipmap.icon_28_voice);
                    isVoiceMode = false;

                    inputEditText.requestFocus();
                    // With the keyboard open, the content height is pinned while the panel takes
                    // its place; with it closed there is no shrink to hide, so the panel just
                    // appears.
                    if (isKeyboardVisible()) {
                        // 键盘打开时候
                        lockContentHeight();
                        showEmojiPanel();
                        restoreContentWeight();
                    } else {
                        showEmojiPanel();
                    }
                    emojiButton.setBackgroundResource(R.mipmap.icon_28_keyboard);

                }
            }
        });
        initKeyboardHeight();
    }

    private boolean isKeyboardVisible() {
        // Also saves the measured height, as a side effect, whenever it is nonzero.
        return updateKeyboardHeight() > 0;
    }

    private void lockContentHeight() {
        // contentView must sit in a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams. Pinning its current pixel height with weight 0 keeps the
        // layout from stretching or shrinking it while the keyboard and panel change places.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        layoutParams.height = contentView.getHeight();
        layoutParams.weight = 0.0F;
    }

    private void restoreContentWeight() {
        // Weight returns to 1 after 200 ms, once the keyboard or panel has settled, so contentView
        // again shares spare space.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView
                        .getLayoutParams();
                layoutParams.weight = 1.0F;
            }
        }, 200L);
    }

    private void initKeyboardHeight() {
        // Only on first use, with no saved height, the keyboard is opened after 200 ms and then
        // measured 200 ms after that.
        if (!preferences.contains("SoftKeyboardHeight")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(true);
                }
            }, 200L);
        }
    }
}

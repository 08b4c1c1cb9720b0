/*
 * Overlay shown while a voice message is recorded. It switches between three looks: recording with
 * a live timer, a too-short warning, and release-to-cancel. Unlike the other dialogs, it inflates
 * its own layout in onCreate, so the setters work only after the dialog has been shown or created.
 * setState picks the look and records it, and setTimeSeconds checks that state to decide whether
 * the timer is visible.
 */
package dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.util.ScreenUtils;

public class RecorderDialog extends BaseDialog {

    /**
     * These are the values setState accepts. Callers outside this class pass the raw numbers 0, 1
     * and 2, and any other value is ignored.
     */
    private static final int STATE_SLIDE = 0;
    private static final int STATE_SHORT = 1;
    private static final int STATE_CANCEL = 2;

    private ImageView imageView;
    private TextView hintText;
    private TextView timeText;

    /**
     * Starts at 0, STATE_SLIDE, until setState changes it.
     */
    private int state;
    private Context context;

    public RecorderDialog(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.WindowManager.LayoutParams params
                = getWindow().getAttributes();
        // Unlike BaseDialog's full-screen window, this one is a centered 160 by 160 dp square. The
        // other window settings repeat BaseDialog's.
        params.height = ScreenUtils.dpToPx(context, 160.0F);
        params.width = ScreenUtils.dpToPx(context, 160.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.ConfirmDialogAnimstyle);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recorder, null);
        imageView = view.findViewById(R.id.dialog_recorder_image);
        hintText = view.findViewById(R.id.dialog_recorder_text);
        timeText = view.findViewById(R.id.dialog_recorder_time);
        setContentView(view);
    }

    private void showCancelState() {
        state = STATE_CANCEL;
        hintText.setText(context.getResources().getString(R.string.raise_finger_and_cancel));
        hintText.setBackgroundResource(R.color.red_dark);
        imageView.setImageResource(R.mipmap.icon_voice_cancel);
        timeText.setVisibility(View.GONE);
    }

    private void showSlideState() {
        state = STATE_SLIDE;
        hintText.setText(context.getResources().getString(R.string.slide_and_cancel));
        // Colour 0 is fully transparent, which clears the red background left by the cancel state.
        hintText.setBackgroundColor(0);
        // setVolumeLevel later changes this drawable's level.
        imageView.setImageResource(R.drawable.recorder_image_list);
        timeText.setVisibility(View.VISIBLE);
    }

    private void showShortState() {
        state = STATE_SHORT;
        hintText.setText(context.getResources().getString(R.string.short_recording));
        hintText.setBackgroundColor(0);
        imageView.setImageResource(R.mipmap.icon_voice_caution);
        timeText.setVisibility(View.GONE);
    }

    /**
     * A positive count is shown with a trailing double quote; for example, 12 becomes 12". Zero or
     * less hides and clears the text. Outside the slide state the view is hidden afterwards but
     * keeps its text; for example, 5 in the short state sets the text and leaves it hidden.
     */
    public void setTimeSeconds(int seconds) {
        if (seconds > 0) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(seconds + "\"");
        }  else {
            timeText.setVisibility(View.GONE);
            timeText.setText("");
        }
        if (state != STATE_SLIDE) {
            timeText.setVisibility(View.GONE);
        }
    }

    public void setVolumeLevel(int level) {
        imageView.setImageLevel(level);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_SLIDE:
                showSlideState();
                break;
            case STATE_SHORT:
                showShortState();
                break;
            case STATE_CANCEL:
                showCancelState();
                break;
            default:
                break;
        }
    }



}

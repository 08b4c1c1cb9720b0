/*
 * A two-button confirm/cancel dialog. Builder.build() creates it, inflates dialog_button as its
 * content and then binds the title, message, buttons and backdrop frame, so the text setters work
 * only on a dialog obtained from build(). Each button runs its listener, if set, and then
 * dismisses. A tap on the frame dismisses without a callback.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;

/**
 * 带有确定/取消按钮的对话框
 */
public class ButtonDialog extends BaseDialog {

    public interface OnConfirmListener {
        public void onConfirm ();
    }

    public interface OnCancelListener {
        public void onCancel ();
    }

    private TextView titleText;
    private TextView messageText;
    private TextView confirmButton;
    private TextView cancelButton;

    private FrameLayout frame;

    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;


    /**
     * A dialog made with this constructor alone has no content view and unbound fields, so its
     * setters throw NullPointerException.
     */
    public ButtonDialog (Context ctx) {
        super(ctx);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitleText (String title) {
        titleText.setText(title);
    }

    public void setMessageText (String message) {
        messageText.setText(message);
    }

    public void setOnConfirmListener (OnConfirmListener l) {
        this.confirmListener = l;
    }

    private void bindViews (View view) {
        // frame is looked up through the dialog rather than the inflated view. This works because
        // build() has already called setContentView with that same view.
        frame = findViewById(R.id.dialog_frame);

        titleText = view.findViewById(R.id.dialog_title);
        messageText = view.findViewById(R.id.dialog_message);
        confirmButton = view.findViewById(R.id.dialog_confirm);
        cancelButton = view.findViewById(R.id.dialog_cancel);
        // The listener runs before dismiss(), so it sees the dialog still showing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
           public void onClick (View view) {
               if (confirmListener != null) {
                   confirmListener.onConfirm();
               }
               dismiss();
           }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });

        // Tapping the frame closes the dialog without calling either listener.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public static class Builder {

        private Context context;
        private ButtonDialog dialog;

        public Builder (Context ctx) {
            this.context = ctx;
        }

        public ButtonDialog build () {
            dialog = new ButtonDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_button, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }
    }

}

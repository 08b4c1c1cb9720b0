/*
 * Single-button notice dialog with a title, a message and a confirm button. The private
 * constructor leaves creation to Builder.build(), which inflates dialog_normal, sets it as content
 * and binds the views. Every setter can then be used on what build() returns. Confirm runs the
 * listener, if any, and then dismisses.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.com.kk_doctor.R;

/**
 * 普通对话框
 */
public class NormalDialog extends BaseDialog {

    public interface OnConfirmListener {
        public void onConfirm ();
    }
    private TextView titleText;
    private TextView messageText;
    private TextView confirmButton;

    private OnConfirmListener confirmListener;

    private void bindViews (View view) {
        titleText = view.findViewById(R.id.dialog_title);
        messageText = view.findViewById(R.id.dialog_message);
        confirmButton = view.findViewById(R.id.dialog_confirm);
        // The listener is read at click time, so setOnConfirmListener may be called after build().
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });

    }

    private NormalDialog (Context context) {
        super(context);
    }

    public void setConfirmText (String text) {
        confirmButton.setText(text);
    }

    public void setMessageText (String message) {
        messageText.setText(message);
    }

    /**
     * Takes android.view.Gravity flags, for example Gravity.CENTER, and applies them to the
     * message text.
     */
    public void setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
    }

    public void setOnConfirmListener (OnConfirmListener l) {
        this.confirmListener = l;
    }

    public void setTitleText (String title) {
        titleText.setText(title);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public static class Builder {

        private NormalDialog dialog;
        private Context context;

        public Builder (Context ctx) {
            this.context = ctx;
        }

        public NormalDialog build () {
            // Each call creates a fresh dialog; the builder keeps only the latest.
            dialog = new NormalDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;

        }

    }
}

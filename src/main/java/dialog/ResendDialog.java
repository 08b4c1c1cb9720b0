/*
 * Resend-or-cancel prompt. Builder.build() inflates dialog_resend and binds the backdrop and both
 * options. onCreate, which runs when the dialog is first shown, wires their clicks, so a dialog
 * must come from build() before it is shown. Resend runs the listener, if set, and then dismisses;
 * cancel and the backdrop just dismiss.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;

public class ResendDialog extends BaseDialog {

    public interface OnResendListener {
        public void onResend ();
    }

    private FrameLayout frame;

    private TextView resendText;
    private TextView cancelText;

    private OnResendListener resendListener;

    /**
     * Needs the views from bindViews. It is called from onCreate, so without build() these fields
     * are null and this throws NullPointerException.
     */
    private void initListeners () {
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setOnResendListener works before or after
                // show().
                if (resendListener != null) {
                    resendListener.onResend();
                }
                dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 将对话框设置为点击空白处关闭。
        this.setCanceledOnTouchOutside(true);
    }

    private void bindViews (View view) {
        frame = view.findViewById(R.id.dialog_bg);
        resendText = view.findViewById(R.id.resend);
        cancelText = view.findViewById(R.id.cancel_resend);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
    }

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private ResendDialog (Context ctx) {
        super(ctx);
    }

    public void setOnResendListener (OnResendListener l) {
        this.resendListener = l;
    }

    public static class Builder {

        private ResendDialog dialog;
        private Context context;


        public Builder (Context ctx) {
            this.context = ctx;
        }

        public ResendDialog build () {
            dialog = new ResendDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_resend, null);
            dialog.setContentView(view);
            // The content is set before bindViews, and the listeners are attached later in
            // onCreate.
            dialog.bindViews(view);
            return dialog;
        }

    }
}

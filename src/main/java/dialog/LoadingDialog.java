/*
 * Loading dialog that uses BaseDialog's full-screen window unchanged. Builder inflates
 * dialog_loading, sets it as the content and binds the message view, after which setMessageText
 * may be called.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.com.kk_doctor.R;

/**
 * Spinner-style dialog with a single message line. messageText is bound only through
 * Builder.build().
 */
public class LoadingDialog extends BaseDialog {


    private TextView messageText;



    public LoadingDialog(Context ctx) {
        super(ctx);
    }

    private void bindViews (View view) {
        messageText = view.findViewById(R.id.dialog_loading_text);

    }


    /**
     * Throws NullPointerException unless the dialog came from Builder.build().
     */
    public void setMessageText (String message) {
        messageText.setText(message);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Nothing is added here beyond BaseDialog's window setup.
        super.onCreate(savedInstanceState);

    }


    public static class Builder {
        private Context context;
        private LoadingDialog dialog;

        public Builder (Context ctx) {
            this.context = ctx;
        }

        public LoadingDialog build () {
            dialog = new LoadingDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            // The content view is set before binding, so the dialog shows the same view tree whose
            // text view setMessageText updates.
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }

    }


}

/*
 * Shows an update prompt with cancel and confirm buttons and optional message text, and reports
 * the choice through ConfirmListener. The layout is set and the views are bound in onCreate, so
 * setContent works both before and after the dialog is shown. Before, the text is stored and
 * applied in initViews; after, it is written straight to the view.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;

public class UpdateVersionDialog extends BaseDialog {

    private RelativeLayout cancelLayout;
    private RelativeLayout confirmLayout;

    private ConfirmListener listener;

    private String content;
    private TextView contentView;

    /**
     * Consuming the back key leaves the buttons and a touch outside as the only ways to close.
     */
    @Override
    public void onBackPressed() {
        // 禁用back键
    }

    private void initViews() {
        setCanceledOnTouchOutside(true);
        cancelLayout = findViewById(R.id.mrl_dialog_cancel);
        confirmLayout = findViewById(R.id.mrl_dialog_confirm);
        contentView = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, cancel does not dismiss on its own; closing is left to the
                // listener.
                if (listener != null) {
                    listener.cancel();
                } else {
                    dismiss();
                }
            }
        });
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always dismisses, after telling any listener true.
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updateversion);
        initViews();
    }

    public UpdateVersionDialog(Context context) {
        super(context);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(boolean update);
        void cancel();
    }

}

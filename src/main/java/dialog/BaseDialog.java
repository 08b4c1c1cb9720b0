/*
 * Base class for the app's dialogs. The constructor applies the ShareDialog theme and keeps the
 * context for subclasses. onCreate turns the window into a full-screen, centered surface with the
 * shared animation. The subclasses here that override onCreate call super first, so their own
 * window changes are applied on top of these.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import app.com.kk_doctor.R;

public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog (Context ctx) {
        super(ctx, R.style.ShareDialog);
        this.context = ctx;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.WindowManager.LayoutParams params
                = getWindow().getAttributes();
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.ConfirmDialogAnimstyle);
        // Adjust-pan moves the window up instead of resizing it when the soft keyboard opens. The
        // translucent status flag first exists in KitKat, so it is added only from that level.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

/*
 * Read-only detail dialog for a temporary advice entry, with content, start text and the start
 * doctor and patient fields. Builder.build() inflates dialog_advice_temp and binds the views, so
 * the setters work only on a built dialog. The close button and the backdrop frame dismiss it,
 * while the panel swallows its own taps.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;

public class TempAdviceDialog extends BaseDialog {

    private FrameLayout frame;
    private LinearLayout panel;

    private TextView startText;
    private TextView contentText;
    private TextView startDoctorText;
    private TextView startPatText;


    private Button closeButton;

    public static class Builder {
        private Context context;
        private TempAdviceDialog dialog;

        public Builder (Context ctx) {
            this.context = ctx;
        }

        /**
         * Creates a new dialog and layout on each call; the builder holds only the last dialog
         * built.
         */
        public TempAdviceDialog build () {
            dialog = new TempAdviceDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_advice_temp, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }

    }

    private void bindViews (View view) {
        frame = view.findViewById(R.id.temp_frame);
        panel = view.findViewById(R.id.temp_linear);

        startText = view.findViewById(R.id.tv_start);
        contentText = view.findViewById(R.id.tv_content);
        startDoctorText = view.findViewById(R.id.tv_start_doctor);
        startPatText = view.findViewById(R.id.tv_start_pat);

        closeButton = view.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A no-op listener makes the panel clickable, so it consumes taps on it. They then do not
        // fall through to a parent's listener, such as frame's dismiss when the panel sits inside
        // it.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public TempAdviceDialog (Context ctx) {
        super(ctx);
    }

    /**
     * These setters throw NullPointerException on a dialog made through the constructor alone,
     * since nothing else binds the views.
     */
    public void setContentText (String content) {
        contentText.setText(content);
    }

    public void setStartText (String startText) {
        this.startText.setText(startText);
    }

    public void setStartDoctorText (String startDoctorText) {
        this.startDoctorText.setText(startDoctorText);
    }

    public void setStartPatText (String startPatText) {
        this.startPatText.setText(startPatText);
    }

}

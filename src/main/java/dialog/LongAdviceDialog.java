/*
 * Read-only detail dialog for a long-term advice entry. It shows content text, start text with its
 * doctor and patient fields, and stop text with its own doctor and patient fields. Builder.build()
 * inflates dialog_advice_long and binds every view, so the setters work only on a built dialog.
 * The close button and the backdrop frame both dismiss it, while the panel swallows its own taps.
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

public class LongAdviceDialog extends BaseDialog {

    private FrameLayout frame;
    private LinearLayout panel;

    private TextView startText;
    private TextView contentText;
    private TextView startDoctorText;
    private TextView startPatText;
    private TextView stopText;
    private TextView stopDoctorText;
    private TextView stopPatText;

    private Button closeButton;

    /**
     * Each build() call creates a new dialog and inflates a fresh layout; the builder keeps only
     * the last one.
     */
    public static class Builder {
        private Context context;
        private LongAdviceDialog dialog;

        public Builder (Context ctx) {
            this.context = ctx;
        }

        public LongAdviceDialog build () {
            dialog = new LongAdviceDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_advice_long, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }

    }

    /**
     * Every setter below writes into a view found here, so this must run before any of them.
     */
    private void bindViews (View view) {
        frame = view.findViewById(R.id.long_frame);
        panel = view.findViewById(R.id.long_linear);
        
        startText = view.findViewById(R.id.tv_start);
        contentText = view.findViewById(R.id.tv_content);
        startDoctorText = view.findViewById(R.id.tv_start_doctor);
        startPatText = view.findViewById(R.id.tv_start_pat);
        stopText = view.findViewById(R.id.tv_stop);
        stopDoctorText = view.findViewById(R.id.tv_stop_doctor);
        stopPatText = view.findViewById(R.id.tv_stop_pat);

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

        // The empty listener makes the panel clickable, so a tap on it is consumed there. It does
        // not reach a parent's listener, such as frame's dismiss when the panel sits inside it.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public LongAdviceDialog (Context ctx) {
        super(ctx);
    }

    /**
     * Each setter writes straight into its bound view. The parameters of the later setters share
     * names with fields, hence the this. prefix.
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

    public void setStopText (String stopText) {
        this.stopText.setText(stopText);
    }

    public void setStopDoctorText (String stopDoctorText) {
        this.stopDoctorText.setText(stopDoctorText);
    }

    public void setStopPatText(String stopPatText) {
        this.stopPatText.setText(stopPatText);
    }

}

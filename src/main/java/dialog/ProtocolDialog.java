/*
 * Agreement prompt with a scrollable message, a tips line holding two tappable document names, and
 * confirm and cancel buttons. Builder.build() inflates dialog_protocol, sets it as content and
 * binds the views. bindViews also styles both names in the tips text and attaches spans that open
 * UrlWebActivity. Touches outside the dialog and on the backdrop frame are ignored. Each button
 * runs its listener, if one is set, and then dismisses.
 */
package dialog;

import app.util.PhoneValidator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.UrlWebActivity;

public class ProtocolDialog extends BaseDialog {

    private FrameLayout frame;

    private TextView titleText;
    private TextView messageText;
    private TextView tipsText;
    private TextView confirmButton;
    private TextView cancelButton;
    private NestedScrollView scrollView;

    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    /**
     * Holds the same context that is passed to BaseDialog; the span click handlers start
     * activities from it.
     */
    private Context context;

    public ProtocolDialog(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    private void bindViews(View view) {
        frame = findViewById(R.id.dialog_frame);
        titleText = view.findViewById(R.id.dialog_title);
        messageText = view.findViewById(R.id.dialog_message);
        tipsText = view.findViewById(R.id.dialog_tips);
        confirmButton = view.findViewById(R.id.dialog_confirm);
        cancelButton = view.findViewById(R.id.dialog_cancel);
        scrollView = view.findViewById(R.id.dialog_scroll);

        // 为提示文字中的两段协议名称加上颜色和点击跳转
        tipsText.setText(PhoneValidator.clickableRange(PhoneValidator.formatRange(PhoneValidator.colorRange(
                PhoneValidator.clickableRange(PhoneValidator.formatRange(PhoneValidator.colorText(
                        tipsText.getText().toString(), 5, 9, Color.BLACK), 5, 9), 5, 9, new ClickableSpan() {
                // First span. The inner calls colour range 5 to 9 black, format it and make it
                // clickable with this span. The outer calls then do the same for range 12 to 16
                // with the second span. Both ranges index the tips text read from the layout, so
                // they must follow any change to that string.
                @Override
                public void onClick(View view) {
                    // Both spans send the same action, mode 2 and the click time; jsBody is the
                    // only extra that differs between them.
                    Intent intent = new Intent(context, UrlWebActivity.class);
                    intent.setAction("doctorOpen");
                    intent.putExtra("param_url", "https://web.example/");
                    intent.putExtra("param_mode", 2);
                    intent.putExtra("clickTime",System.currentTimeMillis());
                    intent.putExtra("jsBody","{name: 'IndepProtocol'}");
                    context.startActivity(intent);
                }
        }), 12, 16, Color.BLACK), 12, 16), 12, 16, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UrlWebActivity.class);
                    intent.setAction("doctorOpen");
                    intent.putExtra("param_url", "https://web.example/");
                    intent.putExtra("param_mode", 2);
                    intent.putExtra("clickTime",System.currentTimeMillis());
                    intent.putExtra("jsBody","{name: 'PrivacyPolicy'}");
                    context.startActivity(intent);
                }
        }));
        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the two
        // names would not react.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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

        // The empty listener keeps taps on the backdrop from doing anything, which matches
        // setCanceledOnTouchOutside(false) in onCreate.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Height is in pixels and width is WRAP_CONTENT. A new LinearLayout.LayoutParams replaces the
     * existing ones, so any margins or weight from the layout are dropped. scrollView is bound in
     * build(), so call this only on a built dialog.
     */
    public void setScrollHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        scrollView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }


    // 设置对话框的属性start
    // ---------------------------------------
    public void setCancelText(String cancel) { cancelButton.setText(cancel); }

    /**
     * These setters write into views bound in build(). Listeners are read at click time, so they
     * can be set at any point before the tap.
     */
    public void setConfirmText(String confirm) { confirmButton.setText(confirm); }

    public void setMessageText(String message) { messageText.setText(message); }

    public void setCancelCallback(OnCancelListener l) {
        this.cancelListener = l;
    }

    public void setOnConfirmListener(OnConfirmListener l) {
        this.confirmListener = l;
    }
    //-------------------------------------------
    // 设置对话框的属性end



    public static class Builder {
        private Context context;
        private ProtocolDialog dialog;

        public Builder(Context ctx) {
            this.context = ctx;

        }

        public ProtocolDialog build() {
            dialog = new ProtocolDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_protocol, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }

    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    public interface OnCancelListener {
        public void onCancel ();
    }
}

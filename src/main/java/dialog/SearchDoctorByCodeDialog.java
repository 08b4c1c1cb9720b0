/*
 * Shows a full-screen page where the user types a doctor number, posts it as JSON together with
 * the current user's id, and passes a parsed response that carries data to the caller's listener.
 * Instances are meant to come from Builder, whose create() copies the user and listener into the
 * dialog, inflates the layout and then wires the views. The search handler resets the input and
 * dismisses the dialog on every click. The response therefore arrives after the dialog is gone,
 * through the HTTP callback.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.net.FindDoctorResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.ScreenUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctorByCodeDialog extends BaseDialog {

    /**
     * One Gson instance is shared by every search click, to parse each response body into
     * FindDoctorResponseBean.
     */
    private Gson gson = new Gson();
    private View barView;
    private RelativeLayout backButton;
    private RelativeLayout searchButton;
    private EditText codeInput;
    private CurrentUser user;
    private OnDoctorFoundListener listener;

    public SearchDoctorByCodeDialog(Context context) {
        super(context);
    }

    /**
     * Sizes the top bar to the status bar height. The cast means the dialog must be built with an
     * Activity context, or a ClassCastException is thrown here.
     */
    private void initViews(View v) {
        barView = v.findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight((Activity) context));
        barView.setLayoutParams(layoutParams);
        backButton = v.findViewById(R.id.rl_back);
        searchButton = v.findViewById(R.id.rl_search);
        codeInput = v.findViewById(R.id.edt_code);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before dismissing means the same dialog shows an empty field when it is
                // shown again.
                codeInput.setText("");
                dismiss();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String drNo = codeInput.getText().toString();
                // A request needs both a doctor number and a user id. An empty field, a user never
                // passed to Builder.withUser, or a user with an empty id only produces a toast.
                if (TextUtils.isEmpty(drNo) || user == null || TextUtils.isEmpty(user.getId())) {
                    Toast.makeText(context, "参数异常", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject queryJson = new JSONObject();
                    try {
                        queryJson.put("drNo", drNo);
                        queryJson.put("patientId", user.getId());
                        // Example: typing D01 for a user whose id is 42 posts the body
                        // {"drNo":"D01","patientId":"42"}.
                        HttpUtil.getInstance().postJson("https://demo.example/ptapi/newDisease/findDoctorById", queryJson.toString(), new BaseHttpCallback() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onSuccessOnUi(String data) {
                                System.out.println(data);
                                FindDoctorResponseBean responseBean = gson.fromJson(data, FindDoctorResponseBean.class);
                                if (responseBean != null && responseBean.getData() != null) {
                                    if (listener != null) {
                                        listener.onFound(responseBean);
                                    }
                                }
                            }

                            @Override
                            public void onError(String code, String msg) {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs after both branches, so the input is reset and the dialog closed
                // whether validation failed or a request is still pending.
                codeInput.setText("");
                dismiss();
            }
        });

    }

    /**
     * Private, so the user and listener can only be supplied through Builder.create().
     */
    private void setUser(CurrentUser user) {
        this.user = user;
    }

    private void setListener(OnDoctorFoundListener listener) {
        this.listener = listener;
    }

    public static class Builder {

        private Context context;
        private Builder self;
        private SearchDoctorByCodeDialog dialog;
        private CurrentUser user;
        private OnDoctorFoundListener listener;

        public Builder(Context context) {
            this.context = context;
            self = this;
        }

        /**
         * Each call builds a fresh dialog. A null user or listener simply leaves that field unset.
         * The layout is inflated with no parent, and initViews looks its views up on that root
         * directly.
         */
        public SearchDoctorByCodeDialog create() {
            dialog = new SearchDoctorByCodeDialog(context);
            if (user != null) dialog.setUser(user);
            if (listener != null) dialog.setListener(listener);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_searchdoctorbycode, null);
            dialog.setContentView(v);
            dialog.initViews(v);
            return dialog;
        }

        public Builder withListener(OnDoctorFoundListener listener) {
            this.listener = listener;
            return self;
        }

        public Builder withUser(CurrentUser user) {
            this.user = user;
            return self;
        }

    }

    /**
     * Receives the parsed response of a successful search that carries data.
     */
    public interface OnDoctorFoundListener {
        void onFound(FindDoctorResponseBean response);
    }

}

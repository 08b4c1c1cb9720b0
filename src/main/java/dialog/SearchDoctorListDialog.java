/*
 * Shows a search page that filters a caller-supplied doctor list by name and opens the chosen
 * doctor either in the native doctor screen or in a web view. Builder.create() inflates the layout
 * and hands the list to initViews, which keeps it as the unfiltered source. Each search empties
 * and refills filteredDoctors, the list the adapter was built with, then notifies the adapter.
 * Item clicks index into filteredDoctors, so a position matches the row only while that list is
 * what the adapter last drew.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.MyDoctorActivity;
import app.com.kk_doctor.activity.UrlWebActivity;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;
import app.com.kk_doctor.bean.doctor.DoctorStatus;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.DoctorListAdapter;
import app.util.ApiEndpoint;
import app.util.DebugLog;
import app.util.ScreenUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorListDialog extends BaseDialog {

    private View barView;
    private RelativeLayout backButton;
    private RelativeLayout searchButton;
    private EditText nameInput;
    private RecyclerView doctorList;
    private DoctorListAdapter adapter;
    /**
     * Backing list given to the adapter. It is only cleared and refilled, never reassigned, so the
     * object the adapter received stays the one being changed.
     */
    private List<DoctorListItemBean> filteredDoctors = new ArrayList<>();
    /**
     * Unfiltered source list. It must be non-null, and every item must have a non-null name,
     * before search is clicked, or the filter loop throws.
     */
    private List<DoctorListItemBean> doctors;
    private RelativeLayout emptyLayout;

    public SearchDoctorListDialog(Context context) {
        super(context);
    }

    private void initViews(View contentView, List<DoctorListItemBean> list) {
        doctors = list;
        barView = contentView.findViewById(R.id.view_bar);
        // The cast requires an Activity context; the bar is sized to the status bar height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight((Activity) context));
        barView.setLayoutParams(layoutParams);
        backButton = contentView.findViewById(R.id.rl_back);
        searchButton = contentView.findViewById(R.id.rl_search);
        emptyLayout = contentView.findViewById(R.id.rl_empty);
        nameInput = contentView.findViewById(R.id.edt_code);
        doctorList = contentView.findViewById(R.id.rv_doctorlist);

        // 初始化适配器
        adapter = new DoctorListAdapter(context, filteredDoctors);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        doctorList.setLayoutManager(manager);
        doctorList.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the results before dismissing means a reopened dialog starts with no
                // rows.
                filteredDoctors.clear();
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is a case-sensitive substring test. An empty keyword matches every
                // name, so searching with an empty field lists all doctors. Example: Li matches Li
                // Wei and Ali, but not li.
                String keyword = nameInput.getText().toString();
                filteredDoctors.clear();
                for (DoctorListItemBean bean : doctors) {
                    if (bean.getDrName().contains(keyword)) {
                        filteredDoctors.add(bean);
                    }
                }
                // The empty-state panel is shown only when nothing matched, and it is hidden again
                // on the next search that finds something.
                if (filteredDoctors.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DoctorListItemBean data = filteredDoctors.get(position);
                // Items with a null or empty status ignore the click.
                if (data != null && !TextUtils.isEmpty(data.getStatus())) {
                    // The native screen opens only for status 1 with a service status equal to the
                    // OK, NearOut or Out code. Any other combination, including an empty service
                    // status, opens the web page instead. Example: status 1 with the NearOut code
                    // opens MyDoctorActivity; status 0 opens the web view.
                    if ("1".equals(data.getStatus())
                            && !TextUtils.isEmpty(data.getServiceStatus())
                            && (data.getServiceStatus().equals(DoctorStatus.OK.getCode())
                            || data.getServiceStatus().equals(DoctorStatus.NearOut.getCode())
                            || data.getServiceStatus().equals(DoctorStatus.Out.getCode()))) {
                        Intent intent = new Intent(context, MyDoctorActivity.class);
                        // The bean goes into the intent as an extra, so its type must be
                        // Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra("key_MyDoctorActivity_data", filteredDoctors.get(position));
                        context.startActivity(intent);
                        dismiss();
                    } else {
                        // 打开医生详情网页
                        Intent intent = new Intent(context, UrlWebActivity.class);
                        intent.setAction("doctorOpen");
                        intent.putExtra("param_url", "https://demo.example/");
                        intent.putExtra("param_mode", 2);
                        intent.putExtra("clickTime", System.currentTimeMillis());
                        ApiEndpoint endpoint = ApiEndpoint.DOCTORDETAIL;
                        // Builds a JavaScript object literal for the web page, with every value
                        // passed through jsString so it stays inside its quotes. Example: drNo
                        // ab"1 becomes "ab\"1". A null field becomes the quoted text "null",
                        // because String.valueOf(null) returns that text.
                        String jsBody = "{name: " + jsString(endpoint.getUrl()) + ","
                                + "query: {drNo:" + jsString(data.getDrNo()) + ","
                                + "drPatId:" + jsString(data.getDrPatId()) + ","
                                + "dis:" + jsString(data.getDisName()) + ","
                                + "serviceStatus:" + jsString(data.getServiceStatus()) + ","
                                + "status:" + jsString(data.getStatus()) +
                                "}}";
                        intent.putExtra("jsBody", jsBody);
                        DebugLog.log("jsBody", jsBody);
                        context.startActivity(intent);
                        dismiss();
                    }
                }
            }
        });

    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
     * characters. U+2028 and U+2029 are legal in JSON strings but end lines inside older
     * JavaScript string literals, so they are escaped as well.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Replaces the source list for later searches; results already shown stay until the next
     * search.
     */
    public void setDoctors(List<DoctorListItemBean> list) {
        this.doctors = list;
    }

    public static class Builder {

        private Context context;
        private Builder self;
        private SearchDoctorListDialog dialog;
        private List<DoctorListItemBean> doctors;

        public Builder(Context context) {
            this.context = context;
            this.self = this;
        }

        /**
         * The list from withDoctors is passed straight to initViews. If withDoctors was never
         * called, the source list is null.
         */
        public SearchDoctorListDialog create() {
            dialog = new SearchDoctorListDialog(context);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_searchdoctor, null);
            dialog.setContentView(v);
            dialog.initViews(v, doctors);
            return dialog;
        }

        public Builder withDoctors(List<DoctorListItemBean> list) {
            this.doctors = list;
            return self;
        }

    }

}

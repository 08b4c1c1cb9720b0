/*
 * Shows a paged list of temporary advice for the doctor's relaId from a single status-filtered
 * endpoint, starting with status "1". Menu items switch the filter between "1", "2" and null
 * (all). Refresh, load-more and menu picks reuse the current filter with the shared pageNumber
 * field: refresh and menu reset it to 1 and load-more increments it. Rows go into
 * TempAdviceListAdapter, and the DataObserver wrapper is what the RecyclerView shows and what gets
 * notified. The preview button fetches patient and disease data and opens AdviceTempViewActivity.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.advice.AdviceListBean;
import app.com.kk_doctor.bean.advice.AdviceListData;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.user.PatAndDis;
import app.com.kk_doctor.bean.user.PatDisBean;
import app.com.kk_doctor.bean.user.User;
import app.adapter.TempAdviceListAdapter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import recycler.DataObserver;
import recycler.LoadMoreHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceTempListActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private RecyclerView adviceRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Button previewButton;

    private TempAdviceListAdapter adapter;
    private LoadMoreHelper loadMoreHelper;

    /**
     * The status sent with every list request; null means all advice, and loadDefaultList sets it
     * back to "1".
     */
    private String statusFilter = "1";
    private User user;
    private Doctor doctor;
    /**
     * Page size sent to the server and used as the full-page test: a first page of 10 or more rows
     * turns load-more on.
     */
    private final int pageSize = 10;
    private int pageNumber = 1;
    /**
     * Only the adapter's starting flag; each response overrides it through setExpired.
     */
    private boolean isExpired;

    private DataObserver wrapperAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
        initListeners();

        // Runs after initViews and initListeners because the response handler uses the adapter,
        // the subtitle, the refresh layout and loadMoreHelper.
        loadDefaultList();
    }

    private void loadDefaultList() {
        statusFilter = "1";

        loadAdviceList(doctor.getRelaId(), 1, statusFilter);
    }

    /**
     * Posts patientId and drId and forwards the patient's name, age, gender, diseases and relaId
     * to AdviceTempViewActivity on success.
     */
    private void loadPatientInfo() {
        JSONObject object = new JSONObject();

        try {
            object.put("patientId", user.getId());
            object.put("drId", doctor.getId());

            HttpUtil.getInstance().postJson("https://app.medhost.example/ptapi/patient/findPatientAndDisease",
                    object.toString(), new BaseHttpCallback() {
                        @Override
                        public void onSuccessOnUi(String result) {
                            Gson gson = new GsonBuilder()
                                    .disableHtmlEscaping()
                                    .serializeNulls()
                                    .create();

                            PatDisBean patDisBean = gson.fromJson(result, PatDisBean.class);

                            PatAndDis patAndDis = patDisBean.getData();

                            Intent intent = new Intent(AdviceTempListActivity.this, AdviceTempViewActivity.class);
                            intent.putExtra("patName", patAndDis.getPatName());
                            // Concatenating with "" makes the age and gender string extras, e.g. a
                            // gender value of 1 becomes "1".
                            intent.putExtra("patAge", patAndDis.getPatAge() + "");
                            intent.putExtra("patGender", patAndDis.getPatGender() + "");
                            // Only the first disease name is passed, and only when the list is
                            // non-empty and its first entry is non-null.
                            if (patAndDis.getDiseaseVoList().size() > 0 && patAndDis.getDiseaseVoList().get(0) != null) {
                                intent.putExtra("disease", patAndDis.getDiseaseVoList().get(0).getDisName());
                            }
                            if (patAndDis.getPatOtherDisFromDr().size() > 0) {
                                intent.putExtra("otherDis", joinDiseaseNames(patAndDis.getPatOtherDisFromDr()));
                            }

                            intent.putExtra("relaId", doctor.getRelaId());
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String code, String message) {

                        }

                        @Override
                        public void onSuccess(String data) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks read the pageNumber parameter, not the field, so each response is judged by
     * the page it requested.
     */
    private void loadAdviceList(String relaId, int pageNumber, final String status) {

        final JSONObject object = new JSONObject();

        try {
            object.put("relaId", relaId);
            object.put("pageNumber", pageNumber);
            object.put("pageSize", pageSize);
            // A null status makes JSONObject.put drop the key, so the "all" request has no status
            // field.
            object.put("status", status);

            HttpUtil.getInstance().postJson("https://app.medhost.example/adcapi/advice/v1/patAppQueryAdviceTemp",
                    object.toString(), new BaseHttpCallback() {
                        @Override
                        public void onSuccessOnUi(String result) {
                            super.onSuccessOnUi(result);

                            AdviceListBean bean = gson.fromJson(result, AdviceListBean.class);
                            AdviceListData data = bean.getData();

                            if (data != null) {
                                // A null status marks rows as expired and shows the "all" total;
                                // "1" and "2" get their own labels, and any other status leaves
                                // the subtitle unchanged.
                                if (status == null) {
                                    adapter.setExpired(true);
                                    subtitleView.setText("全部共" + data.getTotal() + "条");
                                } else {
                                    adapter.setExpired(false);
                                    switch (status) {
                                        case "1":
                                            subtitleView.setText("未签收共" + data.getTotal() + "条");
                                            break;
                                        case "2":
                                            subtitleView.setText("已签收共" + data.getTotal() + "条");
                                            break;
                                        default:
                                            break;
                                    }

                                }

                                // Page 1 replaces the rows and sets hasMore from the page size,
                                // e.g. 10 rows on, 4 rows off. Later pages only end the loading
                                // state.
                                if (pageNumber == 1) {
                                    adapter.clear();

                                    if (data.getList() != null && data.getList().size() >= pageSize) {
                                        loadMoreHelper.setHasMore(true);
                                    } else {
                                        loadMoreHelper.setHasMore(false);
                                    }
                                } else {
                                    loadMoreHelper.loadComplete();
                                }
                                adapter.addAll(data.getList());
                                wrapperAdapter.notifyDataSetChanged();
                                // The refresh indicator is cleared in this branch, after the rows
                                // are applied and the wrapper notified.
                                refreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(String code, String message) {

                        }

                        @Override
                        public void onSuccess(String data) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins names with "、" only between entries: two names A and B give "A、B", and an empty list
     * gives "".
     */
    private String joinDiseaseNames(List<PatAndDis.DiseaseVoListBean> diseases) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < diseases.size(); i++) {
            if (i > 0) {
                sb.append("、" + diseases.get(i).getDisName());
            } else {
                sb.append(diseases.get(i).getDisName());
            }
        }

        return sb.toString();
    }

    @Override
    protected void initData() {
        // Every load reads doctor's relaId and preview reads user's id, so both extras are read
        // here before the first request.
        user = getIntent().getParcelableExtra("user");
        doctor = getIntent().getParcelableExtra("doctor");
        isExpired = getIntent().getBooleanExtra("isExpired", false);

        adapter = new TempAdviceListAdapter(this, new ArrayList<>(), isExpired);
        wrapperAdapter = new DataObserver(adapter);
        adapter.setListener(wrapperAdapter);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.advice_list_toolbar);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        refreshLayout = findViewById(R.id.sr_advice);
        adviceRecyclerView = findViewById(R.id.rv_advice_list);
        previewButton = findViewById(R.id.btn_preview);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        adviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adviceRecyclerView.setAdapter(wrapperAdapter);

        // Created after the wrapper is set on the RecyclerView and bound to that same wrapper; it
        // starts with no more pages.
        loadMoreHelper = new LoadMoreHelper(adviceRecyclerView, wrapperAdapter);
        loadMoreHelper.setHasMore(false);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1 with whatever filter is active, including null for all.
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPatientInfo();
            }
        });

        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is advanced before the request, so it always names the page last asked
                // for.
                pageNumber++;
                loadAdviceList(doctor.getRelaId(), pageNumber, statusFilter);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.advice_temp_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each item sets the filter, resets the page and reloads page 1; other ids fall to the
        // empty default and are still passed to super.
        switch (id) {
            case R.id.advice_receive:
                statusFilter = "1";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_received:
                statusFilter = "2";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_all:
                statusFilter = null;
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

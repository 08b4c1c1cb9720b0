/*
 * Shows a paged list of advice records for the doctor's relaId, in one of two modes. The default
 * mode ("-1") asks an endpoint for unprocessed advice; menu items switch to a status query ("0" to
 * "3") or to all advice (null), both served by loadAdviceList. Refresh, load-more and menu picks
 * all dispatch on statusFilter. They share the pageNumber field: a refresh or menu pick resets it
 * to 1, load-more advances it, and a failed later page steps it back. Rows go into the adapter;
 * the RecyclerView shows the DataObserver wrapper, which is notified after each change. The
 * preview button fetches patient and disease data and opens AdviceViewActivity with it.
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
import app.adapter.AdviceListAdapter;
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

public class AdviceListActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private RecyclerView adviceRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Button previewButton;

    /**
     * Holds the rows; it is never set on the RecyclerView directly, only through wrapperAdapter.
     */
    private AdviceListAdapter adapter;
    private LoadMoreHelper loadMoreHelper;

    // "-1" shows the unprocessed list, null shows all advices
    private String statusFilter = "-1";
    private User user;
    private Doctor doctor;
    /**
     * Sent as pageSize in every request and used as the full-page test: a first page with 10 or
     * more rows turns load-more on, and fewer turns it off.
     */
    private final int pageSize = 10;
    /**
     * The page last asked for; the requests take it as a parameter, and only the listeners and
     * endpoint handlers change this field.
     */
    private int pageNumber = 1;
    /**
     * Only the adapter's starting flag; each status or "all" response then sets it again through
     * setExpired.
     */
    private boolean isExpired;

    /**
     * Wraps adapter, is set on the RecyclerView and drives LoadMoreHelper, so every data change is
     * announced through it.
     */
    private DataObserver wrapperAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
        initListeners();

        loadInitialData();
    }

    private void loadInitialData() {

        // Starts in the default "-1" mode at page 1, which matches the initial statusFilter and
        // pageNumber values.
        loadUnprocessedList(doctor.getRelaId(),1);
    }

    /**
     * Posts patientId and drId; on success it copies the patient's name, age, gender and diseases
     * plus relaId into extras for AdviceViewActivity.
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
                            // A local Gson built here for this parse, not the inherited gson field
                            // the list loaders use.
                            Gson gson = new GsonBuilder()
                                    .disableHtmlEscaping()
                                    .serializeNulls()
                                    .create();

                            PatDisBean patDisBean = gson.fromJson(result, PatDisBean.class);

                            PatAndDis patAndDis = patDisBean.getData();

                            Intent intent = new Intent(AdviceListActivity.this, AdviceViewActivity.class);
                            intent.putExtra("patName", patAndDis.getPatName());
                            // Appending "" turns the age and gender values into strings, e.g. an
                            // age of 35 becomes "35".
                            intent.putExtra("patAge", patAndDis.getPatAge() + "");
                            intent.putExtra("patGender", patAndDis.getPatGender() + "");
                            // Only the first disease is passed, and only when the list is
                            // non-empty and its first entry is non-null; otherwise the "disease"
                            // extra is left out.
                            if (patAndDis.getDiseaseVoList().size() > 0 && patAndDis.getDiseaseVoList().get(0) != null) {
                                intent.putExtra("disease", patAndDis.getDiseaseVoList().get(0).getDisName());
                            }
                            // Other diseases are joined into one string; with an empty list the
                            // "otherDis" extra is omitted.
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
     * The pageNumber parameter shadows the field, so the callbacks see the page this request asked
     * for even if the field changes before the response arrives.
     */
    private void loadAdviceList(String relaId, final int pageNumber, final String status) {

        final JSONObject object = new JSONObject();

        try {
            object.put("relaId", relaId);
            object.put("pageNumber", pageNumber);
            object.put("pageSize", pageSize);
            // With status null, Android's JSONObject.put removes the key, so the "all" request
            // carries no status field at all.
            object.put("status", status);

            HttpUtil.getInstance().postJson("https://app.medhost.example/adcapi/advice/v1/patAppQuerfyAdviceLong",
                    object.toString(), new BaseHttpCallback() {
                        @Override
                        public void onErrorOnUi(String code, String message) {
                            super.onErrorOnUi(code, message);

                            // A failure does not touch the rows; endFailedLoad ends the indicators
                            // and rewinds the page counter if needed.
                            endFailedLoad(pageNumber);
                        }

                        @Override
                        public void onSuccessOnUi(String result) {
                            super.onSuccessOnUi(result);

                            AdviceListBean bean = gson.fromJson(result, AdviceListBean.class);
                            AdviceListData data = bean.getData();

                            if (data != null) {
                                // A null status marks the rows as expired and shows the "all"
                                // total; otherwise rows are not expired and the subtitle gets the
                                // label for that status. An unknown status leaves the subtitle as
                                // it was.
                                if (status == null) {
                                    adapter.setExpired(true);
                                    subtitleView.setText("全部共" + data.getTotal() + "条");
                                } else {
                                    adapter.setExpired(false);

                                    switch (status) {
                                        case "0":
                                            subtitleView.setText("未签停共" + data.getTotal() + "条");
                                            break;
                                        case "1":
                                            subtitleView.setText("未签收共" + data.getTotal() + "条");
                                            break;
                                        case "2":
                                            subtitleView.setText("执行中共" + data.getTotal() + "条");
                                            break;
                                        case "3":
                                            subtitleView.setText("已签停共" + data.getTotal() + "条");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // A first page replaces the rows and decides whether more exist:
                                // 10 rows turns load-more on, and 7 or a null list turns it off. A
                                // later page only ends the loading state, and hasMore is not
                                // re-checked here.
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
                                // The rows are added to the inner adapter, but the notify goes to
                                // the wrapper because that is what the RecyclerView is bound to.
                                adapter.addAll(data.getList());
                                wrapperAdapter.notifyDataSetChanged();
                            } else {
                                loadMoreHelper.loadComplete();
                            }
                            // Ends a swipe refresh once a response has been applied.
                            refreshLayout.setRefreshing(false);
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
     * Same paging logic as loadAdviceList, but it sends no status field and always shows the
     * unprocessed total. It never calls setExpired, so the adapter keeps the expired flag it last
     * had.
     */
    private void loadUnprocessedList(String relaId, final int pageNumber) {
        JSONObject object = new JSONObject();

        try {
            object.put("relaId", relaId);
            object.put("pageNumber", pageNumber);
            object.put("pageSize", pageSize);

            HttpUtil.getInstance().postJson("https://app.medhost.example/adcapi/advice/v2/patFindAdviceLongNoDetailMsg",
                    object.toString(), new BaseHttpCallback() {
                        @Override
                        public void onSuccessOnUi(String result) {
                            super.onSuccessOnUi(result);

                            AdviceListBean bean = gson.fromJson(result, AdviceListBean.class);

                            AdviceListData data = bean.getData();

                            if (data != null) {
                                subtitleView.setText("未处理共" + data.getTotal() + "条");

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
                            } else {
                                loadMoreHelper.loadComplete();
                            }
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onErrorOnUi(String code, String message) {
                            super.onErrorOnUi(code, message);

                            endFailedLoad(pageNumber);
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
     * Ends the load-more indicator and a swipe refresh; the list keeps its current rows, and a
     * failed next page is asked for again on the next scroll.
     */
    private void endFailedLoad(int failedPage) {
        // Only pages after the first are rewound. For example, load-more raises pageNumber from 2
        // to 3; if page 3 fails, it goes back to 2 so the next scroll asks for 3 again. A failed
        // page 1 leaves it at 1.
        if (failedPage > 1) {
            pageNumber--;
        }
        loadMoreHelper.loadComplete();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Joins names with "、" between them and none at the ends: A, B, C gives "A、B、C"; one name
     * gives just that name, and an empty list gives "".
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
        // All three extras are read before any view exists; doctor is dereferenced later by every
        // load, so this screen expects it to be present.
        user = getIntent().getParcelableExtra("user");
        doctor = getIntent().getParcelableExtra("doctor");
        isExpired = getIntent().getBooleanExtra("isExpired", false);

        // The adapter starts empty; rows arrive only through the load callbacks.
        adapter = new AdviceListAdapter(this, new ArrayList<>(), isExpired);
        wrapperAdapter = new DataObserver(adapter);
        adapter.setListener(wrapperAdapter);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.advice_list_toolbar);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        adviceRecyclerView = findViewById(R.id.rv_advice_list);
        refreshLayout = findViewById(R.id.sr_advice);
        previewButton = findViewById(R.id.btn_preview);

        setSupportActionBar(toolbar);
        // The built-in title is hidden; titleView and subtitleView inside the toolbar carry the
        // text, and the subtitle is rewritten with each response.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        adviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adviceRecyclerView.setAdapter(wrapperAdapter);
        // Must be created after setAdapter, using the same wrapper; initListeners later attaches
        // the load-more listener to it.
        loadMoreHelper = new LoadMoreHelper(adviceRecyclerView, wrapperAdapter);
        // Load-more stays off until a first page comes back full.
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
                // Resets to page 1 and reloads in the current mode; null is tested first so equals
                // is never called on a null filter, and both null and status filters go to
                // loadAdviceList.
                pageNumber = 1;

                if (statusFilter == null) {
                    loadAdviceList(doctor.getRelaId(), 1, statusFilter);
                } else if (statusFilter.equals("-1")) {
                    loadUnprocessedList(doctor.getRelaId(), 1);
                } else {
                    loadAdviceList(doctor.getRelaId(), 1, statusFilter);
                }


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
                // Advanced before the request, so the field names the page just asked for; a
                // failed page steps it back.
                pageNumber++;

                // Uses the same mode dispatch as refresh, but with the page number just advanced.
                if (statusFilter == null) {
                    loadAdviceList(doctor.getRelaId(), pageNumber, statusFilter);
                } else if (statusFilter.equals("-1")) {
                    loadUnprocessedList(doctor.getRelaId(), pageNumber);
                } else {
                    loadAdviceList(doctor.getRelaId(), pageNumber, statusFilter);
                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.advice_long_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each item sets the filter, resets the page and loads page 1 of the status query. An id
        // that matches no case changes nothing, and every id is still passed to super.
        switch (id) {
            case R.id.advice_running:
                statusFilter = "2";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_receive:
                statusFilter = "1";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_stopped:
                statusFilter = "3";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_stop:
                statusFilter = "0";
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
            case R.id.advice_all:
                statusFilter = null;
                pageNumber = 1;
                loadAdviceList(doctor.getRelaId(), 1, statusFilter);

                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

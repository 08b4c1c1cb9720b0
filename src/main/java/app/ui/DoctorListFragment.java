/*
 * Shows a list of doctor items fetched from a server, with pull-to-refresh and paging. onCreate
 * sets up the paging state and reads the users from the arguments, onViewCreated builds the views
 * and listeners, and onResume calls refresh. refresh clears the list and requests page 1.
 * requestDoctors posts the page object as JSON, and its UI callback appends the returned rows,
 * updates the paging and load-more state, recounts unread doctors for the listener, and shows or
 * hides the empty view. The same doctors list is given to the adapter and indexed by the
 * item-click handler, so positions line up.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.MyDoctorActivity;
import app.com.kk_doctor.activity.SearchDoctorActivity;
import app.com.kk_doctor.activity.UrlWebActivity;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;
import app.com.kk_doctor.bean.doctor.DoctorStatus;
import app.com.kk_doctor.bean.net.DoctorListBaseResponseBean;
import app.com.kk_doctor.bean.net.PageBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.User;

import com.google.gson.Gson;

import dialog.SearchDoctorListDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.DoctorListAdapter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.ApiEndpoint;
import app.util.DebugLog;

import recycler.DataObserver;
import recycler.LoadMoreHelper;

public class DoctorListFragment extends Fragment implements View.OnClickListener {

    /**
     * getInstance keeps one static fragment. onCreate reads values from its arguments, so the
     * caller must set them before the fragment is created.
     */
    private static DoctorListFragment instance;
    private PopupMenu popupMenu;
    private Context context;
    private DataObserver wrapperAdapter;
    private LoadMoreHelper loadMoreHelper;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<DoctorListItemBean> doctors;
    private DoctorListAdapter adapter;
    private User user;
    private Gson gson;
    private PageBean page;
    private CurrentUser currentUser;
    private RelativeLayout emptyView;
    private Button addButton;
    private SearchDoctorListDialog searchDialog;
    private Toolbar toolbar;
    /**
     * This listener is optional; notifyUnreadCount skips the callback while it is null.
     */
    private DoctorCountListener countListener;

    /**
     * Counts doctors, not messages: a doctor counts once when noReadMessage is non-empty and not
     * "0". Example: the values "3", "0", "" and "12" give a count of 2.
     */
    private void notifyUnreadCount() {
        int countUnread = 0;
        for (DoctorListItemBean bean : doctors) {
            if (!TextUtils.isEmpty(bean.getNoReadMessage()) && !"0".equals(bean.getNoReadMessage())) {
                countUnread++;
            }
        }
        if (countListener != null) {
            countListener.onUnreadCountChanged(countUnread);
        }
    }

    /**
     * Every call after the first returns the same instance.
     */
    public static DoctorListFragment getInstance(){
        if(instance == null){
            instance = new DoctorListFragment();
        }
        return instance;
    }

    private void setupListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (popupMenu != null) popupMenu.show();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.menu_doctorlist_notice:
                        // The web activity receives a JSON-like jsBody string whose name field
                        // holds the notification-list route from ApiEndpoint.
                        intent = new Intent(getActivity(), UrlWebActivity.class);
                        intent.setAction("doctorOpen");
                        intent.putExtra("param_url","https://patient.example/");
                        intent.putExtra("param_mode", 2);
                        intent.putExtra("clickTime", System.currentTimeMillis());
                        intent.putExtra("jsBody", "{name: '"+ApiEndpoint.SYSTEMNOTIFICATIONLIST.getUrl()+"'}");
                        startActivity(intent);
                        break;
                    case R.id.menu_doctorlist_add:
                        intent = new Intent(getActivity(), SearchDoctorActivity.class);
                        intent.putExtra("key_CurrentUser",currentUser);
                        startActivity(intent);
                        break;
                    case R.id.menu_doctorlist_search:
                        // The dialog is built once with the current list. Later responses pass the
                        // list to it again through setDoctors in requestDoctors.
                        if(searchDialog== null){
                            searchDialog = new SearchDoctorListDialog.Builder(getActivity())
                                    .withDoctors(doctors)
                                    .create();
                        }
                        searchDialog.show();
                        break;
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Load-more calls loadNextPage, which sends a request only while the last response
        // reported more pages.
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent;
                // The position indexes doctors directly, so the list's order must match the rows
                // the adapter shows.
                DoctorListItemBean bean = doctors.get(position);
                if(bean!=null && !TextUtils.isEmpty(bean.getStatus())) {
                    // The native doctor screen opens only when status is "1" and serviceStatus
                    // equals the OK, NearOut or Out code. Any other non-empty status, including an
                    // empty serviceStatus, opens the web detail page instead. A null bean or an
                    // empty status does nothing.
                    if ("1".equals(bean.getStatus()) && !TextUtils.isEmpty(bean.getServiceStatus()) && (bean.getServiceStatus().equals(DoctorStatus.OK.getCode()) || bean.getServiceStatus().equals(DoctorStatus.NearOut.getCode()) || bean.getServiceStatus().equals(DoctorStatus.Out.getCode()))) {
                        intent = new Intent(getActivity(), MyDoctorActivity.class);
                        intent.putExtra("key_MyDoctorActivity_data", doctors.get(position));
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), UrlWebActivity.class);
                        intent.setAction("doctorOpen");
                        intent.putExtra("param_url","https://patient.example/");
                        intent.putExtra("param_mode", 2);
                        intent.putExtra("clickTime", System.currentTimeMillis());
                        // The query is built from the bean's drNo, drPatId, disease name,
                        // serviceStatus and status, with each value placed inside single quotes.
                        intent.putExtra("jsBody", "{name: '"+ApiEndpoint.DOCTORDETAIL.getUrl()+"',query: {drNo:'"+bean.getDrNo()+"',drPatId:'"+bean.getDrPatId()+"',dis:'"+bean.getDisName()+"',serviceStatus:'"+bean.getServiceStatus()+"',status:'"+bean.getStatus()+"'}}");
                        DebugLog.log("jsBody", "{name: '"+ApiEndpoint.DOCTORDETAIL.getUrl()+"',query: {drNo:'"+bean.getDrNo()+"',drPatId:'"+bean.getDrPatId()+"',dis:'"+bean.getDisName()+"',serviceStatus:'"+bean.getServiceStatus()+"',status:'"+bean.getStatus()+"'}}");
                        startActivity(intent);
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
                intent.putExtra("key_CurrentUser",currentUser);
                startActivity(intent);
            }
        });

    }


    /**
     * Order matters here. The adapter wraps the doctors list, the DataObserver wraps the adapter
     * and is set on the RecyclerView, and LoadMoreHelper needs both. setupListeners uses all of
     * these, so it must run after this method.
     */
    private void initViews(View view){
        toolbar = view.findViewById(R.id.doctorlist_toolbar);
        toolbar.inflateMenu(R.menu.doctorlist_menu);
        emptyView = view.findViewById(R.id.rl_empty);
        addButton = view.findViewById(R.id.btn_add);
        refreshLayout = view.findViewById(R.id.doctorlist_refresh);
        recyclerView = view.findViewById(R.id.rv_doctorlist);
        adapter = new DoctorListAdapter(getActivity(), doctors);
        wrapperAdapter = new DataObserver(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(wrapperAdapter);
        loadMoreHelper = new LoadMoreHelper(recyclerView, wrapperAdapter);
    }

    /**
     * The page number is kept as a string, so it is parsed, incremented and written back, for
     * example "4" to "5". A non-numeric pageN makes Integer.valueOf throw NumberFormatException.
     */
    private void loadNextPage(){

        if(page.isHasNextPage()){
            int n = Integer.valueOf(page.getPageN());
            n++;
            page.setPageN(n+"");
            requestDoctors();
        }
    }

    /**
     * When no context is passed in, the application context is used instead. It is needed later
     * for error toasts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (null != context) {
            this.context = context;
        } else {
            this.context = MyApplication.appContext;
        }
    }


    /**
     * Paging starts at page 1 with 100 rows per page. currentUser is read from the arguments here
     * and later passed on to SearchDoctorActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        doctors = new ArrayList<>();
        page = new PageBean();
        page.setPageN("1");
        page.setPageS("100");
        user = getArguments().getParcelable("user");
        currentUser = getArguments().getParcelable("bundle_CurrentUser");
    }

    /**
     * The list reloads each time the fragment resumes. On first display this happens after
     * onViewCreated, so the views already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctorlist, container, false);
    }

    /**
     * Page size comes from how many rows were loaded before: up to 100 gives 100, 101 to 200 gives
     * that count, and more than 200 gives 200. Example: 150 loaded rows set pageS to "150", so
     * page 1 can bring them all back in one request.
     */
    public void refresh(){
        int loadedCount = doctors.size();//获取已加载的条数
        if(loadedCount == 0 || loadedCount <= 100){
            //每页显示100条数据
            page.setPageS("100");
        }else{
            if(loadedCount <= 200){
                //这一页需要加载到的数据条数
                page.setPageS(doctors.size()+"");
            }else{
                //每页显示200条数据
                page.setPageS("200");
            }
        }
        // Cleared before the request, so response rows replace the old list instead of being
        // appended to it. The rows go at once, so an error or an empty reply leaves none stale.
        doctors.clear();
        adapter.notifyDataSetChanged();
        //之后再次加载数据  加载下一页数据为1页（即刷新后数据数量不超过200条）
        page.setPageN("1");
        // Load-more stays off while page 1 is in flight, and the response's hasNextPage turns it
        // back on.
        loadMoreHelper.setHasMore(false);
        requestDoctors();
    }

    private void requestDoctors(){


        // The current page object is serialised with Gson as the request body. Only the UI-thread
        // callbacks do any work.
        HttpUtil.getInstance().postJson("https://patient.example/ptapi/patient/myDoctors", gson.toJson(page), new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onSuccessOnUi(String json) {
                super.onSuccessOnUi(json);


                        // The refresh spinner is stopped whether or not the reply holds any rows.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if(!TextUtils.isEmpty(json)){

                            DoctorListBaseResponseBean responseBean = gson.fromJson(json, DoctorListBaseResponseBean.class);
                            if(responseBean != null && responseBean.getData() != null){
                                // The server's pageNum replaces the local page number, so
                                // loadNextPage counts on from the page the server actually
                                // returned.
                                if(!TextUtils.isEmpty(responseBean.getData().getPageNum())){
                                    page.setPageN(responseBean.getData().getPageNum());
                                }
                                if(!TextUtils.isEmpty(responseBean.getData().getPageNum())){
                                    // The paging state changes only when pageNum is present. Only
                                    // the exact string "false" stops paging; any other value,
                                    // including null, keeps load-more enabled.
                                    if("false".equals(responseBean.getData().getHasNextPage())){
                                        page.setHasNextPage(false);
                                        loadMoreHelper.setHasMore(false);
                                    }else{
                                        page.setHasNextPage(true);
                                        loadMoreHelper.setHasMore(true);
                                    }
                                }
                                // Rows are appended, so paged results build up until the next
                                // refresh clears them. The unread count and the search dialog are
                                // updated only when rows arrive.
                                if(responseBean.getData().getList() != null && responseBean.getData().getList().size()>0){
                                    doctors.addAll(responseBean.getData().getList());
                                    adapter.notifyDataSetChanged();
                                    wrapperAdapter.notifyDataSetChanged();
                                    notifyUnreadCount();
                                    if(searchDialog != null){
                                        searchDialog.setDoctors(doctors);
                                    }
                                }
                            }
                            // The empty view is shown or hidden only when the reply body is
                            // non-empty.
                            if(doctors.size() == 0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                            }
                        }
            }

            @Override
            public void onError(String code, String message) {
            }

            @Override
            public void onErrorOnUi(String code, String message) {
                super.onErrorOnUi(code, message);
                System.out.println("myDoctors：code " + code + "  message："+ message);
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The listener receives a count after each page that returns rows, and the count covers every
     * row loaded so far.
     */
    public void setCountListener(DoctorCountListener listener) {
        this.countListener = listener;
    }

    public interface DoctorCountListener {
        void onUnreadCountChanged(int count);
    }
}

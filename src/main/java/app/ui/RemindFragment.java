/*
 * Shows the doctor's reminders as three RecyclerView pages in a ViewPager: unread, read and all.
 * Each page has its own list, RemindAdapter, DataObserver wrapper and LoadMoreHelper. refreshPage
 * replaces a page's first batch from the reminder service, queried by status "0", "1" or "" (all).
 * loadPage appends later pages, tracked by the pageAll/pageUnread/pageRead counters. Resume,
 * pull-to-refresh, a "doctorPush" broadcast and mark-all-read fire all three refreshes, and the
 * shared refreshCount stops the spinner once three responses are counted. Tapping an item routes
 * by typeNo to the host activity or a web page, and unread items are then marked read locally and
 * on the server.
 */
package app.ui;

import app.util.DebugLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.UrlWebActivity;
import app.com.kk_doctor.bean.RemindMessage;
import app.com.kk_doctor.bean.RemindMessageBean;
import app.com.kk_doctor.bean.doctor.DoctorStatus;
import app.com.kk_doctor.bean.user.User;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerPagerAdapter;
import app.adapter.RemindAdapter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import recycler.DataObserver;
import recycler.LoadMoreHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dialog.ButtonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒页
 */
public class RemindFragment extends Fragment {
    
    /**
     * Backing lists for the three pages, created in onCreate and handed to the adapters in
     * initViews; refreshPage also reads their sizes when re-enabling load-more.
     */
    private List<RemindMessage> remindAll;
    private List<RemindMessage> remindUnread;
    private List<RemindMessage> remindRead;
    
    /**
     * Registered for the "doctorPush" action in onCreate and unregistered in onDestroy.
     */
    private PushReceiver pushReceiver;

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager pager;
    
    private RemindAdapter allAdapter;
    private RemindAdapter unreadAdapter;
    private RemindAdapter readAdapter;
    
    /**
     * Wrappers around the adapters; they are what the RecyclerViews display, so data changes are
     * announced through them.
     */
    private DataObserver allWrapper;
    private DataObserver unreadWrapper;
    private DataObserver readWrapper;
    
    /**
     * One load-more helper per page, created in initViews. loadPage and refreshPage switch them on
     * or off, and loadPage's failure path tells them apart by identity.
     */
    private LoadMoreHelper allLoadMore;
    private LoadMoreHelper unreadLoadMore;
    private LoadMoreHelper readLoadMore;

    /**
     * Last page number requested per status. A load-more increments its counter before asking, so
     * the first load-more after a reset asks for page 2.
     */
    private int pageAll = 1;
    private int pageUnread = 1;
    private int pageRead = 1;

    /**
     * Host activity, set only if it implements RemindCallback and cleared again in onDetach.
     */
    private RemindCallback activityCallback;
    
    private Gson gson;

    /**
     * Counts refresh responses, successes and failures alike, across all three statuses, so the
     * spinner stops only after a full round of three.
     */
    private int refreshCount = 0;

    /**
     * Logged-in user read from the fragment arguments; its id goes into the renewal page
     * parameters.
     */
    private User user;

    public static RemindFragment newInstance() {
        return new RemindFragment();
    }
    
    /**
     * Implemented by the host activity to handle certain reminder types (onOpenRequested) and to
     * hear that a read request has succeeded (onReadCompleted).
     */
    public interface RemindCallback {
        void onOpenRequested();
        void onReadCompleted();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remind, container, false);
    }
    
    /**
     * Appends one page of reminders for a status to the given adapter and then releases the
     * load-more lock. The page numbers come from the load-more listeners, which start at 2 because
     * each counter is reset to 1 and incremented before the call. A failed page ends the load and
     * steps its counter back, so the next scroll asks for it again.
     */
    private void loadPage(String status, int page, final LoadMoreHelper loadMore, final RemindAdapter adapter) {
        JSONObject remindJson = new JSONObject();
        DebugLog.log("add remind", "" + page);
        try {
            // since_id and max_id are fixed at "0"; only pageNum and status vary, and every page
            // holds 10 reminders.
            remindJson.put("since_id", "0");
            remindJson.put("max_id", "0");
            remindJson.put("pageNum", page);
            remindJson.put("pageSize", 10);
            remindJson.put("status", status);
            
            HttpUtil.getInstance().postJson("https://service.example/msgapi/messenger/iosFindRemindMsg", remindJson.toString()
                    , new BaseHttpCallback() {
                @Override
                public void onSuccess(String content) {

                }
                
                @Override
                public void onSuccessOnUi(String content) {
                    super.onSuccessOnUi(content);
                    // Parses the whole response into a RemindMessageBean; its data list is
                    // appended unfiltered to the adapter this page belongs to.
                    RemindMessageBean remindMessageBean = gson.fromJson(content, RemindMessageBean.class);
                    List<RemindMessage> remindAppends = remindMessageBean.getData();
                    adapter.addAll(remindAppends);
                    loadMore.finishLoad();
                }
                
                @Override
                public void onError(String code, String msg) {

                }

                @Override
                public void onErrorOnUi(String code, String msg) {
                    // Picks the counter to step back by comparing the helper instance, so each
                    // helper must stay tied to its own status.
                    if (loadMore == allLoadMore) {
                        pageAll--;
                    } else if (loadMore == unreadLoadMore) {
                        pageUnread--;
                    } else {
                        pageRead--;
                    }
                    loadMore.finishLoad();
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        
    }
    
    /**
     * Reloads the first batch for one status, replacing the adapter's contents, and uses the batch
     * size to decide whether load-more stays available. Each call counts toward the shared
     * three-response round that ends the pull-to-refresh spinner.
     */
    private void refreshPage(String status, final LoadMoreHelper loadMore, final RemindAdapter adapter) {
        JSONObject remindJson = new JSONObject();
        try {
            remindJson.put("since_id", "0");
            remindJson.put("max_id", "0");
            // Refreshes ask for pageNum 0, while loadPage's later pages start from 2.
            remindJson.put("pageNum", 0);
            remindJson.put("pageSize", 10);
            remindJson.put("status", status);
            
            HttpUtil.getInstance().postJson("https://service.example/msgapi/messenger/iosFindRemindMsg", remindJson.toString()
                    , new BaseHttpCallback() {
                @Override
                public void onSuccess(String content) {

                }
                
                @Override
                public void onSuccessOnUi(String content) {
                    super.onSuccessOnUi(content);
                    RemindMessageBean remindMessageBean = gson.fromJson(content, RemindMessageBean.class);

                    List<RemindMessage> remindAppends = remindMessageBean.getData();
                    // Replaces the page's contents rather than appending, so earlier load-more
                    // pages are dropped.
                    adapter.replaceAll(remindAppends);
                    // Counts this response toward the round of three. For example, after a
                    // pull-to-refresh the third response to arrive lifts the count to 3, turns off
                    // the spinner and resets the count to 0.
                    refreshCount++;
                    if (refreshCount >= 3 && refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        refreshCount = 0;
                        // Runs only on the response that ends a round. Pages with more than 10
                        // items get load-more back; the check at the end of this handler then sets
                        // this status's own helper from its batch size.
                        if (remindAll.size() > 10) {
                            allLoadMore.setLoadMoreEnabled(true);
                        }
                        if (remindUnread.size() > 10) {
                            unreadLoadMore.setLoadMoreEnabled(true);
                        }
                        if (remindAppends.size() > 10) {
                            readLoadMore.setLoadMoreEnabled(true);
                        }
                    }

                    // A batch shorter than a page means there is nothing left to load. For
                    // example, 7 items switches load-more off and 10 keeps it on.
                    if (remindAppends.size() < 10) {
                        loadMore.setLoadMoreEnabled(false);
                    } else {
                        loadMore.setLoadMoreEnabled(true);
                    }
                    // All three wrappers are notified on every response, not just the one whose
                    // adapter changed.
                    allWrapper.notifyDataSetChanged();
                    unreadWrapper.notifyDataSetChanged();
                    readWrapper.notifyDataSetChanged();
                }

                @Override
                public void onError(String code, String msg) {

                }

                @Override
                public void onErrorOnUi(String code, String msg) {
                    // A failed refresh still counts toward the round, so one error cannot leave
                    // the spinner running; when the round ends, load-more is switched on for all
                    // three pages.
                    refreshCount++;
                    if (refreshCount >= 3 && refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        refreshCount = 0;
                        allLoadMore.setLoadMoreEnabled(true);
                        unreadLoadMore.setLoadMoreEnabled(true);
                        readLoadMore.setLoadMoreEnabled(true);
                    }
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Requests all three statuses at once; the responses arrive in any order and are matched to
     * their adapters through the captured parameters.
     */
    private void refreshAll() {
        refreshPage("", allLoadMore, allAdapter);
        refreshPage("0", unreadLoadMore, unreadAdapter);
        refreshPage("1", readLoadMore, readAdapter);
        // The lists go back to their first pages, so the next load-more asks for page 2 again.
        pageAll = 1;
        pageUnread = 1;
        pageRead = 1;
    }
    
    private void bindListeners() {
        allAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                handleItemClick(allAdapter, position);
            }
        });
        unreadAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                handleItemClick(unreadAdapter, position);
            }
        });
        readAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                handleItemClick(readAdapter, position);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same as refreshAll, but also switches load-more off for all three pages until
                // the round of refresh responses decides again, so a page cannot be appended while
                // its first page is being replaced.
                refreshPage("", allLoadMore, allAdapter);
                refreshPage("0", unreadLoadMore, unreadAdapter);
                refreshPage("1", readLoadMore, readAdapter);
                pageAll = 1;
                pageUnread = 1;
                pageRead = 1;
                allLoadMore.setLoadMoreEnabled(false);
                unreadLoadMore.setLoadMoreEnabled(false);
                readLoadMore.setLoadMoreEnabled(false);
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.remind_menu) {
                    showMarkAllDialog();
                }
                // Returning false leaves the menu click unconsumed for any other handlers.
                return false;
            }
        });
        allLoadMore.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The counter is advanced before the request; loadPage's error path undoes this on
                // failure.
                pageAll ++;
                loadPage("", pageAll, allLoadMore, allAdapter);
            }
        });
        unreadLoadMore.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageUnread ++;
                loadPage("0", pageUnread, unreadLoadMore, unreadAdapter);
            }
        });
        readLoadMore.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageRead ++;
                loadPage("1", pageRead, readLoadMore, readAdapter);
            }
        });
    }
    
    /**
     * Builds the three RecyclerViews in code. Each shows its adapter through a DataObserver, and
     * its LoadMoreHelper watches both the view and the wrapper. Must run before bindListeners and
     * before any refresh, since both use these objects.
     */
    private void initViews(View v) {
        toolbar = v.findViewById(R.id.remind_toolbar);
        refreshLayout = v.findViewById(R.id.remind_refresh);
        pager = v.findViewById(R.id.remind_pager);
        
        List<RecyclerView> recyclerPages = new ArrayList<>();
        RecyclerView allRecycler = new RecyclerView(getActivity());
        RecyclerView unreadRecycler = new RecyclerView(getActivity());
        RecyclerView readRecycler = new RecyclerView(getActivity());
        
        allAdapter = new RemindAdapter(getActivity(), remindAll);
        unreadAdapter = new RemindAdapter(getActivity(), remindUnread);
        readAdapter = new RemindAdapter(getActivity(), remindRead);
        
        // The wrapper, not the raw adapter, is set on each RecyclerView and given to its
        // LoadMoreHelper.
        allWrapper = new DataObserver(allAdapter);
        unreadWrapper = new DataObserver(unreadAdapter);
        readWrapper = new DataObserver(readAdapter);
        
        allRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        allRecycler.setAdapter(allWrapper);
        allLoadMore = new LoadMoreHelper(allRecycler, allWrapper);
        
        unreadRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        unreadRecycler.setAdapter(unreadWrapper);
        unreadLoadMore = new LoadMoreHelper(unreadRecycler, unreadWrapper);

        readRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        readRecycler.setAdapter(readWrapper);
        readLoadMore = new LoadMoreHelper(readRecycler, readWrapper);

        // This order sets the pager tabs: index 0 is unread, 1 is read, 2 is all.
        recyclerPages.add(unreadRecycler);
        recyclerPages.add(readRecycler);
        recyclerPages.add(allRecycler);
        
        RecyclerPagerAdapter pagerAdapter = new RecyclerPagerAdapter(recyclerPages);
        pager.setAdapter(pagerAdapter);
        
        // Adds the menu whose remind_menu item opens the mark-all dialog handled in bindListeners.
        toolbar.inflateMenu(R.menu.remind);
    }
    
    /**
     * Confirming the dialog (title "提示", asking whether to mark everything read) calls markRead
     * with an empty id, which the server call treats as mark-all.
     */
    private void showMarkAllDialog() {
        ButtonDialog dialog = new ButtonDialog.Builder(getActivity()).build();
        dialog.setTitleText("提示");
        dialog.setMessageText("是否全部标记为已读");
        dialog.setOnConfirmListener(new ButtonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                markRead("");
            }
        });
        dialog.show();
    }
    
    /**
     * Sends a read request for one reminder id, or for all when the id is empty. A single id is
     * first applied to the local lists so the item moves at once. Mark-all instead waits for the
     * server and then refreshes all three pages. onReadCompleted reaches the host only on success.
     */
    private void markRead(final String id) {
        // Only a real id can be matched locally; mark-all relies on the refresh after success
        // instead.
        if (!TextUtils.isEmpty(id)) {
            markLocalRead(id);
        }
        JSONObject remindJson = new JSONObject();
        try {
            remindJson.put("id", id);
            
            HttpUtil.getInstance().postJson("https://service.example/msgapi/messenger/readRemindMsg", remindJson.toString()
                    , new BaseHttpCallback() {
                @Override
                public void onSuccess(String content) {
                    // An empty id means mark-all. The three pages are reloaded and the page
                    // counters reset, the same as refreshAll.
                    if (TextUtils.isEmpty(id)) {
                        refreshPage("", allLoadMore, allAdapter);
                        refreshPage("0", unreadLoadMore, unreadAdapter);
                        refreshPage("1", readLoadMore, readAdapter);
                        pageAll = 1;
                        pageUnread = 1;
                        pageRead = 1;
                    }
                }
                
                @Override
                public void onSuccessOnUi(String content) {
                    // Lets the host react to the read, in both the single and the mark-all case.
                    if (activityCallback != null) {
                        activityCallback.onReadCompleted();
                    }
                }
                
                @Override
                public void onError(String code, String msg) {

                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Applies a read locally. In the all list the first matching reminder gets status 1. In the
     * unread list the first match moves to the top of the read page and is removed from unread.
     * Ids with no match change nothing.
     */
    private void markLocalRead(String id) {
        for (int i = 0; i < remindAll.size(); i++) {
            if (remindAll.get(i).getId().equals(id)) {
                remindAll.get(i).setStatus(1);
                break;
            }
        }
        for (int i = 0; i < remindUnread.size(); i++) {
            if (remindUnread.get(i).getId().equals(id)) {
                DebugLog.log("unread remove", id);
                // The same object is added to the read page before its removal from unread, so it
                // stays on the read page after being taken off unread.
                readAdapter.addFirst(remindUnread.get(i));
                readWrapper.notifyDataSetChanged();

                unreadAdapter.removeAt(i);
                unreadWrapper.notifyDataSetChanged();
                break;
            }
        }
    }
    
    /**
     * Maps the two doctor-advice type keys to their preview page names; any other key passes
     * through unchanged.
     */
    private String toPreviewKey(String key) {
        if (key.equals("LongDoctorAdvice")) {
            return "LongPreview";
        } else if (key.equals("TempDoctorAdvice")) {
            return "TempPreview";
        } else {
            return key;
        }
    }
    
    /**
     * Routes a tapped reminder by its typeNo string. Types 14, 15, 4, 5 and 12 go to the host
     * activity; 16, 1, 17 and 23 do nothing; 21 shows a toast; 20, 24 and any other type open
     * UrlWebActivity with a JS route body. A null typeNo skips routing. Afterwards an unread item
     * (status 0) is set to 1 and markRead is sent.
     */
    private void handleItemClick(RemindAdapter adapter, int position) {
        RemindMessage remindMessage = adapter.getItem(position);
        String typeNo = adapter.getItem(position).getTypeNo();
        DebugLog.log("typeNo", typeNo);
        if (typeNo != null) {
            // These types are handled by the host through onOpenRequested, not by a web page.
            if (typeNo.equals("14") || typeNo.equals("15") || typeNo.equals("4") || typeNo.equals("5") || typeNo.equals("12")) {
                requestHostAction();
            } else if (typeNo.equals("16") || typeNo.equals("1") || typeNo.equals("17") || typeNo.equals("23")) {
                // 这些类型不跳转
            } else if (typeNo.equals("21")) {
                Toast.makeText(getActivity(), "请等待医生付款", Toast.LENGTH_LONG).show();
            } else if (typeNo.equals("20")) {
                Intent jsIntent = new Intent(getActivity(), UrlWebActivity.class);
                String url = "https://service.example/";
                jsIntent.putExtra("param_url", url);
                jsIntent.putExtra("param_mode", 2);
                // The click time travels with every web intent built here, alongside the fixed url
                // and mode 2.
                jsIntent.putExtra("clickTime", System.currentTimeMillis());
                jsIntent.setAction("doctorOpen");
                // With the renew button shown, the route opens ServiceRenew with the doctor's id,
                // name, gender and hospital plus this user's id. Otherwise it opens MyOrder. The
                // values are pasted into the JS text without escaping.
                if (remindMessage.isShowRenewBtn()) {
                    jsIntent.putExtra("jsBody", "{name: 'ServiceRenew',query: {drId:'" + remindMessage.getDrId() + "',patId:'" + user.getId() + "',drPatId:'" + remindMessage.getDrPatId() + "',dname:'" + remindMessage.getDrName() + "',sex:'" + remindMessage.getDrGender() + "',hos:'" + remindMessage.getDrHospital() + "'}}");
                } else {
                    jsIntent.putExtra("jsBody", "{name: 'MyOrder'}");
                }

                startActivity(jsIntent);
            } else if (typeNo.equals("24")) {
                Intent jsIntent = new Intent(getActivity(), UrlWebActivity.class);
                jsIntent.setAction("doctorOpen");
                String url = "https://service.example/";
                jsIntent.putExtra("param_url", url);
                jsIntent.putExtra("param_mode", 2);
                jsIntent.putExtra("clickTime", System.currentTimeMillis());
                // The route name is the item's typeKey as is, with its business number as id.
                jsIntent.putExtra("jsBody", "{name: '" + adapter.getItem(position).getTypeKey() + "',query: {id:'" + adapter.getItem(position).getBusinessNo() + "'}}");
                startActivity(jsIntent);
            } else {
                Intent jsIntent = new Intent(getActivity(), UrlWebActivity.class);
                jsIntent.setAction("doctorOpen");
                String url = "https://service.example/";
                jsIntent.putExtra("param_url", url);
                jsIntent.putExtra("param_mode", 2);
                jsIntent.putExtra("clickTime", System.currentTimeMillis());
                // pay is the text "true" unless the item's service status, as a string, equals the
                // DoctorStatus.Out code. For example, a status equal to that code gives
                // pay:'false'.
                jsIntent.putExtra("jsBody", "{name: '" + toPreviewKey(adapter.getItem(position).getTypeKey()) + "',query: {did:'" + remindMessage.getDrId() + "',relaId:'" + remindMessage.getRelaId() + "',adviceId:'" + adapter.getItem(position).getAdviceId() + "',pay:'" + (!DoctorStatus.Out.getCode().equals("" + remindMessage.getServiceStatus())) + "'}}");
                startActivity(jsIntent);
            }
        }
        
        // Status is set to 1 before the request, so a second tap does not send another read even
        // if the first request fails.
        if (adapter.getItem(position).getStatus() == 0) {
            adapter.getItem(position).setStatus(1);
            markRead(adapter.getItem(position).getId());
        }
    }
    
    /**
     * Does nothing when no host implementing RemindCallback is attached.
     */
    public void requestHostAction() {
        if (activityCallback != null) {
            activityCallback.onOpenRequested();
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement RemindCallback is allowed; callbacks to it are then
        // skipped.
        if (context instanceof RemindCallback) {
            activityCallback = (RemindCallback) context;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the reminder responses. The lists are created here, before initViews hands them
        // to the adapters.
        gson = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create();
        remindAll = new ArrayList<>();
        remindUnread = new ArrayList<>();
        remindRead = new ArrayList<>();
        // Expects a "user" Parcelable in the fragment arguments.
        user = getArguments().getParcelable("user");
        pushReceiver = new PushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("doctorPush");
        // Registered against the activity, so refreshes from pushes run for the fragment's whole
        // created lifetime, not just while visible.
        getActivity().registerReceiver(pushReceiver, intentFilter);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindListeners();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the adapters and helpers that refreshAll uses already
        // exist; every return to the screen reloads all three pages.
        refreshAll();
    }
    
    @Override
    public void onDestroy() {
        if (pushReceiver != null) {
            // Matches the registration in onCreate on the same activity.
            getActivity().unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        if (activityCallback != null) {
            activityCallback = null;
        }
    }
    
    /**
     * Reacts only to "doctorPush" by reloading all three pages; other actions are ignored.
     */
    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "doctorPush":
                    refreshAll();
                    break;
            }
        }
    }
}

/*
 * Runs the main three-tab screen: a ViewPager of chat-list, remind and mine fragments bound to a
 * TabLayout whose tabs use custom icon views. onCreate runs initData, which reads the user data
 * from the launching intent. It then runs initViews (fragments, argument bundles, adapter, tabs
 * and any push extra), then initListeners, and then registers a receiver for in-app broadcast
 * actions. Each onResume reloads the unread remind count and the current user from the server. The
 * user result updates the shared User object and the fragments' arguments. Tab badges are set from
 * server counts and from the chat fragment's callback. Version messages can open an update dialog
 * that downloads the new package.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;
import app.util.DepthPageTransformer;
import app.util.StatusBarUtils;
import app.util.UpdateHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.NameLinkImage;
import app.com.kk_doctor.bean.badges.BadgeCount;
import app.com.kk_doctor.bean.net.VersionResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.bean.user.User;
import app.com.kk_doctor.bean.user.UserData;

import com.google.gson.JsonSyntaxException;

import dialog.UpdateVersionDialog;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.AppFlags;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MainPagerAdapter;

import app.ui.DoctorListFragment;
import app.ui.MineFragment;
import app.ui.RemindFragment;

public class HomeActivity extends BaseActivity implements RemindFragment.RemindCallback, DoctorListFragment.DoctorCountListener, MineFragment.MineListener {

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private DoctorListFragment chatFragment;
    private RemindFragment remindFragment;
    private MineFragment mineFragment;
    private UserData userData;
    private User user;
    /**
     * Starts as the intent's bundle_CurrentUser extra, is replaced by each successful
     * loadCurrentUser, and is passed into the chat and remind fragment arguments.
     */
    CurrentUser currentUser;
    private ActionReceiver actionReceiver;
    /**
     * The launching intent's push extra; initViews uses it to pick a starting tab or open another
     * screen.
     */
    private String pushAction;
    private UpdateVersionDialog updateDialog;
    /**
     * Kept so the download can start after the user returns from the install-permission screen
     * (request 10086).
     */
    private String apkUrl;

    /**
     * Rebuilds all three fragments with fresh arguments and refreshes the adapter. It then
     * re-creates the custom tab views, because setupWithViewPager repopulates the tabs from the
     * adapter. Finally it resets the status bar for the current page; positions 0 to 2 all use
     * light mode with the title colour.
     */
    private void refreshHome() {
        fragments.clear();
        createFragments();
        setFragmentArguments();
        pagerAdapter.refresh();
        setupTabs();

        int position = viewPager.getCurrentItem();
        switch (position) {
            case 0:
                StatusBarUtils.setLightMode(this, true);
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_title));
                break;
            case 1:
                StatusBarUtils.setLightMode(this, true);
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_title));
                break;
            case 2:
                StatusBarUtils.setLightMode(this, true);
                StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_title));
                break;
            default:
                break;
        }
    }

    /**
     * The badge is the second child of the FrameLayout that is the first child of the tab's custom
     * item_tab view, so setupTabs must have run first. Counts above 99 show as 99+. For example,
     * 150 gives "99+", 7 gives "7", and 0 or a negative count hides the badge.
     */
    private void setBadgeCount(int tabIndex, int count) {
        LinearLayout linearLayout = (LinearLayout) tabLayout.getTabAt(tabIndex).getCustomView();
        FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
        TextView badgeTextView = (TextView) frameLayout.getChildAt(1);
        if (count > 99) {
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText("99+");
        } else if (count > 0 && count <= 99) {
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(count + "");
        } else {
            badgeTextView.setVisibility(View.GONE);
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout linearLayout1 = (LinearLayout) tabLayout.getTabAt(i).getCustomView();
            FrameLayout frameLayout1 = (FrameLayout) linearLayout1.getChildAt(0);
            TextView badgeTextView1 = (TextView) frameLayout1.getChildAt(1);
        }
    }

    /**
     * The chat and remind fragments receive the same bundle, holding the user and the current user
     * if known; the mine fragment gets its own bundle with only the user.
     */
    private void setFragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);

        // A doctorImOpen or alarmOpen intent action is passed on once as the doctorImOpen argument
        // and then cleared from the intent, so a later rebuild from refreshHome or onNewIntent
        // does not pass it on again.
        if (getIntent().getAction() != null && getIntent().getAction().equals("doctorImOpen")) {
            bundle.putString("doctorImOpen", "doctorImOpen");
            getIntent().setAction(null);
        } else if (getIntent().getAction() != null && getIntent().getAction().equals("alarmOpen")) {
            bundle.putString("doctorImOpen", "alarmOpen");
            getIntent().setAction(null);
        }

        if (currentUser != null) {
            bundle.putParcelable("bundle_CurrentUser", currentUser);
        }
        chatFragment.setArguments(bundle);
        remindFragment.setArguments(bundle);

        Bundle mineBundle = new Bundle();
        mineBundle.putParcelable("user", user);
        mineFragment.setArguments(mineBundle);
    }

    /**
     * The order of the adds fixes the tab positions: 0 is chat, 1 is remind and 2 is mine.
     * setBadgeCount(1, ...) and setCurrentItem(1) elsewhere depend on this order.
     */
    private void createFragments() {
        chatFragment = DoctorListFragment.getInstance();
        // Registers this activity for the chat fragment's count callbacks.
        chatFragment.setCountListener(this);
        remindFragment = RemindFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        fragments.add(chatFragment);
        fragments.add(remindFragment);
        fragments.add(mineFragment);
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, so it only receives this
     * app's broadcasts. On older versions, senders must hold AppFlags.RECEIVER_PERMISSION.
     * onDestroy unregisters it.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("doctorSignOut");
        intentFilter.addAction("doctorOffline");
        intentFilter.addAction("doctorPush");
        intentFilter.addAction("doctorPushOpen");
        intentFilter.addAction("alarmOpen");
        intentFilter.addAction("doctorChatRefresh");
        intentFilter.addAction("doctorImOpen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, AppFlags.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Links the tabs to the pager, then gives each tab an inflated item_tab view. Its icon is
     * looked up in the NameLinkImage maps, keyed by the tab's text, which is the adapter's page
     * title. The selected tab gets the focus icon and indigo text; the others get the plain icon
     * and black text.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab, null);
            ImageView imageView = tabView.findViewById(R.id.tab_image);
            TextView textView = tabView.findViewById(R.id.tab_content);
            if (tab.isSelected()) {
                imageView.setImageResource(NameLinkImage.tabFocusIcons.get(tab.getText()));
                textView.setTextColor(getResources().getColor(R.color.indigo));
            } else {
                imageView.setImageResource(NameLinkImage.tabIcons.get(tab.getText()));
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            textView.setText(tab.getText());
            tab.setCustomView(tabView);
        }
    }

    /**
     * Reuses a single dialog instance and replaces its content and listener on each call. On
     * confirm, Android 8 and later need the install-unknown-apps permission; without it, the
     * settings screen opens with request 10086 and onActivityResult then starts the download from
     * apkUrl. An updateType of 1 marks a forced update: cancel only shows a long toast and leaves
     * the dialog open.
     */
    private void showUpdateDialog(final String url, String content, final int updateType) {
        apkUrl = url;
        if (updateDialog == null) {
            updateDialog = new UpdateVersionDialog(this);
        }
        updateDialog.setContent(content);
        updateDialog.setListener(new UpdateVersionDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean update) {
                if (update) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (getPackageManager().canRequestPackageInstalls()) {
                            UpdateHelper.downloadApk(HomeActivity.this, url);
                        } else {
                            // Ask the user to allow installing unknown apps; handled in onActivityResult
                            Uri packageUri = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                            startActivityForResult(intent, 10086);
                        }
                    } else {
                        UpdateHelper.downloadApk(HomeActivity.this, url);
                    }
                }
                // Dismisses the dialog after either confirm choice, including while the permission
                // screen is opening.
                updateDialog.dismiss();
            }

            @Override
            public void cancel() {
                if (updateType == 1) {
                    Toast.makeText(HomeActivity.this, "为了正常使用，请务必更新该版本！", Toast.LENGTH_LONG).show();
                } else {
                    updateDialog.dismiss();
                }
            }
        });
        updateDialog.show();
    }

    @Override
    public void onPatientInfo(String patientName, String photoUrl) {
        // Changes the shared User object in place; the fragments' argument bundles hold this same
        // user.
        user.setName(patientName);
        user.setUserPhoto(photoUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("home result", requestCode + "---" + resultCode + "---" + data);
        // Request 1000 rebuilds the home only when the result code is also 1000 and a doctor extra
        // came back. Request 10086 starts the download with the saved apkUrl whatever the result
        // code.
        switch (requestCode) {
            case 1000:
                if (resultCode == 1000 && data != null && data.getParcelableExtra("doctor") != null) {
                    refreshHome();
                }
                break;
            case 10086:
                UpdateHelper.downloadApk(HomeActivity.this, apkUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user to the launcher instead of finishing, so this activity stays alive in the
     * background.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
        initListeners();
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        // The null check and reset mean the receiver is unregistered at most once.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the new intent so initData reads its extras, then rebuilds the fragments, adapter and
     * tabs. initListeners is not re-run because its listeners stay attached to the same pager and
     * tab views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            initData();
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes to the front, so the badges and user details follow
        // changes made on other screens.
        loadUnreadCount();
        loadCurrentUser();
    }

    @Override
    protected void initData() {
        // The data extra must be present, because user is taken from it directly.
        userData = getIntent().getParcelableExtra("data");
        currentUser = getIntent().getParcelableExtra("bundle_CurrentUser");
        pushAction = getIntent().getStringExtra("push");
        user = userData.getUser();
        // A new empty list, so the following initViews fills it with exactly three fragments.
        fragments = new ArrayList<>();
    }

    @Override
    protected void initListeners() {
        // Swaps icon and text colour on selection changes. The icon is child 0 of the FrameLayout
        // at child 0 of the tab view, and the label is child 1 of the tab view; this is the same
        // layout that setBadgeCount reads.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) view;
                    ImageView imageView = (ImageView) ((FrameLayout) ll.getChildAt(0)).getChildAt(0);
                    TextView textView = (TextView) ll.getChildAt(1);
                    imageView.setImageResource(NameLinkImage.tabFocusIcons.get(tab.getText()));
                    textView.setTextColor(getResources().getColor(R.color.indigo));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) view;
                    ImageView imageView = (ImageView) ((FrameLayout) ll.getChildAt(0)).getChildAt(0);
                    TextView textView = (TextView) ll.getChildAt(1);
                    imageView.setImageResource(NameLinkImage.tabIcons.get(tab.getText()));
                    textView.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step with swipes.
                tabLayout.getTabAt(position).select();
                int statusBarColor;
                boolean isLightStatusBar;
                switch (position) {
                    case 0:
                        pagerAdapter.selectPage(0);
                        isLightStatusBar = true;
                        statusBarColor = getResources().getColor(R.color.color_title);
                        break;
                    case 1:
                        isLightStatusBar = true;
                        statusBarColor = getResources().getColor(R.color.color_title);
                        break;
                    case 2:
                        isLightStatusBar = true;
                        statusBarColor = getResources().getColor(R.color.color_title);
                        break;
                    // Any position beyond 2 would use an indigo status bar without light mode.
                    default:
                        isLightStatusBar = false;
                        statusBarColor = getResources().getColor(R.color.indigo);
                        break;
                }
                StatusBarUtils.setLightMode(HomeActivity.this, isLightStatusBar);
                StatusBarUtils.setStatusBarColor(HomeActivity.this, statusBarColor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.home_pager);
        tabLayout = findViewById(R.id.home_tab);

        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // A limit of 2 keeps all three pages alive from any position; for example, from page 0,
        // pages 1 and 2 both fall within two steps.
        viewPager.setOffscreenPageLimit(2);
        createFragments();
        setFragmentArguments();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();

        // For a push extra, RemindList opens tab 1, and skipChat opens a conversation using the
        // intent's drId and patientId. Any other value opens the web page, passing on the push
        // value and messageId.
        if (!TextUtils.isEmpty(pushAction)) {
            if (pushAction.equals("RemindList")) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            } else if (pushAction.equals("skipChat")) {
                DebugLog.log("skipChat", getIntent().getStringExtra("patientId") + "---" + getIntent().getStringExtra("drId"));
                Intent intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("key_ConversationActivity_doctorid", getIntent().getStringExtra("drId"));
                intent.putExtra("key_ConversationActivity_patientid", getIntent().getStringExtra("patientId"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UrlWebActivity.class);
                intent.putExtra("param_url", "https://app.medsite.example/");
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.setAction("doctorPush");
                intent.putExtra("push", pushAction);
                intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                startActivity(intent);
            }
        }
    }

    /**
     * Treats a non-empty message as a version response. If the reported version number is newer,
     * it shows the update dialog with the download location, the update notes and the forced flag
     * (1 means forced; see showUpdateDialog).
     */
    @Override
    protected void onMessage(String message) {
        super.onMessage(message);
        System.out.println(message);
        if (!TextUtils.isEmpty(message)) {
            VersionResponseBean response = gson.fromJson(message, VersionResponseBean.class);
            if (response != null && response.getData() != null) {
                if (UpdateHelper.isNewerVersion(this, response.getData().getVersionNum())) {
                    showUpdateDialog(response.getData().getVersionFiles(), response.getData().getUpdateremanks(), response.getData().getIsfupdate());
                }
            }
        }
    }

    /**
     * Only the UI-thread callbacks do work. On error, the home is rebuilt and the unread count
     * reloaded. On success, the photo, phone and name are copied into user, and currentUser is
     * written into the chat and remind fragments' arguments. If parsing fails, a toast is shown
     * and the previous currentUser is written instead.
     */
    private void loadCurrentUser() {
        HttpUtil.getInstance().get("https://app.medsite.example/auth/current_user", new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String error, String msg) {

            }

            @Override
            public void onErrorOnUi(String error, String msg) {
                super.onErrorOnUi(error, msg);
                refreshHome();
                loadUnreadCount();
            }

            @Override
            public void onSuccessOnUi(String json) {
                try {
                    CurrentUserBean currentUserBean = gson.fromJson(json, CurrentUserBean.class);
                    currentUser = currentUserBean.getData();
                    if (currentUser != null) {
                        user.setUserPhoto(currentUser.getPatPhoto());
                        user.setPhone(currentUser.getPatPhone());
                        user.setName(currentUser.getPatName());
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(HomeActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                }
                // getArguments returns the bundles set by setFragmentArguments on these fragment
                // instances.
                chatFragment.getArguments().putParcelable("bundle_CurrentUser", currentUser);
                remindFragment.getArguments().putParcelable("bundle_CurrentUser", currentUser);
            }
        });
    }

    /**
     * Posts an empty body and shows the returned count on the remind tab's badge (tab 1); for
     * example, a count of 120 shows "99+".
     */
    private void loadUnreadCount() {
        HttpUtil.getInstance().postJson("https://app.medsite.example/msgapi/messenger/findRemindNoReadMsgCount", "",
                new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String json) {

                    }

                    @Override
                    public void onError(String error, String msg) {

                    }

                    @Override
                    public void onSuccessOnUi(String json) {
                        int count = gson.fromJson(json, BadgeCount.class).getData();
                        setBadgeCount(1, count);
                    }
                });
    }

    @Override
    public void onOpenRequested() {
        // Switches to the chat tab at position 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onUnreadCountChanged(int totalNum) {
        // Unread totals reported by the chat fragment go to the chat tab's badge at position 0.
        setBadgeCount(0, totalNum);
    }

    @Override
    public void onReadCompleted() {
        // Fetches the remind count again so the tab 1 badge reflects the messages just read.
        loadUnreadCount();
    }

    /**
     * An inner receiver that acts on the activity's own fields and views; the filter in
     * registerActionReceiver limits it to the seven listed actions.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "doctorSignOut":
                    // Sign-out simply closes the home screen.
                    finish();
                    break;
                case "doctorOffline":
                    // Going offline sends the user to login with the reLogin action and closes the
                    // home screen.
                    Intent loginIntent = new Intent(HomeActivity.this, LoginNewActivity.class);
                    loginIntent.setAction("reLogin");
                    startActivity(loginIntent);
                    finish();
                    break;
                case "doctorPush":
                    loadUnreadCount();
                    if (chatFragment != null) {
                        chatFragment.refresh();
                    }
                    break;
                case "doctorImOpen":
                    // Opens a conversation for the current user, then refreshes the badges and the
                    // chat list.
                    Intent chatIntent = new Intent(HomeActivity.this, ConversationActivity.class);
                    chatIntent.putExtra("user", user);
                    startActivity(chatIntent);
                    loadUnreadCount();
                    if (chatFragment != null) {
                        chatFragment.refresh();
                    }
                    break;
                case "doctorPushOpen":
                    // RemindList selects tab 1, and any other non-empty value opens the web page
                    // with the push value and messageId. This matches initViews, except that
                    // skipChat has no separate case here.
                    String push = intent.getStringExtra("push");
                    if (!TextUtils.isEmpty(push)) {
                        if (push.equals("RemindList")) {
                            viewPager.setCurrentItem(1);
                        } else {
                            Intent webIntent = new Intent(HomeActivity.this, UrlWebActivity.class);
                            webIntent.putExtra("param_url", "https://app.medsite.example/");
                            webIntent.putExtra("param_mode", 2);
                            webIntent.putExtra("clickTime", System.currentTimeMillis());
                            webIntent.setAction("doctorPush");
                            webIntent.putExtra("push", push);
                            webIntent.putExtra("messageId", intent.getStringExtra("messageId"));
                            startActivity(webIntent);
                        }
                    }
                    break;
                case "doctorChatRefresh":
                    if (chatFragment != null) {
                        chatFragment.refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

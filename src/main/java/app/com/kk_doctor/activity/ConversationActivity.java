/*
 * Runs a chat screen between the signed-in user and one doctor. onCreate builds the
 * ChatMessageSender presenter, registers ChatReceiver, then runs initData, initViews and
 * initListeners in that order, because the views need the user and message list from initData and
 * the listeners need the views, recorder and dialog made in initViews. Loading, sending and
 * uploads go through the presenter, which reports back through onEvent and onUploadProgress, while
 * broadcasts update the same adapter items matched by message id. A launch or broadcast carrying
 * doctor and patient ids instead loads the user and doctor over HTTP and then reloads the first
 * page through onDoctorLoaded.
 */
package app.com.kk_doctor.activity;

import app.util.AudioRecorder;
import app.util.ConversationItemDecoration;
import app.util.EmojiManager;
import app.util.EmotionKeyboard;
import util.MessageStore;
import app.util.PreferenceHelper;
import app.util.ScreenUtils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ChatAdapter;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.ImageSelectBean;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.doctor.DoctorStatus;
import app.com.kk_doctor.bean.net.FindDoctorResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.bean.user.User;
import chat.ChatMessageSender;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.AppFlags;
import app.ui.EmotionFragment;

import com.elvonia.lqqq.smacklib.bean.MessageBean;

import dialog.NormalDialog;
import dialog.RecorderDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's ChatView, so the presenter can call onEvent and onUploadProgress on it.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener, ChatMessageSender.ChatView {
    private Toolbar toolbar;
    private TextView nameView;
    private RecyclerView messageList;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton sendAudioButton;
    private ImageButton sendEmojiButton;
    private ImageButton sendImageButton;
    private ImageButton sendButton;
    private TextView audioRecordView;
    private EditText messageInput;
    private FrameLayout bottomFrame;
    /**
     * Created empty in initData and passed both to the ChatAdapter constructor and to each
     * fetchHistory call.
     */
    private List<MessageBean> messages;
    private ChatAdapter messageAdapter;
    private User user;
    /**
     * Page number handed to loadChatPage and fetchHistory; reset to 0 whenever a doctor is loaded
     * through onDoctorLoaded.
     */
    private int pageIndex = 0;
    /**
     * Number of messages requested per page from the presenter.
     */
    private final int pageSize = 15;
    private AudioRecorder recorder;
    private EmotionFragment bottomFragment;
    private FragmentManager fragmentManager;
    private RecorderDialog voiceDialog;
    /**
     * Seconds recorded so far, fed by the recorder's progress callback; a stop below 2 discards
     * the clip, and it is zeroed after each clip.
     */
    private int elapsedSeconds;
    // Set when recording stopped at the time limit, so the following touch release is ignored
    private boolean recordLimitReached;
    private PreferenceHelper preferences;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChatMessageSender chatPresenter;
    private Doctor doctor;
    private ChatReceiver chatReceiver;
    /**
     * When true, the send button, the image button and the audio button show the renewal dialog
     * instead of acting; read from the launch intent or from the doctor's service status.
     */
    private boolean serviceExpired;
    /**
     * True from onStop until the next onResume; while true, doctorChatRefresh broadcasts are
     * skipped and onResume does one catch-up fetch instead.
     */
    private boolean paused;
    /**
     * Id that fetchMessageById resumes from; set by the presenter's lastMsgId event or by the
     * receiver's backward scan.
     */
    private String lastMsgId;
    /**
     * Static, so the one listener set through setExitListener serves every instance until
     * replaced.
     */
    private static ExitListener exitListener;
    /**
     * Ids from the launch intent or the latest notification broadcast; fetchDoctorInfo reads them
     * when its first response arrives.
     */
    private String patientId;
    private String doctorId;

    /**
     * Receives the current doctor's user name when this activity finishes.
     */
    public interface ExitListener {
        void onExit(String drUserName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatPresenter = new ChatMessageSender(this, this);
        registerReceivers();
        // Asks for dark status bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initData();
        initViews();
        initListeners();
    }



    /**
     * A "remove" message whose id is already listed only flips that item to type "remove" and
     * redraws; any other message, or a remove with no matching id, is appended and the list jumps
     * to the newest item.
     */
    private void addMessage(MessageBean messageBean) {
        int i;
        if (messageBean.getMsg_type().equals("remove")) {
            for (i = 0; i < messageAdapter.getItemCount(); i++) {
                if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                    messageAdapter.getItem(i).setMsg_type("remove");
                    messageAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        messageAdapter.addMessage(messageBean);
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    /**
     * Handles the presenter's cancel event: flags the first item with this id as "remove" and,
     * unlike the broadcast removals, also saves the change through MessageStore.update.
     */
    private void removeMessageById(String msgId) {
        for (int i = 0; i < messageAdapter.getItemCount(); i++) {
            if (messageAdapter.getItem(i).getMsg_id().equals(msgId)) {
                MessageBean messageBean = messageAdapter.getItem(i);
                messageBean.setMsg_type("remove");
                MessageStore.update(messageBean);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Listens for the chat actions ChatReceiver handles; onDestroy unregisters it.
     */
    private void registerReceivers() {
        chatReceiver = new ChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("doctorReceiver");
        intentFilter.addAction("doctorResponse");
        intentFilter.addAction("sendFail");
        intentFilter.addAction("doctorOffline");
        intentFilter.addAction("doctorChatRefresh");
        intentFilter.addAction("doctorChatRemove");
        intentFilter.addAction("KEY_NOTIFICATION_IM");
        // From Android 13 the receiver is registered as not exported, so only the app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below that, only senders holding the app's own signature permission get through.
            registerReceiver(chatReceiver, intentFilter, AppFlags.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Called from findDoctorById's onSuccessOnUi callback after user and doctor were rebuilt:
     * points the adapter at the new user, shows the doctor's name, and clears the list before
     * loading page 0, so messages from a previous doctor are not mixed with the new ones.
     */
    private void onDoctorLoaded() {
        if (messageAdapter != null) {
            messageAdapter.setUser(user);
        }
        if (nameView != null) {
            nameView.setText(doctor.getDrName());
        }
        // Only the expired case rebinds the audio button here.
        if (serviceExpired) {
            sendAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExpiredDialog();
                }
            });
        }
        messageAdapter.clear();
        pageIndex = 0;
        chatPresenter.loadChatPage(pageIndex, pageSize, user.getUsername(), doctor.getDrUserName());
    }

    /**
     * Plain notice asking the user to renew; it blocks nothing itself, callers skip their action
     * after showing it.
     */
    private void showExpiredDialog() {
        NormalDialog dialog = new NormalDialog.Builder(ConversationActivity.this)
                .build();
        dialog.setTitleText("温馨提示");
        dialog.setMessageText("您的服务已过期，请续费");
        dialog.show();
    }

    /**
     * Sets status 1 on the item matching the presenter's uploadFail event; markUploadSucceeded
     * below does the same with status 2 for uploadSuccess. An id not in the list changes nothing.
     */
    private void markUploadFailed(MessageBean messageBean) {
        for (int i = 0; i < messageAdapter.getItemCount(); i++) {
            if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                messageAdapter.getItem(i).setStatus(1);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void markUploadSucceeded(MessageBean messageBean) {
        for (int i = 0; i < messageAdapter.getItemCount(); i++) {
            if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                messageAdapter.getItem(i).setStatus(2);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Called by the presenter during an upload; finds the item by message id and stores the
     * progress for the adapter to draw. An id not in the list is ignored.
     */
    @Override
    public void onUploadProgress(MessageBean messageBean, double progress) {
        for (int i = 0; i < messageAdapter.getItemCount(); i++) {
            if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                messageAdapter.getItem(i).setLoadingProgress(progress);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * super.finish() runs first; the exit callback, audio stop and relaunch still run after it,
     * since finish only requests that the activity close.
     */
    @Override
    public void finish() {
        super.finish();
        if (exitListener != null && doctor != null) {
            exitListener.onExit(doctor.getDrUserName());
        }
        // A push opened without a session finishes from initData, before the adapter exists.
        if (messageAdapter != null) messageAdapter.stopAudio();
        // When HomeActivity is no longer running, StartActivity is launched so closing the chat
        // still leaves a screen to return to.
        if (!MyApplication.instance.isActivityRunning(HomeActivity.class)) {
            startActivity(new Intent(ConversationActivity.this, StartActivity.class));
        }
    }


    /**
     * Each action is handled on the adapter's current items; most branches match items by message
     * id and redraw the list after a change.
     */
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read for every action; actions that carry no bean leave it null and do not use it.
            MessageBean messageBean = intent.getParcelableExtra("bean");
            switch (intent.getAction()) {
                // A status update for a listed message copies its status, and status 4 also sets
                // the progress to 100; an unknown id is added as a new message.
                case "doctorResponse":
                    boolean found = false;
                    for (int i = 0; i < messageAdapter.getItemCount(); i++) {
                        if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                            messageAdapter.getItem(i).setStatus(messageBean.getStatus());
                            if (messageBean.getStatus() == 4) {
                                messageAdapter.getItem(i).setLoadingProgress(100);
                            }
                            messageAdapter.notifyDataSetChanged();
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        addMessage(messageBean);
                    }
                    // Scans from the newest item backward for the latest message with status 4,
                    // passing over the time dividers (status 4 too, but not on the server). Its id
                    // becomes lastMsgId, which is the point fetchMessageById resumes from.
                    for (int i = messageAdapter.getItemCount() - 1; i >= 0; i--) {
                        if (messageAdapter.getItem(i).getStatus() == 4 && !"time".equals(messageAdapter.getItem(i).getMsg_type())) {
                            lastMsgId = messageAdapter.getItem(i).getMsg_id();
                            break;
                        }
                    }
                    break;
                case "doctorReceiver":
                    // Only messages sent by this chat's doctor are shown; messages from any other
                    // sender are dropped here.
                    if (messageBean.getSender_id().equals(doctor.getDrUserName())) {
                        addMessage(messageBean);
                    }
                    break;
                case "sendFail":
                    // Copies the failed status onto the matching item; the list is redrawn even
                    // when no item matched.
                    for (int i = 0; i < messageAdapter.getItemCount(); i++) {
                        if (messageAdapter.getItem(i).getMsg_id().equals(messageBean.getMsg_id())) {
                            messageAdapter.getItem(i).setStatus(messageBean.getStatus());
                            break;
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    break;
                case "doctorOffline":
                    int code = intent.getIntExtra("code", 0);
                    // Only code 112 ends the chat with a re-login prompt; any other code is
                    // ignored.
                    if (code == 112) {
                        Toast.makeText(ConversationActivity.this, "请重新登录！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case "doctorChatRefresh":
                    // While stopped, refreshes are skipped; onResume does the catch-up fetch
                    // instead.
                    if (!paused) {
                        chatPresenter.fetchMessageById(lastMsgId, user.getUsername(), doctor.getDrUserName());
                    }
                    break;
                case "doctorChatRemove":
                    // Marks the item as removed on screen only, without the MessageStore save that
                    // removeMessageById does.
                    String msgId = intent.getStringExtra("msgId");
                    for (int i = 0; i < messageAdapter.getItemCount(); i++) {
                        if (messageAdapter.getItem(i).getMsg_id().equals(msgId)) {
                            messageAdapter.getItem(i).setMsg_type("remove");
                            messageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case "remove":
                    String msg_id = intent.getStringExtra("msgId");
                    for (int i = 0; i < messageAdapter.getItemCount(); i++) {
                        if (messageAdapter.getItem(i).getMsg_id().equals(msg_id)) {
                            messageAdapter.getItem(i).setMsg_type("remove");
                            messageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                // A push for the doctor already open returns early; a push for another doctor
                // reloads this screen for that doctor after the login check.
                case "KEY_NOTIFICATION_IM":
                    System.out.println("测试：收到推送");
                    doctorId = intent.getStringExtra("key_ConversationActivity_doctorid");
                    patientId = intent.getStringExtra("key_ConversationActivity_patientid");

                    if (!TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(patientId)) {
                        // getDoctorId gives "" when no doctor is loaded, which never equals the
                        // non-empty doctorId checked above, so a push to an empty screen always
                        // reloads.
                        if (doctorId.equals(getDoctorId())) {
                            System.out.println("测试：ID相同不更新");
                            return;
                        }
                        System.out.println("测试：ID不同，更新");
                        ensureLoggedIn(new LoginCheckListener() {
                            @Override
                            public void onLoginChecked(boolean isLoggedIn) {
                                if (isLoggedIn) {
                                    fetchDoctorInfo();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items here.
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Uses reflection on the support MenuBuilder to show icons beside overflow items; any
        // failure is swallowed and the menu shows without icons.
        if (menu != null) {
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Only a resume that follows onStop fetches; the first resume after onCreate has paused
        // still false and skips it.
        if (paused && chatPresenter != null) {
            chatPresenter.fetchMessageById(lastMsgId, user.getUsername(), doctor.getDrUserName());
            paused = false;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops any voice message playing in the list before the screen leaves the foreground.
        messageAdapter.stopAudio();
        paused = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so broadcasts no longer reach a destroyed activity.
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
        paused = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish(), reached through super, reports the exit.
        messageAdapter.stopAudio();
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        preferences = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // A launch without the "user" extra leaves user and doctor null; initViews then skips the
        // first page load and fetchDoctorInfo fills both later.
        user = intent.getParcelableExtra("user");
        if (user != null) {
            doctor = user.getDoctor();
        }
        serviceExpired = intent.getBooleanExtra("isExpired", false);
        messages = new ArrayList<>();
        doctorId = getIntent().getStringExtra("key_ConversationActivity_doctorid");
        patientId = getIntent().getStringExtra("key_ConversationActivity_patientid");

        // Both ids must be non-empty for the login check and doctor lookup to start.
        if (!TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(patientId)) {
            ensureLoggedIn(new LoginCheckListener() {
                @Override
                public void onLoginChecked(boolean isLoggedIn) {
                    if (isLoggedIn) {
                        fetchDoctorInfo();
                    }
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回键设置点击事件
                finish();
            }
        });

        // Pull-to-refresh asks the presenter for older history with the current page and the
        // message list; the spinner is turned off right after the request is made.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                chatPresenter.fetchHistory(pageIndex, pageSize, user.getUsername(), doctor.getDrUserName(), messages);
                refreshLayout.setRefreshing(false);
            }
        });

        // progress is passed to setTimeSeconds and is also kept in elapsedSeconds, which the touch
        // handler checks on release.
        recorder.setProgressListener(new AudioRecorder.ProgressListener() {
            @Override
            public void onProgress(int progress, int soundSize) {
                voiceDialog.setVolumeLevel(soundSize);
                voiceDialog.setTimeSeconds(progress);
                elapsedSeconds = progress;
                // At 59 seconds the recording is stopped and recordLimitReached is set, so the
                // finger release that follows is not handled as a second stop; a second later the
                // dialog resets and the clip is sent if its file exists.
                if (elapsedSeconds >= 59) {
                    recordLimitReached = true;
                    audioRecordView.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                    audioRecordView.setText("按住  说话");
                    recorder.stopRecording();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceDialog.dismiss();
                            voiceDialog.setState(0);
                            voiceDialog.setTimeSeconds(0);
                            elapsedSeconds = 0;
                            if (recorder.getOutputFile().exists()) {
                                chatPresenter.sendFileMessage(user.getUsername(), doctor.getDrUserName(), recorder.getOutputFile(), recorder.getRecordedSeconds());
                            }
                        }
                    }, 1000);
                }
            }
        });
        audioRecordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Release: stops recording, discards clips under 2 seconds at once, and after
                    // 1000 ms resets the dialog and either discards or sends the clip.
                    case MotionEvent.ACTION_UP: {
                        if (recordLimitReached) {
                            recordLimitReached = false;
                            return true;
                        }
                        // The y position is copied before the delay; a value below -150 means the
                        // finger was released more than 150 pixels above the top of the record
                        // button, which discards the clip instead of sending it.
                        final float y = event.getY();
                        audioRecordView.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                        audioRecordView.setText("按住  说话");
                        recorder.stopRecording();
                        // A 1-second hold leaves elapsedSeconds at 1, below 2, so the dialog
                        // switches to state 1 and the recording is discarded before the delayed
                        // step runs.
                        if (elapsedSeconds < 2) {
                            voiceDialog.setState(1);
                            recorder.discard();
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voiceDialog.dismiss();
                                voiceDialog.setState(0);
                                voiceDialog.setTimeSeconds(0);
                                elapsedSeconds = 0;
                                if (y < -150) {
                                    recorder.discard();
                                } else {
                                    if (recorder.getOutputFile().exists()) {
                                        chatPresenter.sendFileMessage(user.getUsername(), doctor.getDrUserName(), recorder.getOutputFile(), recorder.getRecordedSeconds());
                                    }
                                }
                            }
                        }, 1000);
                        break;
                    }
                    // Press: stops playback in the list so it does not play over the new
                    // recording, prepares and starts the recorder, and shows the dialog.
                    case MotionEvent.ACTION_DOWN: {
                        messageAdapter.stopAudio();
                        recorder.prepare();
                        recorder.startRecording();
                        audioRecordView.setBackgroundResource(R.drawable.shape_stroke_recorder_touched);
                        audioRecordView.setText("松开  结束");
                        voiceDialog.show();
                        break;
                    }
                    // When the finger is more than 150 pixels above the button the dialog shows
                    // state 2, otherwise state 0, matching the threshold the release uses to
                    // discard.
                    case MotionEvent.ACTION_MOVE: {
                        if (event.getY() < -150) {
                            voiceDialog.setState(2);
                        } else {
                            voiceDialog.setState(0);
                        }
                        break;
                    }
                    // A cancelled gesture with the dialog open is finished the same way as a
                    // release; with no dialog open the recorder's output is only discarded.
                    case MotionEvent.ACTION_CANCEL: {
                        if (voiceDialog.isShowing()) {
                            if (recordLimitReached) {
                                recordLimitReached = false;
                                return true;
                            }
                            final float y = event.getY();
                            audioRecordView.setBackgroundResource(R.drawable.shape_stroke_recorder_normal);
                            audioRecordView.setText("按住  说话");
                            recorder.stopRecording();
                            if (elapsedSeconds < 2) {
                                voiceDialog.setState(1);
                                recorder.discard();
                            }
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    voiceDialog.dismiss();
                                    voiceDialog.setState(0);
                                    voiceDialog.setTimeSeconds(0);
                                    elapsedSeconds = 0;
                                    if (y < -150) {
                                        recorder.discard();
                                    } else {
                                        if (recorder.getOutputFile().exists()) {
                                            chatPresenter.sendFileMessage(user.getUsername(), doctor.getDrUserName(), recorder.getOutputFile(), recorder.getRecordedSeconds());
                                        }
                                    }
                                }
                            }, 1000);
                        } else {
                            recorder.discard();
                        }
                        break;
                    }
                }
                // Returns true for every event so the view keeps receiving the rest of the gesture
                // after the press.
                return true;
            }
        });
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Reacts only when the list got shorter, such as when the keyboard or a panel
                // opens, and ignores a shrink equal to the navigation bar height; bottom going
                // from 1800 to 1100 with a 126-pixel bar is a 700 difference, so it scrolls to the
                // last message after layout.
                if (bottom < oldBottom && Math.abs(bottom - oldBottom) != ScreenUtils.getNavigationBarHeight(ConversationActivity.this)) {
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.chat_toolbar);
        nameView = findViewById(R.id.chat_to_name);
        messageList = findViewById(R.id.chat_recycler);
        refreshLayout = findViewById(R.id.message_refresh);
        sendAudioButton = findViewById(R.id.send_audio);
        sendEmojiButton = findViewById(R.id.send_emoji);
        sendImageButton = findViewById(R.id.send_image);
        audioRecordView = findViewById(R.id.audio_record);
        sendButton = findViewById(R.id.send);
        messageInput = findViewById(R.id.edit_message);
        bottomFrame = findViewById(R.id.bottom_frame);

        // doctor is null here on a launch without the "user" extra; onDoctorLoaded sets the name
        // later.
        if (doctor != null) {
            nameView.setText(doctor.getDrName());
        }
        initBottomFragment();
        EmojiManager.getInstance(this).setEditText(messageInput);
        // The EmotionKeyboard instance is not stored; it receives the input, the buttons, the
        // bottom panel and the list.
        new EmotionKeyboard(this, sendAudioButton, audioRecordView, messageInput, sendEmojiButton, sendImageButton, sendButton, bottomFrame, refreshLayout, messageList);
        if (serviceExpired) {
            sendAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExpiredDialog();
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The adapter may hold a null user until onDoctorLoaded calls setUser.
        messageAdapter = new ChatAdapter(this, messages, user, chatPresenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.addItemDecoration(new ConversationItemDecoration(this, 8, 0, 8, context.getResources().getDimensionPixelSize(R.dimen.margins_20)));
        messageList.setAdapter(messageAdapter);
        messageAdapter.setRecyclerView(messageList);
        voiceDialog = new RecorderDialog(this);
        recorder = AudioRecorder.getInstance();
        // Loads the first page only when both came from the intent; otherwise onDoctorLoaded does
        // it after fetchDoctorInfo.
        if (user != null && doctor != null) {
            chatPresenter.loadChatPage(pageIndex, pageSize, user.getUsername(), doctor.getDrUserName());
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions check serviceExpired first. Picking images needs WRITE_EXTERNAL_STORAGE;
        // without it the permission is requested with request code 1 and the picker is not opened
        // on this click.
        switch (v.getId()) {
            case R.id.send_image:
                if (serviceExpired) {
                    showExpiredDialog();
                } else {
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        chatPresenter.openImagePicker(doctor.getDrUserName());
                    } else {
                        requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            case R.id.send:
                if (serviceExpired) {
                    showExpiredDialog();
                } else {
                    // The presenter is given the EditText itself rather than its text.
                    chatPresenter.sendTextMessage(user.getUsername(), doctor.getDrUserName(), messageInput);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys on resultCode 1, not requestCode; each selected image becomes its own message, all
        // sent with the same isOriginal flag.
        if (resultCode == 1) {
            List<ImageSelectBean> beans = data.getParcelableArrayListExtra("beans");
            boolean isOriginal = data.getBooleanExtra("isOriginal", false);
            for (int i = 0; i < beans.size(); i++) {
                chatPresenter.sendImageMessage(user.getUsername(), doctor.getDrUserName(), beans.get(i), isOriginal);
            }
        }
    }

    /**
     * 初始化表情选择Fragment
     */
    public void initBottomFragment() {
        fragmentManager = getSupportFragmentManager();
        bottomFragment = EmotionFragment.newInstance();
        fragmentManager.beginTransaction()
                .replace(R.id.bottom_frame, bottomFragment)
                .commit();
    }

    public String getDoctorId() {
        // Returns the loaded doctor's id, or "" when no doctor is loaded or its id is empty.
        if (doctor != null && !TextUtils.isEmpty(doctor.getId())) {
            return doctor.getId();
        }
        return "";
    }

    /**
     * 查询当前用户，再查询医生信息
     */
    private void fetchDoctorInfo() {
        // Two chained requests: current_user yields the signed-in user, then findDoctorById with
        // drId and patientId yields the doctor; only after both succeed are user, doctor and
        // serviceExpired replaced and onDoctorLoaded run.
        HttpUtil.getInstance().get(
                "https://api.example/auth/current_user",
                new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response){

                            CurrentUserBean data =  gson.fromJson(response, CurrentUserBean.class);
                        CurrentUser currentUser = data.getData();
                        // The ids are checked again here because a notification broadcast may have
                        // changed them since the request started.
                        if (!TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(patientId)) {



                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("drId", doctorId);
                                jsonObject.put("patientId", patientId);

                                HttpUtil.getInstance().postJson("https://api.example/ptapi/newDisease/findDoctorById", jsonObject.toString(), new BaseHttpCallback() {
                                    @Override
                                    public void onSuccessOnUi(String responseBody) {
                                        System.out.println(responseBody);
                                        FindDoctorResponseBean response = gson.fromJson(responseBody, FindDoctorResponseBean.class);
                                        if (response != null && response.getData() != null) {
                                            //此时拿到医生数据并更新所有数据
                                            user = new User();
                                            doctor = new Doctor();
                                            user.fillFromCurrentUser(currentUser);
                                            doctor.fillFromDoctorByIdBean(response.getData());
                                            user.setDoctor(doctor);
                                            // The service counts as expired only when
                                            // serviceStatus equals DoctorStatus.Out's code; any
                                            // other value, including null, clears the flag.
                                            if (DoctorStatus.Out.getCode().equals(response.getData().getServiceStatus())) {
                                                serviceExpired = true;
                                            } else {
                                                serviceExpired = false;
                                            }
                                            onDoctorLoaded();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String responseBody) {

                                    }

                                    @Override
                                    public void onError(String code, String errorMsg) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(String code, String errorMsg) {
                    }

                    @Override
                    public void onErrorOnUi(String code, String errorMsg) {
                        // Shows the current_user request's error message to the user.
                        Toast.makeText(ConversationActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }

                }
        );
    }

    private void addAllMessages(List<MessageBean> messages) {
        // Puts the batch at the front through addAllToFront, unlike the addNew event, which
        // appends and scrolls to the bottom.
        messageAdapter.addAllToFront(messages);
    }

    private void scrollToBottom() {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    public static void setExitListener(ExitListener listener) {
        // Replaces the one static listener; passing null turns the exit callback off.
        exitListener = listener;
    }

    @Override
    public void onEvent(String action, Object data) {
        // Dispatch point for the presenter's callbacks, keyed by action name; each payload is
        // type-checked, so an event with the wrong data type does nothing, as does an unknown
        // action.
        switch (action) {
            case "scrollToLast":
                scrollToBottom();
                break;
            case "uploadSuccess":
                if (data instanceof MessageBean) {
                    markUploadSucceeded((MessageBean) data);
                }
                break;
            case "uploadFail":
                if (data instanceof MessageBean) {
                    markUploadFailed((MessageBean) data);
                }
                break;
            case "addMessage":
                if (data instanceof MessageBean) {
                    addMessage((MessageBean) data);
                }
                break;
            case "addAll":
                if (data instanceof List) {
                    // Only the List type is checked; its elements are taken to be MessageBean.
                    addAllMessages((List<MessageBean>) data);
                }
                break;
            case "cancel":
                if (data instanceof String) {
                    removeMessageById((String) data);
                }
                break;
            case "lastMsgId":
                if (data instanceof String) {
                    lastMsgId = (String) data;
                }
                break;
            case "addNew":
                if (data instanceof List) {
                    List<MessageBean> beans = (List<MessageBean>) data;
                    messageAdapter.addAll(beans);
                    scrollToBottom();
                }
                break;
            case "refresh":
                // Redraws the whole list without changing any data.
                messageAdapter.notifyDataSetChanged();
                break;
        }
    }
}

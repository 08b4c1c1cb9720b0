/*
 * Drives the doctor chat screen under Robolectric against the test backend. Tests log in and open
 * the chat either with the intent the doctor page's chat button starts, or with only doctor and
 * patient ids as a push does. They read the screen through its RecyclerView adapter rather than
 * drawn rows. Helpers collect the adapter's messages, find a message's position by type and
 * content, lay out a row to reach its views, and wait on a message's status; the tests treat 1 as
 * upload failed, 3 as send refused, 4 as sent and 0 as the tips row. Sending, resending, images,
 * voice, emoji, revoking, questionnaires, calling 120, the refresh, revoke, push and log-out
 * broadcasts, and leaving are each checked against what the store recorded.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Emotions;
import app.com.kk_doctor.bean.ImageSelectBean;
import app.util.AudioRecorder;
import backend.Store;
import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.db.DbManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testsupport.BackendTest;
import testsupport.ShadowRecordingWebView;

public class ConversationActivityTest extends BackendTest {

    /** The chat intent as MyDoctorActivity's chat button gives it (extras user and isExpired). */
    static Intent chatIntentFor(String doctorId) throws Exception {
        // The doctor page loads with the session this login creates.
        loginAs("13800000001", "123456");
        final MyDoctorActivity page = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("key_MyDoctorActivity_doctorid", doctorId)).setup().get();
        // A one-slot array lets the anonymous Callable hand the started intent back out, since it
        // can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor("the doctor page to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is retried inside the condition because the chat button starts nothing
                // until the page has loaded; the first non-null started intent ends the wait.
                page.findViewById(R.id.mydoctor_chat).performClick();
                next[0] = shadowOf(page).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens dr1's chat as MyDoctorActivity does and waits for the given number of text messages. */
    static ConversationActivity openChat(int textCount) throws Exception {
        // Opening dr1 gives a chat whose requests use dr100001 as the receiver, the id the store's
        // messages use.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntentFor("dr1")).setup().get();
        waitForTexts(chat, textCount);
        return chat;
    }

    static void waitForTexts(final ConversationActivity chat, final int count) {
        waitFor(count + " text messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality, not at least: a wait for 3 keeps waiting if a fourth text has already
                // arrived.
                return texts(chat).size() == count;
            }
        });
    }

    /** The messages the list holds, in list order. */
    static List<MessageBean> items(ConversationActivity chat) {
        // Reads from the adapter, so rows off screen count too and positions match the adapter,
        // oldest first.
        adapter.ChatAdapter a = (adapter.ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recycler)).getAdapter();
        List<MessageBean> list = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) list.add(a.getItem(i));
        return list;
    }

    /** The contents of the list's text messages, in list order. */
    static List<String> texts(ConversationActivity chat) {
        List<String> list = new ArrayList<>();
        // Only text messages are kept, so time dividers, the tips row, and image, voice or
        // question rows do not shift the indexes texts() returns.
        for (MessageBean m : items(chat)) if ("text".equals(m.getMsg_type())) list.add(m.getMsg_content().getContent());
        return list;
    }

    /** The position of the last message of the type (and content, unless null). */
    static int indexOf(ConversationActivity chat, String type, String content) {
        List<MessageBean> list = items(chat);
        // Searching from the end returns the newest match, such as the row a send just added; no
        // match fails the test.
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageBean m = list.get(i);
            if (m.getMsg_type().equals(type) && (content == null || content.equals(m.getMsg_content().getContent()))) return i;
        }
        throw new AssertionError("no " + type + " " + content + " in the list");
    }

    /** The view with this id in the list row at position, once the row is laid out. */
    static View rowView(ConversationActivity chat, final int position, int id) {
        final RecyclerView list = chat.findViewById(R.id.chat_recycler);
        // scrollToPosition only requests the scroll. The measure and layout inside the wait make
        // the RecyclerView bind the row, so its view holder exists.
        list.scrollToPosition(position);
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is measured at its current size exactly, so repeated passes keep the
                // layout and only bind rows for the requested position.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void waitForStatus(final ConversationActivity chat, final int position, final int status) {
        waitFor("status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(chat).get(position).getStatus() == status;
            }
        });
        // The send callback sets the status before it posts the broadcast that redraws the row.
        waitForResponses();
    }

    static Store.ChatMessage lastStored(Store store) {
        // The store's newest message, normally the one the last send added; an empty store makes
        // get(-1) throw.
        return store.messages.get(store.messages.size() - 1);
    }

    /** The chat opens with the doctor's name and the first page of the conversation. */
    @Test
    public void opensChatWithFirstPage() throws Exception {
        // The three seeded texts, fetched with skip 0 and page size 15.
        ConversationActivity chat = openChat(3);

        assertEquals("王建国", ((TextView) chat.findViewById(R.id.chat_to_name)).getText().toString());
        assertEquals("{\"sender_id\":\"13800000001\",\"receiver_id\":\"dr100001\",\"skip\":0,\"page_size\":15}",
                store.requests("/getChatMessage").get(0).body.toString());
        // Index 2 is the newest of the three, as the list runs oldest to newest.
        assertEquals("请按时服药，每天早晚各量一次血压。", texts(chat).get(2));
        List<String> types = new ArrayList<>();
        for (MessageBean m : items(chat)) types.add(m.getMsg_type() + m.getStatus());
        // time dividers where the gap is over 5 minutes, and the tips row
        assertEquals("[text4, time4, text4, time4, text4, tips0]", types.toString());
        // Position 4 in the type list above is the third text, just before the tips row.
        TextView shown = (TextView) rowView(chat, 4, R.id.message_left);
        assertEquals("请按时服药，每天早晚各量一次血压。", shown.getText().toString());
    }

    /** Check: with the service expired, send, image and voice show the renewal notice and send nothing. */
    @Test
    public void expiredServiceShowsNotice() throws Exception {
        // dr2's chat is the one the store treats as expired.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntentFor("dr2")).setup().get();
        type(chat, R.id.edit_message, "你好");
        // Both permissions are granted so that image and voice reach the expiry check instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);

        for (int id : new int[] {R.id.send, R.id.send_image, R.id.send_audio}) {
            // Resetting makes getLatestDialog return the dialog this click opened, not the
            // previous button's.
            ShadowDialog.reset();
            click(chat, id);
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            assertEquals("温馨提示", title.getText().toString());
            assertEquals("您的服务已过期，请续费", message.getText().toString());
        }
        // No picker started, the record button stayed hidden and nothing was sent, so each of the
        // three actions stopped at the notice.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.GONE, chat.findViewById(R.id.audio_record).getVisibility());
        assertTrue(store.requests("/sendChatMsg").isEmpty());
    }

    /** Opened from a push with ids only, the chat logs in again, finds the doctor and loads. */
    @Test
    public void opensChatByIds() throws Exception {
        loginAs("13800000001", "123456");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1")).setup().get();

        waitForTexts(chat, 3);
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.chat_to_name)).getText().toString());
        // The id-only path fetches a token once through /auth/gettokenagain, then asks for the
        // doctor by the ids from the extras.
        assertEquals(1, store.requests("/auth/gettokenagain").size());
        assertEquals("{\"drId\":\"dr1\",\"patientId\":\"p1\"}", store.requests("/findDoctorById").get(0).body.toString());
    }

    /** Check: a record check that fails with an empty body shows the fixed text and loads no doctor. */
    @Test
    public void emptyRecordCheckErrorShowsTheFixedText() throws Exception {
        loginAs("13800000001", "123456");
        // An empty error body from the record check gives the fixed load-failed toast, and the
        // chain stops before findDoctorById.
        store.outOfService.put("/ptapi/newDisease/checkPatMsg", "");
        Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1")).setup();
        waitForToast("信息加载失败");
        assertTrue(store.requests("/findDoctorById").isEmpty());
    }

    /** Check: a failed current_user shows the error text and loads no doctor. */
    @Test
    public void currentUserErrorShowsItsText() throws Exception {
        loginAs("13800000001", "123456");
        store.outOfService.put("/auth/current_user", "系统维护中");
        Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1")).setup();

        // Only containment is checked, since the toast may wrap the server's text.
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("系统维护中"));
        assertTrue(store.requests("/findDoctorById").isEmpty());
    }

    /** Check: without a session the chat goes to the login screen. */
    @Test
    public void opensLoginWithoutSession() {
        // There is no loginAs here, so no session exists when the chat opens.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1")).setup().get();

        List<String> started = new ArrayList<>();
        // Drains every started intent, since the chat may start others besides the login screen.
        // The first comes from waitForStarted; getNextStartedActivity returns the rest until null.
        for (Intent next = waitForStarted(chat); next != null; next = shadowOf(chat).getNextStartedActivity()) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LoginNewActivity.class.getName()));
        assertTrue(chat.isFinishing());
    }

    /** A swipe loads the older page in front of the loaded messages. */
    @Test
    public void swipeLoadsOlderMessages() throws Exception {
        // Twenty more doctor messages plus the three seeded ones make 23 texts. The first page of
        // 15 holds the newest, "消息6" through "消息20".
        for (int i = 1; i <= 20; i++) store.addMessage("dr100001", "13800000001", "text", "消息" + i);
        ConversationActivity chat = openChat(15);
        assertEquals("消息6", texts(chat).get(0));

        SwipeRefreshLayout refresh = chat.findViewById(R.id.message_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // fetches it and onRefresh is called directly, as a swipe would trigger it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        waitForTexts(chat, 23);
        // The second page request skips the 15 already shown.
        assertEquals(15, store.requests("/getChatMessage").get(1).body.get("skip").getAsInt());
        // The older page of 8 goes in front: the 3 seeded texts and "消息1" to "消息5" fill positions
        // 0 to 7, so "消息6" moves from 0 to 8.
        assertEquals("您好，最近血压怎么样？", texts(chat).get(0));
        assertEquals("消息5", texts(chat).get(7));
        assertEquals("消息6", texts(chat).get(8));
    }

    /** A text is shown, saved, sent, and its bubble turns sent. */
    @Test
    public void sendsText() throws Exception {
        ConversationActivity chat = openChat(3);
        // The surrounding spaces are trimmed before sending, and the field is cleared afterwards.
        type(chat, R.id.edit_message, "  血压 150/95  ");

        click(chat, R.id.send);

        assertEquals("", ((TextView) chat.findViewById(R.id.edit_message)).getText().toString());
        int row = indexOf(chat, "text", "血压 150/95");
        waitForStatus(chat, row, 4);
        Store.ChatMessage sent = lastStored(store);
        assertEquals("13800000001", sent.sender_id);
        assertEquals("dr100001", sent.receiver_id);
        assertEquals("血压 150/95", sent.msg_content.get("content").getAsString());
        // The list row and the stored message share one msg_id.
        assertEquals(items(chat).get(row).getMsg_id(), sent.msg_id);
        // The send is also saved to the local MessageBean table; get(0) relies on it being the
        // only row there.
        assertEquals("血压 150/95", DbManager.getInstance().getMessageBeanDao().loadAll().get(0).getMsg_content().getContent());
        // Once the message is sent, text_loading is hidden; on a failed row it is the control that
        // opens the resend dialog.
        assertEquals(View.GONE, rowView(chat, row, R.id.text_loading).getVisibility());
        // the tips row is as new as the chat, so no time divider comes between
        assertEquals("tips", items(chat).get(row - 1).getMsg_type());
    }

    /** Check: text that is blank after trimming sends nothing and stays in the field. */
    @Test
    public void blankTextSendsNothing() throws Exception {
        ConversationActivity chat = openChat(3);
        type(chat, R.id.edit_message, "   ");

        click(chat, R.id.send);

        // Six items, the same as on open: nothing was added.
        assertEquals(6, items(chat).size());
        assertEquals("   ", ((TextView) chat.findViewById(R.id.edit_message)).getText().toString());
        assertTrue(store.requests("/sendChatMsg").isEmpty());
    }

    /** A text the server refused shows the warning; resend from it sends the text again. */
    @Test
    public void resendsFailedText() throws Exception {
        ConversationActivity chat = openChat(3);
        // serviceStatus 202 on relation rel1 makes the server refuse sends, so the row ends at
        // status 3; 200 lets sends through again.
        store.relation("rel1").serviceStatus = "202";
        type(chat, R.id.edit_message, "你好");
        click(chat, R.id.send);
        int row = indexOf(chat, "text", "你好");
        waitForStatus(chat, row, 3);
        // The refused text was not stored, so the conversation still holds only its 3 seeded
        // messages.
        assertEquals(3, store.conversation("13800000001", "dr100001").size());
        store.relation("rel1").serviceStatus = "200";

        // The failed row's text_loading view opens the resend dialog; the resent message keeps the
        // same msg_id.
        rowView(chat, row, R.id.text_loading).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();

        waitForStatus(chat, row, 4);
        assertEquals("你好", lastStored(store).msg_content.get("content").getAsString());
        assertEquals(items(chat).get(row).getMsg_id(), lastStored(store).msg_id);
    }

    /** Check: an image whose send failed is uploaded again on resend and sent with the new URL. */
    @Test
    public void resendsFailedImageWithNewUpload() throws Exception {
        ConversationActivity chat = openChat(3);
        store.relation("rel1").serviceStatus = "202";
        int row = pickImage(chat);
        waitForStatus(chat, row, 3);
        store.relation("rel1").serviceStatus = "200";

        rowView(chat, row, R.id.image_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();

        waitForStatus(chat, row, 4);
        // The resend uploads the picture a second time, so the store holds two files and the
        // message carries the second file's URL.
        assertEquals(2, store.files.size());
        Store.StoredFile second = new ArrayList<>(store.files.values()).get(1);
        assertEquals(second.url, lastStored(store).msg_content.get("content").getAsString());
        assertEquals(items(chat).get(row).getMsg_id(), lastStored(store).msg_id);
    }

    /** Check: an image whose upload failed is uploaded on resend, and the doctor gets its URL, not the phone's path. */
    @Test
    public void resendsImageWhoseUploadFailed() throws Exception {
        ConversationActivity chat = openChat(3);
        // With the thumbnail upload out of service, the row stops at status 1 and no send is made.
        store.outOfService.put("/upapi/upload/fileUploadThumbnail", "系统维护中");
        int row = pickImage(chat);
        waitForStatus(chat, row, 1);
        store.outOfService.clear();

        rowView(chat, row, R.id.image_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();

        waitForStatus(chat, row, 4);
        // Only the retry's upload is stored, and the message content is its URL rather than the
        // local path the row shows.
        assertEquals(1, store.files.size());
        assertEquals(store.files.values().iterator().next().url, lastStored(store).msg_content.get("content").getAsString());
    }

    /** Picks one photo in the chat's image picker; the position of its row. */
    private static int pickImage(ConversationActivity chat) throws Exception {
        // The storage grant lets the send_image click start the picker instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.send_image);
        ImageSelectBean photo = new ImageSelectBean();
        photo.setUrl(photo("photo.png").getPath());
        ArrayList<ImageSelectBean> beans = new ArrayList<>();
        beans.add(photo);
        // The result answers the started picker with request code 1; only the "beans" list is
        // needed.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 1, new Intent().putParcelableArrayListExtra("beans", beans));
        // Until it is sent, the image row holds the local file path as its content.
        return indexOf(chat, "image", photo.getUrl());
    }

    /** A picked image is shown, uploaded and sent with the uploaded URL. */
    @Test
    public void sendsPickedImage() throws Exception {
        ConversationActivity chat = openChat(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(chat, R.id.send_image);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.requestCode);
        assertEquals("dr100001", picker.intent.getStringExtra("targetAccount"));
        ImageSelectBean photo = new ImageSelectBean();
        photo.setUrl(photo("photo.png").getPath());
        ArrayList<ImageSelectBean> beans = new ArrayList<>();
        beans.add(photo);
        // The picker returns one photo, as a "beans" list with isOriginal false.
        shadowOf(chat).receiveResult(picker.intent, 1, new Intent().putParcelableArrayListExtra("beans", beans).putExtra("isOriginal", false));

        int row = indexOf(chat, "image", photo.getUrl());
        waitForStatus(chat, row, 4);
        Store.ChatMessage sent = lastStored(store);
        assertEquals("image", sent.msg_type);
        Store.StoredFile uploaded = store.files.values().iterator().next();
        assertEquals(uploaded.url, sent.msg_content.get("content").getAsString());
        assertEquals(uploaded.thumbUrl, sent.msg_content.get("imgAbbUrl").getAsString());
        // Locally the message keeps the file path, while the server copy carries the uploaded URL
        // and thumbnail URL.
        assertEquals(photo.getUrl(), DbManager.getInstance().getMessageBeanDao().loadAll().get(0).getMsg_content().getContent());
    }

    /** Check: without storage permission the picker is not opened but the permission asked for. */
    @Test
    public void imageAsksForStoragePermission() throws Exception {
        ConversationActivity chat = openChat(3);

        click(chat, R.id.send_image);

        // Without the grant, Robolectric records the request as a started REQUEST_PERMISSIONS
        // intent. Nothing follows it, so the picker was not opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivity().getAction());
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Storage uses request code 1; CALL_PHONE uses 2, as call120AsksForPermission checks.
        assertEquals(1, shadowOf(chat).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a real 40×30 PNG to the cache dir, so decoding and upload have an actual file to
        // read.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Turns on voice mode and puts the finger on "按住  说话"; the clip file is written as the recorder would. */
    private static File startRecording(ConversationActivity chat, int durationMillis) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = chat.findViewById(R.id.audio_record);
        // Voice mode is toggled only while the record button is hidden, so a second call in the
        // same test does not switch it back off.
        if (record.getVisibility() != View.VISIBLE) click(chat, R.id.send_audio);
        assertEquals(View.VISIBLE, record.getVisibility());
        touch(record, MotionEvent.ACTION_DOWN, 5);
        // The clip is written to the path the recorder reports after the touch down, giving
        // release an existing file with an AMR-WB header line.
        File clip = AudioRecorder.getInstance().getOutputFile();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("#!AMR-WB\n clip".getBytes("UTF-8"));
        }
        // The metadata retriever shadow returns this duration in milliseconds for the clip; 2600
        // ms is sent as 2 s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
        return clip;
    }

    private static void touch(View view, int action, float y) {
        // downTime and eventTime are 0 and x is 10; a negative y such as -200 lies above the
        // button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static TextView recorderText(int id) {
        // The recorder labels live in the latest dialog, the recording dialog shown on touch down.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void waitForRecorderSeconds(final int seconds) {
        waitFor(seconds + " s recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog shows whole seconds followed by a double quote, e.g. 2" after two
                // seconds.
                return recorderText(R.id.dialog_recorder_time).getText().toString().equals(seconds + "\"");
            }
        });
    }

    /** A held recording is shown with its seconds, then uploaded and sent on release. */
    @Test
    public void sendsVoiceMessage() throws Exception {
        ConversationActivity chat = openChat(3);
        File clip = startRecording(chat, 2600);
        waitForRecorderSeconds(2);

        touch(chat.findViewById(R.id.audio_record), MotionEvent.ACTION_UP, 5);
        // Idling one second lets the work posted by the release run, after which the dialog is
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int row = indexOf(chat, "voice", clip.getPath());
        waitForStatus(chat, row, 4);
        Store.ChatMessage sent = lastStored(store);
        assertEquals("voice", sent.msg_type);
        // 2600 ms is sent as duration 2, so the fraction of a second is dropped.
        assertEquals(2, sent.msg_content.get("duration").getAsInt());
        assertEquals(store.files.values().iterator().next().url, sent.msg_content.get("content").getAsString());
    }

    /** Checks: a clip under 2 s (whose stop came too soon to leave a valid file), or one released high above the button, is discarded. */
    @Test
    public void shortOrCancelledVoiceIsDiscarded() throws Exception {
        ConversationActivity chat = openChat(3);
        View record = chat.findViewById(R.id.audio_record);
        File clip = startRecording(chat, 800);
        // The retriever throws for this clip, so its duration cannot be read, as after a stop too
        // soon after the start.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip.getPath()), new IllegalArgumentException());
        touch(record, MotionEvent.ACTION_UP, 5);
        // The short-recording text appears at once, before the dialog closes.
        assertEquals(chat.getString(R.string.short_recording), recorderText(R.id.dialog_recorder_text).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The discarded clip file is deleted.
        assertFalse(clip.exists());

        clip = startRecording(chat, 2600);
        waitForRecorderSeconds(2);
        // Moving 200 px above the button switches the hint to lift-to-cancel.
        touch(record, MotionEvent.ACTION_MOVE, -200);
        assertEquals(chat.getString(R.string.raise_finger_and_cancel), recorderText(R.id.dialog_recorder_text).getText().toString());
        // Releasing there discards the clip: no upload and no new row, so there are still 6 items.
        touch(record, MotionEvent.ACTION_UP, -200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(clip.exists());
        assertTrue(store.files.isEmpty());
        assertEquals(6, items(chat).size());
    }

    /** The emoji panel opens, a tap inserts the code shown as an image, the last cell deletes. */
    @Test
    public void insertsEmoji() throws Exception {
        ConversationActivity chat = openChat(3);

        click(chat, R.id.send_emoji);

        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottom_frame).getVisibility());
        final ViewPager pager = chat.findViewById(R.id.emotion_pager);
        waitFor("the first emoji page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager is measured at a fixed 320×200 so that it creates its first page.
                pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                return pager.getChildCount() > 0;
            }
        });
        // Each page holds 23 emoji plus a delete cell, so the page count is the emoji count
        // divided by 23, rounded up; for example, 100 emoji give (100 + 22) / 23 = 5 pages.
        assertEquals((Emotions.emojiMap.size() + 22) / 23, pager.getAdapter().getCount());
        GridView page = (GridView) pager.getChildAt(0);
        // The first page is full: 23 emoji and the delete cell.
        assertEquals(24, page.getAdapter().getCount());
        String code = (String) page.getAdapter().getItem(0);
        // Cell 0 inserts its code, drawn as one ImageSpan over the code's characters.
        page.performItemClick(null, 0, 0);
        EditText input = chat.findViewById(R.id.edit_message);
        assertEquals(code, input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, code.length(), ImageSpan.class).length);

        // Cell 23, the delete cell, removes the whole code at once, leaving the field empty.
        page.performItemClick(null, 23, 23);
        assertEquals("", input.getText().toString());
    }

    /** An own message under 3 minutes old is revoked from its long-press menu. */
    @Test
    public void revokesOwnMessage() throws Exception {
        ConversationActivity chat = openChat(3);
        type(chat, R.id.edit_message, "发错了");
        click(chat, R.id.send);
        int row = indexOf(chat, "text", "发错了");
        waitForStatus(chat, row, 4);

        // A long press on the right-hand bubble of a message under 3 minutes old opens a menu
        // whose only item is revoke.
        rowView(chat, row, R.id.message_right).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mini_dialog_list);
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("撤销", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);

        // Revoking turns the row's type into remove, whose time view shows the you-revoked line;
        // no further send request is made beyond the original text's.
        assertEquals("remove", items(chat).get(row).getMsg_type());
        assertEquals("你撤回了一条消息", ((TextView) rowView(chat, row, R.id.chat_message_time)).getText().toString());
        assertEquals(1, store.requests("/sendChatMsg").size());
    }

    /** Check: an older own message gets an empty menu. */
    @Test
    public void oldMessageCannotBeRevoked() throws Exception {
        ConversationActivity chat = openChat(3);

        // Position 2 is the seeded own text, older than 3 minutes, so its menu is empty and it
        // stays a text.
        rowView(chat, 2, R.id.message_right).performLongClick();

        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mini_dialog_list);
        assertEquals(0, menu.getAdapter().getCount());
        assertEquals("text", items(chat).get(2).getMsg_type());
    }

    /** Check: a long press on an own image or voice opens the menu only; its release neither opens nor plays. */
    @Test
    public void longPressOnMediaOpensOnlyTheMenu() throws Exception {
        String url = backend.url() + "/files/photo.png";
        // The image's thumbnail URL points at the same file.
        store.addMessage("13800000001", "dr100001", "image", url).msg_content.addProperty("imgAbbUrl", url);
        String voiceUrl = backend.url() + "/files/voice.amr";
        store.addMessage("13800000001", "dr100001", "voice", voiceUrl);
        ConversationActivity chat = openChat(3);
        // The 3 s media info lets the player shadow prepare this URL, so a mistaken playback would
        // show as a running animation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(voiceUrl)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        int voice = indexOf(chat, "voice", voiceUrl);
        View image = rowView(chat, indexOf(chat, "image", url), R.id.image_send);
        View bubble = rowView(chat, voice, R.id.voice_send_linear);
        ImageView icon = (ImageView) rowView(chat, voice, R.id.voice_send);

        for (View view : new View[] {image, bubble}) {
            ShadowDialog.reset();
            touch(view, MotionEvent.ACTION_DOWN, 5);
            // Holding for a second before the release turns the touch into a long press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            touch(view, MotionEvent.ACTION_UP, 5);
            shadowOf(Looper.getMainLooper()).idle();
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mini_dialog_list);
            assertEquals("撤销", menu.getAdapter().getItem(0));
        }
        // Neither the image viewer started nor the voice animation ran.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    /** A tap plays a voice message with the play animation until it ends; a second tap stops it. */
    @Test
    public void playsVoiceMessage() throws Exception {
        String url = backend.url() + "/files/voice.amr";
        store.addMessage("dr100001", "13800000001", "voice", url).msg_content.addProperty("duration", 3);
        ConversationActivity chat = openChat(3);
        // Without media info for this URL the player shadow could not prepare it; 3000 ms matches
        // the message's 3 s duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        int row = indexOf(chat, "voice", url);
        View bubble = rowView(chat, row, R.id.voice_received_linear);
        ImageView icon = (ImageView) rowView(chat, row, R.id.voice_received);
        assertEquals("3\"", ((TextView) rowView(chat, row, R.id.voice_received_duration)).getText().toString());

        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The received message uses the left-hand play animation.
        assertEquals(R.drawable.animation_volume_play_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // Idling through the clip's 3 s lets playback complete, which stops the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());

        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // A tap while playing stops playback and the animation.
        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    /** Checks: a voice message without a file, or one that cannot be opened, says so. */
    @Test
    public void voiceWithoutFileShowsToast() throws Exception {
        String missing = backend.url() + "/files/missing.amr";
        // An empty content gives the file-not-exist toast; the missing URL makes the player throw
        // IOException, which gives the resource-missing toast.
        store.addMessage("dr100001", "13800000001", "voice", "");
        store.addMessage("dr100001", "13800000001", "voice", missing);
        ConversationActivity chat = openChat(3);
        ShadowMediaPlayer.addException(DataSource.toDataSource(chat, Uri.parse(missing)), new IOException("not found"));

        rowView(chat, indexOf(chat, "voice", ""), R.id.voice_received_linear).performClick();
        waitForToast(chat.getString(R.string.file_not_exist));
        rowView(chat, indexOf(chat, "voice", missing), R.id.voice_received_linear).performClick();
        waitForToast("资源不存在！");
    }

    /** A chat image redraws alike (it does not grow with each draw); a tap opens the full-screen viewer on it; a tap there closes it. */
    @Test
    public void opensImageFullScreen() throws Exception {
        String url = backend.url() + "/files/photo.png";
        store.addMessage("dr100001", "13800000001", "image", url).msg_content.addProperty("imgAbbUrl", url);
        ConversationActivity chat = openChat(3);

        final ImageView thumb = (ImageView) rowView(chat, indexOf(chat, "image", url), R.id.image_received);
        waitFor("the thumbnail", () -> thumb.getDrawable() != null);
        // The matrix is copied before drawing twice; equality afterwards shows that drawing does
        // not rescale the image on each pass.
        Matrix shown = new Matrix(thumb.getImageMatrix());
        Canvas canvas = new Canvas(Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888));
        thumb.draw(canvas);
        thumb.draw(canvas);
        assertEquals(shown, thumb.getImageMatrix());

        thumb.performClick();

        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("currentPath"));
        assertEquals(Arrays.asList(url), viewer.getStringArrayListExtra("urls"));
        // The viewer also gets a two-element int array as "location".
        assertEquals(2, viewer.getIntArrayExtra("location").length);
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) image.findViewById(R.id.image_big_pager)).getAdapter().getCount());
        View big = image.findViewById(R.id.image_scale);
        // A down and an up 50 ms apart at the same point make a tap; 500 ms of idling lets the
        // viewer act on it and finish.
        big.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        big.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(image.isFinishing());
    }

    /** A questionnaire opens the answer page, or the detail page once answered. */
    @Test
    public void opensQuestionnaire() throws Exception {
        Store.ChatMessage open = store.addMessage("dr100001", "13800000001", "question", "");
        open.msg_content.addProperty("title", "血压随访");
        open.msg_content.addProperty("template_id", "tpl1");
        open.msg_content.addProperty("template_rela_id", "tr1");
        Store.ChatMessage done = store.addMessage("dr100001", "13800000001", "question", "");
        // question_status 1 marks the second questionnaire as answered.
        done.question_status = 1;
        done.msg_content.addProperty("template_id", "tpl2");
        done.msg_content.addProperty("template_rela_id", "tr2");
        ConversationActivity chat = openChat(3);
        // indexOf returns the last question row, the answered one; row - 1 is the unanswered one,
        // added just before with no divider between.
        int row = indexOf(chat, "question", null);

        TextView answer = (TextView) rowView(chat, row - 1, R.id.answer_questions);
        assertEquals(chat.getString(R.string.answer_questionnaire), answer.getText().toString());
        answer.performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(UrlWebExtraActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("push", page.getAction());
        // The answer page opens in mode 2 with action push, the doctor id as "did" and the
        // template ids as extras.
        assertEquals(2, page.getIntExtra("param_mode", 0));
        assertEquals("Questionnaire", page.getStringExtra("key"));
        assertEquals("dr1", page.getStringExtra("did"));
        assertEquals("tpl1", page.getStringExtra("templateId"));
        assertEquals("tr1", page.getStringExtra("tRelaId"));

        TextView view = (TextView) rowView(chat, row, R.id.answer_questions);
        assertEquals(chat.getString(R.string.view_questionnaire), view.getText().toString());
        view.performClick();
        page = shadowOf(chat).getNextStartedActivity();
        assertEquals("QuestionnaireDetail", page.getStringExtra("key"));
        assertEquals("tpl2", page.getStringExtra("templateId"));
    }

    /** call_120 on the tips row dials 120. */
    @Test
    public void calls120() throws Exception {
        ConversationActivity chat = openChat(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        rowView(chat, indexOf(chat, "tips", null), R.id.call_120).performClick();

        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call is placed directly to tel:120, without a dial screen.
        assertEquals("tel:120", call.getDataString());
    }

    /** Check: without CALL_PHONE the tap asks for it (request 2) and dials nothing. */
    @Test
    public void call120AsksForPermission() throws Exception {
        ConversationActivity chat = openChat(3);

        rowView(chat, indexOf(chat, "tips", null), R.id.call_120).performClick();

        assertEquals(2, shadowOf(chat).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivity().getAction());
        // The only started intent is the permission request, so nothing was dialled.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** doctorChatRefresh fetches the messages after the last one and appends them. */
    @Test
    public void refreshBroadcastAppendsNewMessages() throws Exception {
        ConversationActivity chat = openChat(3);
        // The refresh asks for messages after this id, the last stored before the doctor's new
        // one.
        String last = lastStored(store).msg_id;
        store.addMessage("dr100001", "13800000001", "text", "明天复诊");

        // The broadcast reaches the receiver the chat registered for doctorChatRefresh.
        chat.sendBroadcast(new Intent("doctorChatRefresh"));

        waitForTexts(chat, 4);
        assertEquals("明天复诊", texts(chat).get(3));
        assertEquals("{\"msg_id\":\"" + last + "\",\"sender_id\":\"13800000001\",\"receiver_id\":\"dr100001\"}",
                store.requests("/findMessageByMsgId").get(0).body.toString());
    }

    /** Check: after a failed send, a refresh still resumes from the last server message. */
    @Test
    public void refreshAfterFailedSendResumesFromLastServerMessage() throws Exception {
        ConversationActivity chat = openChat(3);
        String last = lastStored(store).msg_id;
        store.relation("rel1").serviceStatus = "202";
        type(chat, R.id.edit_message, "你好");
        click(chat, R.id.send);
        waitForStatus(chat, indexOf(chat, "text", "你好"), 3);
        store.addMessage("dr100001", "13800000001", "text", "明天复诊");

        chat.sendBroadcast(new Intent("doctorChatRefresh"));

        // Five texts: the 3 seeded ones, the refused local text and the new one.
        waitForTexts(chat, 5);
        // The refused local text is not used as the resume point; the request uses the last
        // message the server had.
        assertEquals(last, store.requests("/findMessageByMsgId").get(0).body.get("msg_id").getAsString());
        assertEquals("明天复诊", texts(chat).get(4));
    }

    /** Check: while the chat is stopped refreshes wait; resuming catches up once. */
    @Test
    public void refreshWaitsWhileStopped() throws Exception {
        ActivityController<ConversationActivity> controller =
                Robolectric.buildActivity(ConversationActivity.class, chatIntentFor("dr1")).setup();
        ConversationActivity chat = controller.get();
        waitForTexts(chat, 3);
        // pause then stop puts the chat into the stopped state, where refreshes are held.
        controller.pause().stop();
        store.addMessage("dr100001", "13800000001", "text", "明天复诊");

        chat.sendBroadcast(new Intent("doctorChatRefresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.requests("/findMessageByMsgId").isEmpty());

        // restart then resume delivers the held refresh: one request and the fourth text.
        controller.restart().resume();
        waitForTexts(chat, 4);
        assertEquals(1, store.requests("/findMessageByMsgId").size());
    }

    /** Checks: a doctor's revoke, a pushed message (only from this doctor) and a forced log-out. */
    @Test
    public void broadcastsRevokeAppendAndLogOut() throws Exception {
        ConversationActivity chat = openChat(3);

        // The store's first message, shown at position 0, becomes the doctor-revoked line.
        chat.sendBroadcast(new Intent("doctorChatRemove").putExtra("msgId", store.messages.get(0).msg_id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"王建国\"撤回了一条消息", ((TextView) rowView(chat, 0, R.id.chat_message_time)).getText().toString());

        // Only the push from dr100001, this chat's doctor, is appended; the one from dr100002 is
        // ignored.
        chat.sendBroadcast(new Intent("doctorReceiver").putExtra("bean", pushed("dr100001", "已收到")));
        chat.sendBroadcast(new Intent("doctorReceiver").putExtra("bean", pushed("dr100002", "别的医生")));
        shadowOf(Looper.getMainLooper()).idle();
        // The first seeded text is missing because the revoke turned it into a remove row.
        assertEquals("[还可以，早上有点高。, 请按时服药，每天早晚各量一次血压。, 已收到]", texts(chat).toString());

        // Code 112 forces a log-out: the re-login toast shows and the chat finishes.
        chat.sendBroadcast(new Intent("doctorOffline").putExtra("code", 112));
        waitForToast("请重新登录！");
        assertTrue(chat.isFinishing());
    }

    private static MessageBean pushed(String sender, String text) {
        MessageBean bean = new MessageBean();
        // Sender plus nanoTime gives each pushed bean its own id.
        bean.setMsg_id(sender + System.nanoTime());
        bean.setSender_id(sender);
        bean.setReceiver_id("13800000001");
        bean.setMsg_type("text");
        bean.setMsg_content(new Message(text));
        bean.setSend_timestamp(System.currentTimeMillis());
        // Status 4, the status the tests read as delivered.
        bean.setStatus(4);
        return bean;
    }

    /** Check: a push for another doctor reloads the chat for that doctor; one for this doctor does nothing. */
    @Test
    public void pushForOtherDoctorSwitchesChat() throws Exception {
        ConversationActivity chat = openChat(3);
        chat.sendBroadcast(new Intent("KEY_NOTIFICATION_IM").putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1"));
        shadowOf(Looper.getMainLooper()).idle();
        // A push for the open doctor loads nothing new; findDoctorById still counts only the
        // opening request.
        assertTrue(store.requests("/findDoctorById").size() == 1);

        store.addMessage("dr100002", "13800000001", "text", "李医生的消息");
        chat.sendBroadcast(new Intent("KEY_NOTIFICATION_IM").putExtra("key_ConversationActivity_doctorid", "dr2")
                .putExtra("key_ConversationActivity_patientid", "p1"));

        // The chat switches to dr2 and shows only that doctor's conversation.
        waitForTexts(chat, 1);
        assertEquals("李晓红", ((TextView) chat.findViewById(R.id.chat_to_name)).getText().toString());
        assertEquals("李医生的消息", texts(chat).get(0));
    }

    /** Check: a push for another doctor that comes before this chat's doctor is loaded still switches the chat. */
    @Test
    public void pushBeforeDoctorLoadsSwitchesChat() throws Exception {
        loginAs("13800000001", "123456");
        // With findDoctorById failing, dr1 is never loaded.
        store.outOfService.put("/ptapi/newDisease/findDoctorById", "系统维护中");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("key_ConversationActivity_doctorid", "dr1")
                .putExtra("key_ConversationActivity_patientid", "p1")).setup().get();
        waitFor("the doctor request", () -> store.requests("/findDoctorById").size() == 1);

        chat.sendBroadcast(new Intent("KEY_NOTIFICATION_IM").putExtra("key_ConversationActivity_doctorid", "dr2")
                .putExtra("key_ConversationActivity_patientid", "p1"));

        waitFor("the other doctor's request", () -> store.requests("/findDoctorById").size() == 2);
        // The second request asks for dr2 with the same patient.
        assertEquals("{\"drId\":\"dr2\",\"patientId\":\"p1\"}", store.requests("/findDoctorById").get(1).body.toString());
    }

    /** Leaving the chat tells the web page to clear the doctor's unread count and opens the start screen. */
    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void leavingClearsUnreadCount() throws Exception {
        // A portal page in mode 2 is opened first so there is a web view to notify; the recording
        // shadow keeps every URL that web view loads.
        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class,
                new Intent().putExtra("param_url", "https://portal.example/").putExtra("param_mode", 2)).setup().get();
        ConversationActivity chat = openChat(3);

        Toolbar toolbar = chat.findViewById(R.id.chat_toolbar);
        // Every ImageButton in the toolbar is clicked, the navigation button among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }

        assertTrue(chat.isFinishing());
        List<String> loaded = ShadowRecordingWebView.of((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.wv_webview)).loaded;
        // The last script loaded sets dr100001's unread count to 0.
        assertEquals("javascript:updateNum({\"dr100001\":0})", loaded.get(loaded.size() - 1));
        assertEquals(StartActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Renders a user–doctor chat list in a RecyclerView, choosing one of sixteen row types from each
 * message's sender and msg_type. getItemViewType classifies a message, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills avatars, names, content and
 * send-status indicators. It also wires taps to image viewing, audio playback, questionnaires,
 * resends and a long-press menu. The add methods insert synthetic "time" rows wherever consecutive
 * messages are more than five minutes apart. Touch coordinates captured in onTouch are later read
 * by the popup placement helpers, so menus appear near the last recorded press.
 */
package adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.BaseActivity;
import app.com.kk_doctor.activity.ImageActivity;
import app.com.kk_doctor.activity.UrlWebExtraActivity;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.user.User;
import app.com.kk_doctor.view.NewTextView;
import app.com.kk_doctor.view.RoundImageView;
import chat.ChatMessageSender;
import app.util.AudioPlayer;
import app.util.DebugLog;
import app.util.PhoneValidator;
import app.util.EmojiParser;
import app.util.PreferenceHelper;
import app.util.ScreenUtils;
import app.util.TimeFormatter;
import com.bumptech.glide.Glide;
import dialog.MiniListDialog;
import dialog.ResendDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import db.MessageDao;
import app.adapter.BaseRecyclerAdapter;

import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for rendering chat messages in a RecyclerView.
 */
public class ChatAdapter extends BaseRecyclerAdapter<MessageBean> implements View.OnTouchListener {

    // View type constants
    private final int textReceivedType = 0;
    /**
     * Each value is a case label in both onCreateViewHolder and onBindViewHolder, so each must
     * stay distinct. textReceivedType being 0 matters because getItemViewType returns 0 for
     * anything it cannot classify.
     */
    private final int textSendType = 1;
    private final int imageReceivedType = 2;
    private final int imageSendType = 3;
    private final int voiceReceivedType = 4;
    private final int voiceSendType = 5;
    private final int videoReceivedType = 6;
    private final int videoSendType = 7;
    private final int questionnaireReceivedType = 8;
    private final int questionnaireSendType = 9;
    private final int adviceReceivedType = 10;
    private final int adviceSendType = 11;
    private final int timeType = 12;
    private final int revokedSelfType = 13;
    private final int revokedOtherType = 14;
    private final int tipsType = 15;

    /**
     * A message more than 300000 ms after its predecessor gets a time row in front of it. A gap of
     * exactly 300000 does not, because the comparisons use a strict greater-than.
     */
    private final int timeGapMillis = 5 * 60 * 1000; // 5 minutes
    /**
     * showMessageMenu offers its single option only while fewer than 180000 ms have passed since
     * the message's send timestamp.
     */
    private final int recallWindowMillis = 3 * 60 * 1000; // 3 minutes

    /**
     * Together with doctor, this must be non-null for any row to be classified or bound. With
     * either one null, every row gets type 0 and is left unbound.
     */
    private User user;
    private Doctor doctor;

    /**
     * Receives the resendFileMessage, resendImageMessage and cancelUpload calls triggered from
     * rows. It is dereferenced without a null check.
     */
    ChatMessageSender listener;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;

    // Default avatar colors
    private int userBackgroundColor;
    private int userTextColor;
    private int doctorBackgroundColor;
    private int doctorTextColor;

    /**
     * One player is shared by every voice row, sent or received, and is stopped through stopAudio.
     */
    private AudioPlayer audioPlayer;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN on a registered row view. computePopupX and
     * computePopupY read them and then overwrite them.
     */
    private int lastTouchX;
    private int lastTouchY;

    private PreferenceHelper prefs;
    /**
     * Read once in the constructor and attached to messages before they are resent or saved. Later
     * changes to the stored preference are not seen by this adapter.
     */
    String token;

    /**
     * Needed by getVisibleImageUrls, so setRecyclerView has to be called before any image is
     * tapped. Its layout manager must be a LinearLayoutManager.
     */
    private RecyclerView recyclerView;

    /**
     * doctor is taken from the user, so a null user leaves both fields null. Rows then stay
     * unbound until setUser supplies them and the list is bound again.
     */
    public ChatAdapter(Context context, List<MessageBean> list, User user, ChatMessageSender listener) {
        super(context, list);
        this.user = user;
        if (user != null) {
            this.doctor = user.getDoctor();
        }
        this.listener = listener;
        audioPlayer = new AudioPlayer(context);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Used only for the questionnaire date. It formats in the device's default time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        prefs = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        token = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE).getString("token", "");

        // Colors for the text-initial avatars shown when no photo URL is set. User avatars get
        // indigo_light behind white text; doctor avatars get gray behind white text.
        doctorTextColor = context.getResources().getColor(R.color.white);
        doctorBackgroundColor = context.getResources().getColor(R.color.gray);
        userTextColor = context.getResources().getColor(R.color.white);
        userBackgroundColor = context.getResources().getColor(R.color.indigo_light);

        // Runs last, after user and doctor are set, because it needs both. The tips row is
        // appended to data after the initial items.
        addTipsMessage();
    }

    /**
     * Unlike the constructor, this dereferences user directly, so passing null throws. It neither
     * adds the tips row nor notifies the list, so the caller has to refresh the view.
     */
    public void setUser(User user) {
        this.user = user;
        this.doctor = user.getDoctor();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning 0 here pairs with the early return in onBindViewHolder. The row is inflated
        // with the received-text layout but is never filled.
        if (user == null || doctor == null) {
            return 0;
        }

        MessageBean message = getItem(position);

        // Branches are tested top to bottom and the first match wins. Received types compare the
        // sender against the doctor's username, and sent types against the user's username. A
        // message from any other sender with one of these msg_types therefore falls through to 0.
        // getSender_id and getMsg_type must be non-null, since equals is called on them.
        if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("text")) {
            return textReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("text")) {
            return textSendType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("image")) {
            return imageReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("image")) {
            return imageSendType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("voice")) {
            return voiceReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("voice")) {
            return voiceSendType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("video")) {
            return videoReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("video")) {
            return videoSendType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("question")) {
            return questionnaireReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("question")) {
            return questionnaireSendType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("advice")) {
            return adviceReceivedType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("advice")) {
            return adviceSendType;
        } else if (message.getMsg_type().equals("time")) {
            return timeType;
        } else if (message.getSender_id().equals(user.getUsername()) && message.getMsg_type().equals("remove")) {
            return revokedSelfType;
        } else if (message.getSender_id().equals(doctor.getDrUserName()) && message.getMsg_type().equals("remove")) {
            return revokedOtherType;
        } else if (message.getMsg_type().equals("tips")) {
            return tipsType;
        }
        // Unknown msg_type values end up in the received-text layout. Binding that row reads
        // getMsg_content().getContent(), so such a message still needs a content object.
        return 0;
    }

    /**
     * Holder for sent text. textLoading shows either the running animation or the warning icon
     * that opens the resend dialog.
     */
    class TextSendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView messageText;
        ImageView textLoading;

        public TextSendViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            messageText = itemView.findViewById(R.id.message_right);
            textLoading = itemView.findViewById(R.id.text_loading);
        }
    }

    class TextReceivedViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView doctorName;
        TextView messageText;

        public TextReceivedViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            messageText = itemView.findViewById(R.id.message_left);
        }
    }

    /**
     * Holder for sent images. imageSend is covered while in progress, and loadingProgress shows
     * the percentage next to the spinner.
     */
    class ImageSendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        RoundImageView imageSend;
        ImageView imageLoading;
        TextView loadingProgress;

        public ImageSendViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            imageSend = itemView.findViewById(R.id.image_send);
            imageLoading = itemView.findViewById(R.id.image_loading);
            loadingProgress = itemView.findViewById(R.id.loading_progress);
        }
    }

    class ImageReceivedViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView doctorName;
        RoundImageView imageReceived;

        public ImageReceivedViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            imageReceived = itemView.findViewById(R.id.image_received);
        }
    }

    /**
     * Holder for sent voice. voiceLoading plays the same role as textLoading, but a tap on its
     * warning icon goes through showRetryDialog.
     */
    class VoiceSendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        LinearLayout voiceLayout;
        ImageView voiceIcon;
        TextView voiceDuration;
        ImageView voiceLoading;

        public VoiceSendViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            voiceLayout = itemView.findViewById(R.id.voice_send_linear);
            voiceIcon = itemView.findViewById(R.id.voice_send);
            voiceDuration = itemView.findViewById(R.id.voice_send_duration);
            voiceLoading = itemView.findViewById(R.id.voice_loading);
        }
    }

    class VoiceReceivedViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView doctorName;
        LinearLayout voiceLayout;
        ImageView voiceIcon;
        TextView voiceDuration;

        public VoiceReceivedViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            voiceLayout = itemView.findViewById(R.id.voice_received_linear);
            voiceIcon = itemView.findViewById(R.id.voice_received);
            voiceDuration = itemView.findViewById(R.id.voice_received_duration);
        }
    }

    class VideoSendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView doctorName;
        ImageView videoSend;

        public VideoSendViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            videoSend = itemView.findViewById(R.id.video_send);
        }
    }

    class VideoReceivedViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        ImageView videoReceived;
        ImageView videoPlayIcon;

        public VideoReceivedViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            videoReceived = itemView.findViewById(R.id.video_received);
            videoPlayIcon = itemView.findViewById(R.id.video_received_play);
        }
    }

    class AdviceViewHolder extends RecyclerView.ViewHolder {
        private NewTextView adviceContent;
        private TextView adviceView;

        public AdviceViewHolder(View itemView) {
            super(itemView);
            adviceContent = itemView.findViewById(R.id.advice_content);
            adviceView = itemView.findViewById(R.id.advice_view);
        }
    }

    /**
     * Holds no views, so the sent-advice layout is shown exactly as inflated.
     */
    class AdviceSendViewHolder extends RecyclerView.ViewHolder {
        public AdviceSendViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by both questionnaire types, each inflating its own layout. Only the received type is
     * bound in onBindViewHolder.
     */
    class QuestionnaireViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView doctorName;
        TextView questionTitle;
        NewTextView questionDesc;
        TextView questionTime;
        TextView answerButton;
        LinearLayout questionLayout;

        public QuestionnaireViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            questionTitle = itemView.findViewById(R.id.question_title);
            questionDesc = itemView.findViewById(R.id.question_desc);
            questionTime = itemView.findViewById(R.id.question_time);
            answerButton = itemView.findViewById(R.id.answer_questions);
            questionLayout = itemView.findViewById(R.id.question_linear);
        }
    }

    /**
     * TimeViewHolder and both revoke holders read chat_message_time because all three inflate
     * item_chat_time.
     */
    class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.chat_message_time);
        }
    }

    class RevokedSelfViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public RevokedSelfViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.chat_message_time);
        }
    }

    class RevokedOtherViewHolder extends RecyclerView.ViewHolder {
        private TextView revokeText;

        public RevokedOtherViewHolder(View itemView) {
            super(itemView);
            revokeText = itemView.findViewById(R.id.chat_message_time);
        }
    }

    /**
     * callButton is bound to a phone-call intent in the tipsType case, and tipsContent gets a
     * partly colored string.
     */
    class TipsViewHolder extends RecyclerView.ViewHolder {
        private TextView tipsContent;
        private TextView callButton;

        public TipsViewHolder(View itemView) {
            super(itemView);
            tipsContent = itemView.findViewById(R.id.chat_tips_content);
            callButton = itemView.findViewById(R.id.call_120);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Called before the null check below, so base-class binding still happens for rows that
        // this method leaves unbound.
        super.onBindViewHolder(holder, position);
        final MessageBean message = getItem(position);
        final Message msgContent = message.getMsg_content();

        if (doctor == null || user == null) {
            return;
        }

        // Video rows, sent questionnaires and both advice types have no binding work here. They
        // only cast their holder or have no case, so they show their layouts as inflated.
        switch (getItemViewType(position)) {
            case textSendType:
                final TextSendViewHolder textSendHolder = (TextSendViewHolder) holder;
                // After the guard above, user is non-null here. With a photo URL, the avatar
                // switches to mode 1 and Glide loads a center-cropped bitmap. Otherwise, mode 3
                // draws the user's name on the default colors.
                if (user != null && !TextUtils.isEmpty(user.getUserPhoto())) {
                    textSendHolder.avatar.setCurrMode(1);
                    RequestOptions options = new RequestOptions().centerCrop();
                    Glide.with(context).asBitmap().load(user.getUserPhoto()).apply(options).into(textSendHolder.avatar);
                } else {
                    textSendHolder.avatar.setCurrMode(3);
                    textSendHolder.avatar.setBackgroundColor(userBackgroundColor);
                    textSendHolder.avatar.setTextColor(userTextColor);
                    textSendHolder.avatar.setText(user.getName());
                }
                textSendHolder.messageText.setText(
                        EmojiParser.parseEmotions(1, context,
                                textSendHolder.messageText, msgContent.getContent()));

                // The loading drawable is reset on every bind because a recycled holder may still
                // show the warning icon from an earlier message. The cast requires this resource
                // to be an animation drawable.
                textSendHolder.textLoading.setImageResource(R.drawable.animation_message_loading_gray);
                final AnimationDrawable textLoadingDrawable =
                        (AnimationDrawable) textSendHolder.textLoading.getDrawable();

                // Status 2 shows the running spinner. Status 3 shows the warning icon with a
                // resend dialog. Any other status hides the indicator.
                if (message.getStatus() == 2) {
                    textSendHolder.textLoading.setVisibility(View.VISIBLE);
                    if (!textLoadingDrawable.isRunning()) {
                        textLoadingDrawable.start();
                    }
                } else if (message.getStatus() == 3) {
                    if (textLoadingDrawable.isRunning()) {
                        textLoadingDrawable.stop();
                    }
                    textSendHolder.textLoading.setVisibility(View.VISIBLE);
                    textSendHolder.textLoading.setImageResource(R.mipmap.icon_16_warning);
                    // Tapping the warning icon opens a resend dialog. Choosing resend sends this
                    // same MessageBean again.
                    textSendHolder.textLoading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ResendDialog resendDialog = new ResendDialog.Builder(context).build();
                            resendDialog.setOnResendListener(new ResendDialog.OnResendListener() {
                                @Override
                                public void onResend() {
                                    // Status is set to 2 and the list refreshed before saving.
                                    // Both the spinner and the stored record then reflect the
                                    // retry before the send starts.
                                    message.setStatus(2);
                                    notifyDataSetChanged();
                                    message.setToken(token);
                                    MessageDao.save(message);
                                    // This is the static sender in app.util, not the listener
                                    // field, whose type is chat.ChatMessageSender. Text is resent
                                    // directly, with no separate upload call like the image and
                                    // voice paths.
                                    app.util.ChatMessageSender.sendMessage(message);
                                }
                            });
                            resendDialog.show();
                        }
                    });
                } else {
                    if (textLoadingDrawable.isRunning()) {
                        textLoadingDrawable.stop();
                    }
                    textSendHolder.textLoading.setVisibility(View.GONE);
                }

                // Returns false, leaving the long press unconsumed. Image and voice rows return
                // true instead.
                textSendHolder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showMessageMenu(message);
                        return false;
                    }
                });
                // Registers this adapter so the press position is recorded before the long-press
                // menu is positioned.
                textSendHolder.messageText.setOnTouchListener(this);
                break;

            case textReceivedType:
                TextReceivedViewHolder textReceivedHolder = (TextReceivedViewHolder) holder;
                // Received rows use the doctor's photo or, failing that, the doctor's real name as
                // initials. The name label below prefers the nickname.
                if (doctor != null && !TextUtils.isEmpty(doctor.getDrPhoto())) {
                    textReceivedHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(doctor.getDrPhoto()).into(textReceivedHolder.avatar);
                } else {
                    textReceivedHolder.avatar.setCurrMode(3);
                    textReceivedHolder.avatar.setBackgroundColor(doctorBackgroundColor);
                    textReceivedHolder.avatar.setTextColor(doctorTextColor);
                    textReceivedHolder.avatar.setText(doctor.getDrName());
                }

                // The nickname is preferred for the name label, and whichever value is shown is
                // also written to the debug log.
                if (!TextUtils.isEmpty(doctor.getNickname())) {
                    DebugLog.log("Nickname", doctor.getNickname());
                    textReceivedHolder.doctorName.setText(doctor.getNickname());
                } else {
                    DebugLog.log("DrName", doctor.getDrName());
                    textReceivedHolder.doctorName.setText(doctor.getDrName());
                }

                textReceivedHolder.messageText.setText(
                        EmojiParser.parseEmotions(1, context,
                                textReceivedHolder.messageText, msgContent.getContent()));
                break;

            case imageSendType:
                final ImageSendViewHolder imageSendHolder = (ImageSendViewHolder) holder;
                if (user != null && !TextUtils.isEmpty(user.getUserPhoto())) {
                    imageSendHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(user.getUserPhoto()).into(imageSendHolder.avatar);
                } else {
                    imageSendHolder.avatar.setCurrMode(3);
                    imageSendHolder.avatar.setBackgroundColor(userBackgroundColor);
                    imageSendHolder.avatar.setTextColor(userTextColor);
                    imageSendHolder.avatar.setText(user.getName());
                }

                // Thumbnails are requested at 120×140 dp and cached as the transformed resource.
                // The load-fail icon doubles as the placeholder while loading.
                RequestOptions options = new RequestOptions()
                        .override(ScreenUtils.dpToPx(context, 120.0F), ScreenUtils.dpToPx(context, 140.0F))
                        .error(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));

                // The thumbnail comes from getImgAbbUrl, while taps pass getContent to the viewer.
                Glide.with(context).load(msgContent.getImgAbbUrl()).apply(options).into(imageSendHolder.imageSend);

                imageSendHolder.imageLoading.setImageResource(R.drawable.animation_message_loading_white);
                final AnimationDrawable imageLoadingDrawable =
                        (AnimationDrawable) imageSendHolder.imageLoading.getDrawable();

                // Installed first as the default click action; the failure branch below replaces
                // it with the resend prompt.
                imageSendHolder.imageSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImage(imageSendHolder.imageSend, msgContent.getContent());
                    }
                });

                // Statuses 2 and 0 count as in progress: the image is covered and the spinner
                // runs. Statuses 1 and 3 show the warning icon. Anything else clears every
                // overlay.
                if (message.getStatus() == 2 || message.getStatus() == 0) {
                    // Once progress reaches 100, the percentage label is hidden but the spinner
                    // keeps running until the status changes. For example, progress 42 shows both
                    // spinner and label, while 100 shows only the spinner.
                    if (message.getLoadingProgress() >= 100.0 || message.getStatus() == 4) {
                        imageSendHolder.imageLoading.setVisibility(View.VISIBLE);
                        imageSendHolder.loadingProgress.setVisibility(View.GONE);
                        imageSendHolder.imageSend.setIsCovered(true);
                    } else {
                        imageSendHolder.imageLoading.setVisibility(View.VISIBLE);
                        imageSendHolder.loadingProgress.setVisibility(View.VISIBLE);
                        imageSendHolder.imageSend.setIsCovered(true);
                    }
                    // The label text is refreshed even when hidden, so it is current whenever it
                    // becomes visible.
                    imageSendHolder.loadingProgress.setText(message.getLoadingProgress() + "%");
                    if (!imageLoadingDrawable.isRunning()) {
                        imageLoadingDrawable.start();
                    }
                } else if (message.getStatus() == 1 || message.getStatus() == 3) {
                    // The image is uncovered so the failed thumbnail stays visible beside the
                    // warning icon.
                    imageSendHolder.imageSend.setIsCovered(false);
                    if (imageLoadingDrawable.isRunning()) {
                        imageLoadingDrawable.stop();
                    }
                    imageSendHolder.imageLoading.setVisibility(View.VISIBLE);
                    imageSendHolder.loadingProgress.setVisibility(View.GONE);
                    imageSendHolder.imageLoading.setImageResource(R.mipmap.icon_16_warning);
                    // Tapping a failed image now asks about resending instead of opening the
                    // viewer.
                    imageSendHolder.imageSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendMessage(message, msgContent.getContent(), imageSendHolder.imageSend);
                        }
                    });
                } else {
                    imageSendHolder.imageSend.setIsCovered(false);
                    if (imageLoadingDrawable.isRunning()) {
                        imageLoadingDrawable.stop();
                    }
                    imageSendHolder.imageLoading.setVisibility(View.GONE);
                    imageSendHolder.loadingProgress.setVisibility(View.GONE);
                }

                // Returning true consumes the long press, so releasing the finger does not also
                // trigger the click listener above.
                imageSendHolder.imageSend.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(message);
                        return true;
                    }
                });
                imageSendHolder.imageSend.setOnTouchListener(this);
                break;

            case imageReceivedType:
                ImageReceivedViewHolder imageReceivedHolder = (ImageReceivedViewHolder) holder;
                if (doctor != null && !TextUtils.isEmpty(doctor.getDrPhoto())) {
                    imageReceivedHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(doctor.getDrPhoto()).into(imageReceivedHolder.avatar);
                } else {
                    imageReceivedHolder.avatar.setCurrMode(3);
                    imageReceivedHolder.avatar.setBackgroundColor(doctorBackgroundColor);
                    imageReceivedHolder.avatar.setTextColor(doctorTextColor);
                    imageReceivedHolder.avatar.setText(doctor.getDrName());
                }

                if (!TextUtils.isEmpty(doctor.getNickname())) {
                    imageReceivedHolder.doctorName.setText(doctor.getNickname());
                } else {
                    imageReceivedHolder.doctorName.setText(doctor.getDrName());
                }

                options = new RequestOptions()
                        .override(ScreenUtils.dpToPx(context, 120.0F), ScreenUtils.dpToPx(context, 140.0F))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                        .placeholder(context.getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));

                Glide.with(context).load(msgContent.getImgAbbUrl()).apply(options).into(imageReceivedHolder.imageReceived);

                // Same steps as openImage, written inline. The image's on-screen position and
                // measured size go to ImageActivity together with the visible image URLs.
                imageReceivedHolder.imageReceived.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] location = new int[2];
                        imageReceivedHolder.imageReceived.getLocationOnScreen(location);
                        int w = imageReceivedHolder.imageReceived.getMeasuredWidth();
                        int h = imageReceivedHolder.imageReceived.getMeasuredHeight();
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("currentPath", msgContent.getContent());
                        intent.putExtra("location", location);
                        intent.putExtra("width", w);
                        intent.putExtra("height", h);
                        // The cast holds because getVisibleImageUrls builds an ArrayList.
                        intent.putStringArrayListExtra("urls", (ArrayList<String>) getVisibleImageUrls());
                        context.startActivity(intent);
                    }
                });
                break;

            case voiceSendType:
                final VoiceSendViewHolder voiceSendHolder = (VoiceSendViewHolder) holder;
                if (user != null && !TextUtils.isEmpty(user.getUserPhoto())) {
                    voiceSendHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(user.getUserPhoto()).into(voiceSendHolder.avatar);
                } else {
                    voiceSendHolder.avatar.setCurrMode(3);
                    voiceSendHolder.avatar.setBackgroundColor(userBackgroundColor);
                    voiceSendHolder.avatar.setTextColor(userTextColor);
                    voiceSendHolder.avatar.setText(user.getName());
                }
                // Reset to the static icon on each bind, since a tap swaps in an animated drawable
                // that a recycled holder would otherwise keep.
                voiceSendHolder.voiceIcon.setImageResource(R.mipmap.icon_16_volume3_right);
                voiceSendHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Content holds the audio location, which is parsed as a Uri and handed to
                        // the shared player. The animation is passed to the player and also
                        // started here. Null or empty content shows a toast instead.
                        if (msgContent.getContent() != null && !msgContent.getContent().equals("")) {
                            voiceSendHolder.voiceIcon.setImageResource(R.drawable.animation_volume_play_right);
                            AnimationDrawable animation = (AnimationDrawable) voiceSendHolder.voiceIcon.getDrawable();
                            audioPlayer.play(Uri.parse(msgContent.getContent()), animation);
                            animation.start();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // For a duration of 12, the label reads 12 followed by a double-quote mark.
                voiceSendHolder.voiceDuration.setText(msgContent.getDuration() + "\"");

                voiceSendHolder.voiceLoading.setImageResource(R.drawable.animation_message_loading_gray);
                AnimationDrawable voiceLoadingDrawable =
                        (AnimationDrawable) voiceSendHolder.voiceLoading.getDrawable();

                // Same status grouping as images: 2 and 0 spin. 1 and 3 show the warning icon and
                // offer a retry through showRetryDialog.
                if (message.getStatus() == 2 || message.getStatus() == 0) {
                    voiceSendHolder.voiceLoading.setVisibility(View.VISIBLE);
                    if (!voiceLoadingDrawable.isRunning()) {
                        voiceLoadingDrawable.start();
                    }
                } else if (message.getStatus() == 3 || message.getStatus() == 1) {
                    if (voiceLoadingDrawable.isRunning()) {
                        voiceLoadingDrawable.stop();
                    }
                    voiceSendHolder.voiceLoading.setVisibility(View.VISIBLE);
                    voiceSendHolder.voiceLoading.setImageResource(R.mipmap.icon_16_warning);
                    voiceSendHolder.voiceLoading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRetryDialog(message);
                        }
                    });
                } else {
                    if (voiceLoadingDrawable.isRunning()) {
                        voiceLoadingDrawable.stop();
                    }
                    voiceSendHolder.voiceLoading.setVisibility(View.GONE);
                }

                voiceSendHolder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(message);
                        return true;
                    }
                });
                // Records the press position for the long-press menu, as on text and image rows.
                voiceSendHolder.voiceLayout.setOnTouchListener(this);
                break;

            case voiceReceivedType:
                VoiceReceivedViewHolder voiceReceivedHolder = (VoiceReceivedViewHolder) holder;
                if (doctor != null && !TextUtils.isEmpty(doctor.getDrPhoto())) {
                    voiceReceivedHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(doctor.getDrPhoto()).into(voiceReceivedHolder.avatar);
                } else {
                    voiceReceivedHolder.avatar.setCurrMode(3);
                    voiceReceivedHolder.avatar.setBackgroundColor(doctorBackgroundColor);
                    voiceReceivedHolder.avatar.setTextColor(doctorTextColor);
                    voiceReceivedHolder.avatar.setText(doctor.getDrName());
                }

                if (!TextUtils.isEmpty(doctor.getNickname())) {
                    voiceReceivedHolder.doctorName.setText(doctor.getNickname());
                } else {
                    voiceReceivedHolder.doctorName.setText(doctor.getDrName());
                }

                // Received voice plays the same way using the left-facing icons. It has no status
                // indicator, long-press menu or touch tracking.
                voiceReceivedHolder.voiceIcon.setImageResource(R.mipmap.icon_16_volume3_left);
                voiceReceivedHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (msgContent.getContent() != null && !msgContent.getContent().equals("")) {
                            voiceReceivedHolder.voiceIcon.setImageResource(R.drawable.animation_volume_play_left);
                            AnimationDrawable animation = (AnimationDrawable) voiceReceivedHolder.voiceIcon.getDrawable();
                            audioPlayer.play(Uri.parse(msgContent.getContent()), animation);
                            animation.start();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                voiceReceivedHolder.voiceDuration.setText(msgContent.getDuration() + "\"");
                break;

            case questionnaireReceivedType:
                final QuestionnaireViewHolder questionnaireHolder = (QuestionnaireViewHolder) holder;
                if (doctor != null && !TextUtils.isEmpty(doctor.getDrPhoto())) {
                    questionnaireHolder.avatar.setCurrMode(1);
                    Glide.with(context).asBitmap().load(doctor.getDrPhoto()).into(questionnaireHolder.avatar);
                } else {
                    questionnaireHolder.avatar.setCurrMode(3);
                    questionnaireHolder.avatar.setBackgroundColor(doctorBackgroundColor);
                    questionnaireHolder.avatar.setTextColor(doctorTextColor);
                    questionnaireHolder.avatar.setText(doctor.getDrName());
                }

                if (!TextUtils.isEmpty(doctor.getNickname())) {
                    questionnaireHolder.doctorName.setText(doctor.getNickname());
                } else {
                    questionnaireHolder.doctorName.setText(doctor.getDrName());
                }

                questionnaireHolder.questionTitle.setText(msgContent.getTitle());
                questionnaireHolder.questionDesc.setText(msgContent.getDesc());
                // Shows only the date part of the send timestamp, which is passed to the formatter
                // as milliseconds.
                questionnaireHolder.questionTime.setText(dateFormat.format(message.getSend_timestamp()));

                // question_status 1 picks the view label, and on tap the detail key. Any other
                // value picks the answer label and key.
                if (message.getQuestion_status() == 1) {
                    questionnaireHolder.answerButton.setText(context.getResources().getString(R.string.view_questionnaire));
                } else {
                    questionnaireHolder.answerButton.setText(context.getResources().getString(R.string.answer_questionnaire));
                }
                // The extras identify the doctor and the questionnaire template. The status is
                // read again at tap time, so a change made after binding is picked up.
                questionnaireHolder.answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, UrlWebExtraActivity.class);
                        intent.putExtra("param_url", "https://patient.example/");
                        intent.putExtra("param_mode", 2);
                        intent.setAction("push");

                        if (message.getQuestion_status() == 1) {
                            intent.putExtra("key", "QuestionnaireDetail");
                        } else {
                            intent.putExtra("key", "Questionnaire");
                        }

                        intent.putExtra("did", doctor.getId());
                        intent.putExtra("templateId", msgContent.getTemplate_id());
                        intent.putExtra("tRelaId", msgContent.getTemplate_rela_id());

                        context.startActivity(intent);
                    }
                });
                // No touch listener is registered on this layout. The menu is therefore placed
                // from the last press recorded on another row, or at 0,0 if none was recorded.
                questionnaireHolder.questionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(message);
                        return false;
                    }
                });
                break;

            case adviceReceivedType:
                final AdviceViewHolder adviceHolder = (AdviceViewHolder) holder;
                break;

            case timeType:
                TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
                // A time row shows the timestamp of the row after it, and a time row in last
                // position gets no text set. Markers copy the next message's timestamp, so both
                // values normally agree.
                if (position < getItemCount() - 1) {
                    MessageBean timeMessage = getItem(position + 1);
                    timeViewHolder.timeText.setText(TimeFormatter.formatRelativeTime(timeMessage.getSend_timestamp()));
                }
                break;

            case revokedSelfType:
                RevokedSelfViewHolder revokedSelfViewHolder = (RevokedSelfViewHolder) holder;
                // A message removed by the user shows a fixed notice that names no one.
                revokedSelfViewHolder.timeText.setText("你撤回了一条消息");
                break;

            case revokedOtherType:
                RevokedOtherViewHolder revokedOtherViewHolder = (RevokedOtherViewHolder) holder;
                // The notice quotes the nickname, or the real name when the nickname is empty.
                // doctor is already known to be non-null after the guard.
                if (doctor != null && !TextUtils.isEmpty(doctor.getNickname())) {
                    revokedOtherViewHolder.revokeText.setText("\"" + doctor.getNickname() + "\"撤回了一条消息");
                } else {
                    revokedOtherViewHolder.revokeText.setText("\"" + doctor.getDrName() + "\"撤回了一条消息");
                }
                break;

            case tipsType:
                TipsViewHolder tipsViewHolder = (TipsViewHolder) holder;
                // The last three characters of the chat_tips string are colored indigo. For a
                // 20-character string, the span runs from index 17 to 20.
                String tipsContent = context.getResources().getString(R.string.chat_tips);
                tipsViewHolder.tipsContent.setText(
                        PhoneValidator.colorText(tipsContent, tipsContent.length() - 3, tipsContent.length(),
                                context.getResources().getColor(R.color.indigo)));
                tipsViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the context is not a BaseActivity, the button does nothing.
                        if (context instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) context;
                            // ACTION_CALL dials without further confirmation and needs CALL_PHONE.
                            // Without it, permission is requested with code 2, and the user has to
                            // tap again after granting because nothing here retries.
                            if (hasPermission(baseActivity, Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + 120));
                                context.startActivity(intent);
                            } else {
                                requestPermission(baseActivity, new String[]{Manifest.permission.CALL_PHONE}, 2);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each value that getItemViewType returns maps to a layout here, and the three notice
        // types share item_chat_time.
        switch (viewType) {
            case textReceivedType:
                return new TextReceivedViewHolder(inflater.inflate(R.layout.item_chat_left, parent, false));
            case textSendType:
                return new TextSendViewHolder(inflater.inflate(R.layout.item_chat_right, parent, false));
            case imageReceivedType:
                return new ImageReceivedViewHolder(inflater.inflate(R.layout.item_chat_left_image, parent, false));
            case imageSendType:
                return new ImageSendViewHolder(inflater.inflate(R.layout.item_chat_right_image, parent, false));
            case voiceReceivedType:
                return new VoiceReceivedViewHolder(inflater.inflate(R.layout.item_chat_left_voice, parent, false));
            case voiceSendType:
                return new VoiceSendViewHolder(inflater.inflate(R.layout.item_chat_right_voice, parent, false));
            case videoReceivedType:
                return new VideoSendViewHolder(inflater.inflate(R.layout.item_chat_left_video, parent, false));
            case videoSendType:
                return new VideoReceivedViewHolder(inflater.inflate(R.layout.item_chat_right_video, parent, false));
            case adviceReceivedType:
                return new AdviceViewHolder(inflater.inflate(R.layout.item_chat_doctor_advice, parent, false));
            case adviceSendType:
                return new AdviceSendViewHolder(inflater.inflate(R.layout.item_chat_doctor_advice, parent, false));
            case questionnaireReceivedType:
                return new QuestionnaireViewHolder(inflater.inflate(R.layout.item_chat_left_questionnaire, parent, false));
            case questionnaireSendType:
                return new QuestionnaireViewHolder(inflater.inflate(R.layout.item_chat_right_questionnaire, parent, false));
            case timeType:
                return new TimeViewHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            case revokedSelfType:
                return new RevokedSelfViewHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            case revokedOtherType:
                return new RevokedOtherViewHolder(inflater.inflate(R.layout.item_chat_time, parent, false));
            case tipsType:
                return new TipsViewHolder(inflater.inflate(R.layout.item_chat_tips, parent, false));
            // Not reached for any value getItemViewType produces, but it keeps any other viewType
            // from getting a null holder.
            default:
                return new TextReceivedViewHolder(inflater.inflate(R.layout.item_chat_left, parent, false));
        }
    }

    /**
     * Below API 23 nothing is requested, because permissions are granted at install. The result of
     * a request arrives in the activity's onRequestPermissionsResult.
     */
    protected void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The status is read when a resend is picked, not when the dialog opens. 1 (upload failed) and
     * 3 go to resendFileMessage, which uploads again before sending; any other status does nothing.
     */
    public void showRetryDialog(final MessageBean message) {
        ResendDialog resendDialog = new ResendDialog.Builder(context).build();
        message.setToken(token);
        resendDialog.setOnResendListener(new ResendDialog.OnResendListener() {
            @Override
            public void onResend() {
                if (message.getStatus() == 1 || message.getStatus() == 3) {
                    listener.resendFileMessage(message);
                }
            }
        });
        resendDialog.show();
    }

    /**
     * Lets the owner stop playback on the shared player, which the constructor always creates.
     */
    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Collects the content path of every image row from the first to the last visible position, in
     * list order. recyclerView must be set and use a LinearLayoutManager, or the cast fails.
     */
    private List<String> getVisibleImageUrls() {
        List<String> urls = new ArrayList<>();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            // Matches msg_type "image" directly, so sent and received images are both included and
            // time and tips rows are skipped.
            if (data.get(i).getMsg_type().equals("image")) {
                urls.add(data.get(i).getMsg_content().getContent());
            }
        }
        return urls;
    }

    /**
     * Added only when both user and doctor exist. The sender is the user's username, but the
     * "tips" type still routes it to tipsType. The id is "tips" followed by the current
     * millisecond count. It keeps status 0: status 4 marks server records, which fetchHistory
     * counts as its skip and the doctorResponse scan takes as lastMsgId.
     */
    private void addTipsMessage() {
        if (user != null && doctor != null) {
            MessageBean message = new MessageBean();
            message.setMsg_type("tips");
            message.setSender_id(user.getUsername());
            message.setReceiver_id(doctor.getDrUserName());
            message.setSend_timestamp(System.currentTimeMillis());
            message.setMsg_id("tips" + System.currentTimeMillis());
            data.add(message);
        }
    }

    /**
     * Sends the tapped view's on-screen position and measured size along with the path, so
     * ImageActivity gets the starting geometry of the thumbnail.
     */
    final void openImage(ImageView imageView, String path) {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int w = imageView.getMeasuredWidth();
        int h = imageView.getMeasuredHeight();
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("currentPath", path);
        intent.putExtra("location", location);
        intent.putExtra("width", w);
        intent.putExtra("height", h);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) getVisibleImageUrls());
        context.startActivity(intent);
    }

    private void showMessageMenu(MessageBean message) {
        final List<String> list = new ArrayList<>();
        // For example, a message sent 100000 ms ago gets the option. One sent 200000 ms ago does
        // not, and the dialog is still built and shown with an empty list.
        if (System.currentTimeMillis() - message.getSend_timestamp() < recallWindowMillis) {
            list.add("撤销");
        }
        MiniListDialog miniListDialog = new MiniListDialog.Builder(context).build(list);
        // The position comes from the last recorded touch. computePopupY takes the item count so
        // it can lift the popup far enough when opening upward.
        miniListDialog.setPosition(computePopupX(), computePopupY(list.size()));
        miniListDialog.setOnItemSelectListener(new MiniListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Index 0 can only be the single option, and choosing it hands the message id to
                // cancelUpload.
                if (position == 0) {
                    listener.cancelUpload(message.getMsg_id());
                }
            }
        });
        miniListDialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press is recorded; moves and releases leave the stored coordinates unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) event.getRawX();
            lastTouchY = (int) event.getRawY();
        }
        // Returns false so the view still handles the event itself, and its long-click listener
        // can still fire.
        return false;
    }

    /**
     * Appends one message, first inserting a time row when the message is more than timeGapMillis
     * newer than the current last row. For example, with the last row at 1000000, a message at
     * 1400000 gives a gap of 400000, so both rows are appended. A message at 1200000 is appended
     * alone.
     */
    public void addMessage(MessageBean data) {
        if (getItemCount() > 0) {
            long timeDiff = data.getSend_timestamp() - getItem(getItemCount() - 1).getSend_timestamp();
            if (timeDiff > timeGapMillis) {
                List<MessageBean> messages = new ArrayList<>();
                messages.add(createTimeMessage(data));
                messages.add(data);
                // super.addAll is called so the overridden addAll does not run insertTimeStamps
                // again on this pair.
                super.addAll(messages);
            } else {
                super.add(data);
            }
        } else {
            // With an empty list, no time row is placed before the first message.
            super.add(data);
        }
    }

    @Override
    public void addAll(List<MessageBean> data) {
        // Markers go only between messages inside the batch. None is added between the current
        // last row and the batch's first message.
        List<MessageBean> list = insertTimeStamps(data);
        super.addAll(list);
    }

    @Override
    public void addAllToFront(List<MessageBean> data) {
        // Likewise for older history: nothing is inserted between the batch's last message and the
        // current first row.
        List<MessageBean> list = insertTimeStamps(data);
        super.addAllToFront(list);
    }

    /**
     * Mutates and returns the given list, inserting a time row before each message that is more
     * than timeGapMillis after its predecessor. It expects ascending timestamps, since a negative
     * gap never adds a marker. The list must support add at an index.
     */
    private List<MessageBean> insertTimeStamps(List<MessageBean> data) {
        int size = data.size();
        // Walks backwards, so an insertion at i only shifts elements that were already visited.
        // For example, with timestamps 0, 400000 and 500000: at i = 2 the gap is 100000 and
        // nothing is added. At i = 1 the gap is 400000, so a marker stamped 400000 goes in at
        // index 1.
        for (int i = size - 1; i >= 1; i--) {
            long timeDiff = data.get(i).getSend_timestamp() - data.get(i - 1).getSend_timestamp();
            if (timeDiff > timeGapMillis) {
                // Built the same way as createTimeMessage. Its status of 4 and "-"-prefixed ids
                // keep it from matching either party.
                MessageBean timeMessage = new MessageBean();
                timeMessage.setStatus(4);
                timeMessage.setSend_timestamp(data.get(i).getSend_timestamp());
                timeMessage.setMsg_type("time");
                timeMessage.setSender_id("-" + System.currentTimeMillis());
                timeMessage.setReceiver_id("-" + System.currentTimeMillis());
                timeMessage.setMsg_id(System.currentTimeMillis() + "-" + System.currentTimeMillis());
                data.add(i, timeMessage);
            }
        }
        return data;
    }

    /**
     * Copies the given message's timestamp, so the time row shows when that message was sent.
     * Sender and receiver ids are "-" plus the current millisecond count, which matches neither
     * party, and the id joins two millisecond counts with a dash.
     */
    private MessageBean createTimeMessage(MessageBean message) {
        MessageBean timeMessage = new MessageBean();
        timeMessage.setStatus(4);
        timeMessage.setSend_timestamp(message.getSend_timestamp());
        timeMessage.setMsg_type("time");
        timeMessage.setSender_id("-" + System.currentTimeMillis());
        timeMessage.setReceiver_id("-" + System.currentTimeMillis());
        timeMessage.setMsg_id(System.currentTimeMillis() + "-" + System.currentTimeMillis());
        return timeMessage;
    }

    /**
     * The token is attached as soon as the dialog is built, even if no resend is chosen. Status is
     * read when a resend is picked: 1 (upload failed) and 3 go to resendImageMessage, which uploads
     * again before sending. After that, the tap opens the viewer again whatever the status.
     */
    private void resendMessage(final MessageBean message, final String path, final ImageView imageView) {
        ResendDialog resendDialog = new ResendDialog.Builder(context).build();
        message.setToken(token);
        resendDialog.setOnResendListener(new ResendDialog.OnResendListener() {
            @Override
            public void onResend() {
                if (message.getStatus() == 1 || message.getStatus() == 3) {
                    listener.resendImageMessage(message);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImage(imageView, path);
                    }
                });
            }
        });
        resendDialog.show();
    }

    /**
     * The popup opens below the touch in the upper half of the screen and above it in the lower
     * half, reserving 120 px plus 135 px per item. For example, with a height of 1920, a touch at
     * 1500 and one item give 1500 - 255 = 1245. The result is written back to lastTouchY, so a
     * second call without a new touch shifts it further. context must be an Activity.
     */
    private int computePopupY(int size) {
        if (lastTouchY < ScreenUtils.getScreenHeight((Activity) context) / 2) {
            lastTouchY += 120;
        } else {
            lastTouchY -= 120 + size * 135;
        }
        return lastTouchY;
    }

    /**
     * Touches in the right half are moved left by a third of the screen width, and left-half
     * touches are used as they are. For example, width 1080 and x 900 give 900 - 360 = 540. The
     * value is stored back into lastTouchX, and context must be an Activity.
     */
    private int computePopupX() {
        if (lastTouchX > ScreenUtils.getScreenWidth((Activity) context) / 2) {
            lastTouchX -= ScreenUtils.getScreenWidth((Activity) context) / 3;
        }
        return lastTouchX;
    }

    /**
     * Before API 23, install-time grants cover every declared permission, so true is returned
     * without checking.
     */
    protected boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}

/*
 * Shows a screen of five buttons, each of which triggers one share operation on a
 * QqShareDispatcher created with this activity. onCreate inflates the layout, builds the
 * dispatcher, then binds the buttons, and onClick routes each tap by view id. The message to share
 * comes from the launching intent's "shareMessage" extra.
 */
package com.jalrodor.lqqq.share.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalrodor.lqqq.share.bean.ShareMessage;

import share.dispatch.QqShareDispatcher;
import app.resource.LayoutId;
import app.resource.ViewId;

public class ShareActivity extends ShareBaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before any button is wired, so it is already set by the time onClick can
     * run.
     */
    private QqShareDispatcher shareDispatcher;

    private Button textAndImageButton;
    private Button imageQqButton;
    private Button audioQqButton;
    private Button appButton;
    private Button zoneButton;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout; the activity
     * itself is the one click listener shared by all five buttons.
     */
    private void initViews(){
        textAndImageButton = findViewById(ViewId.share_text_and_image);
        imageQqButton = findViewById(ViewId.share_image_qq);
        audioQqButton = findViewById(ViewId.share_audio_qq);
        appButton = findViewById(ViewId.share_app);
        zoneButton = findViewById(ViewId.share_to_zone);

        textAndImageButton.setOnClickListener(ShareActivity.this);
        imageQqButton.setOnClickListener(ShareActivity.this);
        audioQqButton.setOnClickListener(ShareActivity.this);
        appButton.setOnClickListener(ShareActivity.this);
        zoneButton.setOnClickListener(ShareActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewId.share_text_and_image) {//分享网页
            shareDispatcher.shareWebPage();
        } else if (id == ViewId.share_image_qq) {//分享本地图片
            shareDispatcher.shareLocalImage();
        } else if (id == ViewId.share_audio_qq) {//分享音乐
            shareDispatcher.shareMusic();
        } else if (id == ViewId.share_app) {//分享图片
            shareDispatcher.shareImage();
        } else if (id == ViewId.share_to_zone) {//分享多张图片
            shareDispatcher.shareImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutId.activity_we_chat_share_layout);

        shareDispatcher = new QqShareDispatcher(this);

        initViews();


    }

    /**
     * Reads the Parcelable extra afresh on every call rather than caching it, and returns null if
     * the intent carries no such extra.
     */
    @Override
    public ShareMessage getShareMessage() {
        return getIntent().getParcelableExtra("shareMessage");
    }
}

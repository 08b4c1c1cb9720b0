/*
 * Presents a bottom panel listing share targets from a ShareTargetAdapter. Choosing one sets a
 * scene number on the ShareMessage taken from the launching intent, asks a ShareTypeRouter to
 * share, and closes the activity. onCreate sizes the window, loads the message, then builds the
 * views and attaches listeners in that order, because the listeners are set on the views found in
 * initViews.
 */
package com.jalrodor.lqqq.share.view;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodor.lqqq.share.bean.ShareMessage;

import ui.share.ShareTargetAdapter;
import share.dispatch.ShareTypeRouter;
import app.resource.LayoutId;
import app.resource.ViewId;

public class WeShareActivity extends ShareBaseActivity {

    /**
     * Held here and returned by getShareMessage, so a scene chosen in the grid is what any reader
     * of that method sees afterwards.
     */
    private ShareMessage shareMessage;
    private ShareTypeRouter weChatSender;
    private GridView shareGrid;
    private TextView cancelView;
    private ShareTargetAdapter optionAdapter;

    private void initShareMessage(){
        /*---------------初始化对象---------------------*/
        shareMessage = this.getIntent().getParcelableExtra("shareMessage");
        // Without the extra, the user sees a toast and the activity is asked to finish.
        if (shareMessage == null) {
            Toast.makeText(this, "分享数据为空！", Toast.LENGTH_LONG).show();
            this.finish();
        }
        weChatSender = new ShareTypeRouter(this);
    }

    private void setListeners(){
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("---onItemClick",optionAdapter.getItem(position));
                // The three known labels select scene 0, 1 or 2 in the order listed; any other
                // label leaves the scene as it arrived in the intent, yet sharing still goes
                // ahead.
                switch (optionAdapter.getItem(position)) {
                    case "微信好友":
                        shareMessage.setScene(0);
                        break;
                    case "微信朋友圈":
                        shareMessage.setScene(1);
                        break;
                    case "微信收藏":
                        shareMessage.setScene(2);
                        break;
                }

                weChatSender.share();
                //分享后直接关闭当前界面
                WeShareActivity.this.finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeShareActivity.this.finish();
            }
        });
    }

    private void initViews() {
        shareGrid = this.findViewById(ViewId.share_grid);
        cancelView = this.findViewById(ViewId.share_cancel);

        //初始化List数据
        optionAdapter = new ShareTargetAdapter(this);
        shareGrid.setAdapter(optionAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutId.activity_test);

        // Makes the window span the screen width, take only its content's height and sit at the
        // bottom, so it shows as a bottom panel.
        WindowManager.LayoutParams mLayoutParams =  this.getWindow().getAttributes();
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.gravity =  Gravity.BOTTOM;
        this.getWindow().setAttributes(mLayoutParams);

        initShareMessage();
        initViews();
        setListeners();


    }


    @Override
    public ShareMessage getShareMessage() {
        return shareMessage;
    }

}

package com.jalrodor.lqqq.share.view;

import android.app.Activity;

import com.jalrodor.lqqq.share.bean.ShareMessage;

/**
 * Base of the share screens: each one gives the message its share buttons send.
 */
public abstract class ShareBaseActivity extends Activity {

    public abstract ShareMessage getShareMessage();
}

/*
 * Native login screen with two modes, SMS code and password, switched by one text link. The
 * confirm button checks the network and then asks LoginPresenter either for a code or for a
 * password login, and the Alipay and WeChat rows also hand off to the presenter. A receiver for
 * the "doctorDestroy" broadcast closes the screen; it is registered in initData and unregistered
 * in onDestroy. The launch action "reLogin" shows a session-expired dialog, and "auto" opens
 * ImproveMsgActivity on top.
 */
package app.com.kk_doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;

import app.login.LoginPresenter;
import app.net.HttpUtil;

import dialog.NormalDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener{
	private EditText accountInput, passwordInput;
	private TextView tipsText,modeSwitch, forgotLink;
	private Button confirmButton;
	private ImageView aliIcon,wechatIcon;
	private LinearLayout aliButton,wechatButton;
	private View passwordLine;
	/**
	 * Registered in initData and set back to null in onDestroy after unregistering.
	 */
	private FinishReceiver finishReceiver;
	private int loginMode = 0;//0是使用验证码，1是密码
	private LoginPresenter presenter;

	/**
     * 切换登陆模式
     */
	private void toggleLoginMode(){
		// Switching to password mode shows the password field and its divider and hides the tips;
		// each link label names the other mode, and the confirm label matches the current one.
		if(loginMode==0){
			tipsText.setVisibility(View.GONE);
			passwordInput.setVisibility(View.VISIBLE);
			passwordLine.setVisibility(View.VISIBLE);
			modeSwitch.setText("验证码登录");
			confirmButton.setText("登录");
			loginMode=1;
		}else{
			tipsText.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.GONE);
			passwordLine.setVisibility(View.GONE);
			modeSwitch.setText("密码登录");
			confirmButton.setText("获取验证码");
			loginMode=0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.login_mode:
				toggleLoginMode();
				break;
			case R.id.login_confirm:
				// Offline clicks stop here, before any presenter call.
				if(!HttpUtil.isNetworkAvailable(MyApplication.appContext)){
					Toast.makeText(MyApplication.appContext,"请检查网络连接是否正常",Toast.LENGTH_LONG).show();
					return;
				}
				if(loginMode==0){ //使用验证码
					// In code mode only the account is sent; the password field is hidden and not
					// read.
					presenter.requestSmsCode(accountInput.getText().toString());
				}else if(loginMode==1){ //使用密码
					presenter.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString());
				}
				break;
			case R.id.login_forgot: //忘记密码
				startActivity(new Intent(this,RetrieveActivity.class));
				break;
			case R.id.ll_login_ali:
				presenter.fetchAlipayParams();
				break;
			case R.id.ll_login_wechat:
				presenter.startWeChatAuth();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData creates the presenter before any click handler is attached by initListeners,
		// and initViews must run before initListeners so the buttons exist.
		initData();
		initViews();
		initListeners();
		//如果是未完善信息
		if(getIntent()!=null&&getIntent().getAction()!=null&&getIntent().getAction().equals("auto")){
			startActivity(new Intent(LoginNewActivity.this,ImproveMsgActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep a second onDestroy from unregistering twice.
		if(finishReceiver!=null){
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		super.onDestroy();
	}


	@Override
	protected void initData() {
		finishReceiver = new FinishReceiver();
		// Any broadcast with action "doctorDestroy" finishes this screen through FinishReceiver.
		IntentFilter intentFilter = new IntentFilter("doctorDestroy");
		registerReceiver(finishReceiver, intentFilter);
		presenter = new LoginPresenter(this);
		Intent intent = getIntent();
		// A "reLogin" launch shows a notice dialog only; nothing else is cleared here.
		if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("reLogin")) {
			showSessionExpired();
		}
	}

	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
		modeSwitch.setOnClickListener(this);
		forgotLink.setOnClickListener(this);
		aliButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		accountInput = findViewById(R.id.login_account);
		passwordInput = findViewById(R.id.login_password);
		tipsText = findViewById(R.id.login_tips);
		confirmButton = findViewById(R.id.login_confirm);
		modeSwitch = findViewById(R.id.login_mode);
		forgotLink = findViewById(R.id.login_forgot);
		aliButton = findViewById(R.id.ll_login_ali);
		wechatButton = findViewById(R.id.ll_login_wechat);
		aliIcon = findViewById(R.id.login_ali);
		wechatIcon = findViewById(R.id.login_wechat);
		passwordLine = findViewById(R.id.password_line);
		// Both login icons are loaded with a circle crop through Glide.
		Glide.with(this).load(R.mipmap.pay_ali).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(aliIcon);
		Glide.with(this).load(R.mipmap.pay_wx).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(wechatIcon);
	}


	private void showSessionExpired() {
		NormalDialog normalDialog=new NormalDialog.Builder(this).build();
		normalDialog.setTitleText("温馨提示");
		normalDialog.setMessageText("登录失效，请重新登录");
		normalDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
		normalDialog.setConfirmText("确定");
		normalDialog.show();
	}

	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes whatever the broadcast carries.
			finish();
		}
	}
}

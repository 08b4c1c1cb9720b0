/*
 * Profile screen that shows the patient's avatar, name and summary counts, and opens a web page
 * for each menu entry. Once the view exists, initViews looks up the widgets and bindClickListeners
 * wires them. initViews must run first, because the listeners are set on the fields it fills. Each
 * tap starts UrlWebActivity with the same base URL, mode 2, a click timestamp and action
 * "doctorOpen", plus a jsBody naming the page. Each onResume posts two requests, parses their JSON
 * with Gson on the UI thread, and passes the patient's name and photo to the host when it
 * implements MineListener.
 */
package app.ui;

import app.util.ApiEndpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.UrlWebActivity;
import app.com.kk_doctor.bean.MineBean;
import app.com.kk_doctor.bean.MineInfo;
import app.com.kk_doctor.bean.PatData;
import app.com.kk_doctor.bean.Patient;
import app.com.kk_doctor.view.RoundImageView;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
	private Toolbar toolbar;
	private RelativeLayout settingsLayout;
	private RoundImageView avatar;
	private TextView nameText, healthFileText, medicineBoxText, emergencyContactText, orderText;
	private LinearLayout updateInfoLayout, healthFileLayout, medicineBoxLayout, emergencyLayout, orderLayout, feedbackLayout,
			aboutUsLayout;
	/**
	 * Handled by its own listener rather than by onClick, because its page name is not a fixed
	 * literal.
	 */
	private RelativeLayout diseaseLayout;
	/**
	 * Set in onAttach only when the host implements MineListener; otherwise it stays null.
	 */
	private MineListener listener;

	public MineFragment() {
		// Required empty public constructor
	}

	/**
	 * 绑定监听器绑定实现对象
	 */
	private void bindClickListeners() {
		updateInfoLayout.setOnClickListener(this);
		healthFileLayout.setOnClickListener(this);
		medicineBoxLayout.setOnClickListener(this);
		emergencyLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);

		diseaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), UrlWebActivity.class);
				intent.putExtra("param_url", "https://patient.example/");
				intent.putExtra("param_mode", 2);
				intent.putExtra("clickTime", System.currentTimeMillis());
				intent.setAction("doctorOpen");
				// The page name here comes from the endpoint's getUrl value instead of a literal.
				intent.putExtra("jsBody", "{name: '" + ApiEndpoint.DISEASELIST.getUrl() + "'}");
				startActivity(intent);
			}
		});

		settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), UrlWebActivity.class);
				intent.putExtra("param_url", "https://patient.example/");
				intent.putExtra("param_mode", 2);
				intent.putExtra("clickTime", System.currentTimeMillis());
				intent.setAction("doctorOpen");
				intent.putExtra("jsBody", "{name: 'MySet'}");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Common extras are filled before the switch, which adds only the page name. An id not
		// listed below still starts the activity, just without jsBody.
		Intent intent = new Intent(getActivity(), UrlWebActivity.class);
		intent.putExtra("param_url", "https://patient.example/");
		intent.putExtra("param_mode", 2);
		intent.putExtra("clickTime", System.currentTimeMillis());
		intent.setAction("doctorOpen");
		switch (v.getId()){
			case R.id.update_info:
				intent.putExtra("jsBody", "{name: '" + "PatientInfo" + "'}");
				break;
			case R.id.view_health_file:
				intent.putExtra("jsBody", "{name: '" + "HealthRecord" + "'}");
				break;
			case R.id.view_medicine_box:
				// The medicine box entry returns before startActivity, so tapping it opens
				// nothing.
				return;

			case R.id.view_emergency_contact:
				intent.putExtra("jsBody", "{name: '" + "SetSos" + "'}");
				break;
			case R.id.view_my_order:
				intent.putExtra("jsBody", "{name: '" + "MyOrder" + "'}");
				break;
			case R.id.feedback:
				intent.putExtra("jsBody", "{name: '" + "OpinionList" + "'}");
				break;
			case R.id.about_us:
				intent.putExtra("jsBody", "{name: '" + "AboutUs" + "'}");
				break;
		}
		startActivity(intent);
	}

	private void initViews(View view) {
		toolbar = view.findViewById(R.id.mine_toolbar);
		settingsLayout = view.findViewById(R.id.rl_set);
		avatar = view.findViewById(R.id.user_avatar);
		nameText = view.findViewById(R.id.user_name);
		healthFileText = view.findViewById(R.id.health_file);
		medicineBoxText = view.findViewById(R.id.medicine_box);
		emergencyContactText = view.findViewById(R.id.emergency_contact);
		orderText = view.findViewById(R.id.my_order);
		updateInfoLayout = view.findViewById(R.id.update_info);
		healthFileLayout = view.findViewById(R.id.view_health_file);
		medicineBoxLayout = view.findViewById(R.id.view_medicine_box);
		emergencyLayout = view.findViewById(R.id.view_emergency_contact);
		orderLayout = view.findViewById(R.id.view_my_order);
		feedbackLayout = view.findViewById(R.id.feedback);
		aboutUsLayout = view.findViewById(R.id.about_us);
		diseaseLayout = view.findViewById(R.id.rl_disease);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
	}

	private void showMineInfo(MineInfo info) {
		healthFileText.setText(info.getHealth());
		emergencyContactText.setText(info.getContact());
		// The order count is shown only when positive; zero or less leaves the layout's text as it
		// is.
		if(info.getOrderTrade() > 0)
			orderText.setText("" + info.getOrderTrade());
	}

	private void notifyListener(String name, String url){
		// Skipped when the host does not implement MineListener.
		if(listener != null)
			listener.onPatientInfo(name, url);
	}

	public static MineFragment newInstance() {
		return new MineFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof MineListener)
			listener = (MineListener)context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the data refreshes after returning from a page opened here.
		loadPatientInfo();
		loadMineInfo();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		// initViews must come before bindClickListeners, which dereferences the fields it sets.
		initViews(view);
		bindClickListeners();
	}

	private void initData() {
	}

	private void loadMineInfo() {
		// Posts an empty body. Only onSuccessOnUi does work, so parsing and view updates run on
		// the UI thread; errors are ignored.
		HttpUtil.getInstance().postJson("https://patient.example/ptapi/patient/v1/findPatientSetMessage", "", new BaseHttpCallback() {
			@Override
			public void onSuccess(String json) {

			}

			@Override
			public void onSuccessOnUi(String json) {
				Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
				MineBean bean = gson.fromJson(json, MineBean.class);
				// The data object goes straight to showMineInfo, which reads its health, contact
				// and order fields.
				MineInfo info = bean.getData();
				showMineInfo(info);
			}

			@Override
			public void onError(String code, String msg) {

			}
		});
	}

	private void loadPatientInfo() {
		HttpUtil.getInstance().postJson("https://patient.example/ptapi/patient/v1/findPatientById", "", new BaseHttpCallback() {
			@Override
			public void onSuccess(String json) {

			}

			@Override
			public void onSuccessOnUi(String json) {
				Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
				PatData data = gson.fromJson(json, PatData.class);
				Patient patient = data.getData();
				// Skips the update once the fragment is detached, since Glide.with needs the
				// activity.
				if(getActivity() != null){
					Glide.with(getActivity()).load(patient.getPatPhoto()).into(avatar);
					nameText.setText(patient.getPatName());
					// Gives the host the same name and photo URL that were just shown.
					notifyListener(patient.getPatName(), patient.getPatPhoto());
				}
			}

			@Override
			public void onError(String code, String msg) {

			}
		});
	}

	/**
	 * Implemented by the host activity to receive the patient's name and photo URL after each
	 * successful load.
	 */
	public interface MineListener {
		void onPatientInfo(String name, String photoPath);
	}
}

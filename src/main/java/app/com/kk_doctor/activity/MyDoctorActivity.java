/*
 * Shows one of the patient's doctors and sends the chat button and a grid of service entries to
 * other screens. onCreate reads the doctor from the intent, builds the menu, then fetches the
 * current user. If only an id came in, the doctor is fetched after the user, because that lookup
 * needs the patient id. The user and doctor fields are both needed before chat or any menu entry
 * opens, and isLoaded enforces this. isExpired goes to the chat and advice screens, and inverted
 * it becomes the pay flag of the web pages.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.NameLinkImage;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;
import app.com.kk_doctor.bean.doctor.DoctorStatus;
import app.com.kk_doctor.bean.net.FindDoctorResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.bean.user.User;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的医生界面: the page of a doctor who serves the patient. It shows the doctor, opens the chat
 * with them and offers the services of the relation as a menu (NameLinkImage.menuIcons and
 * nameToKeyMap): long-term and short-term advices, the medicine chest, and the other entries as
 * web pages. Opened with a list row (key_MyDoctorActivity_data) or a doctor id
 * (key_MyDoctorActivity_doctorid), in which case the doctor is looked up with findDoctorById.
 */
public class MyDoctorActivity extends BaseActivity {

    /**
     * Menu entries, in the order shown.
     */
    private static final int[] MENU_NAMES = {R.string.long_term_advice, R.string.short_term_advice,
            R.string.inspection_manager, R.string.observation_manager, R.string.course_record,
            R.string.doctor_questionnaire, R.string.prescription_management, R.string.medicine_chest,
            R.string.stay_tuned};
    /**
     * Entries per menu row: the nine names give three full rows of three.
     */
    private static final int MENU_COLUMNS = 3;

    private Toolbar toolbar;
    private ImageView avatarView;
    private TextView nameView;
    private TextView hospitalView;
    private LinearLayout menuLayout;
    private Button chatButton;

    /**
     * Taken from the list row's id or from the id extra; loadDoctor refuses to query while it is
     * empty.
     */
    private String doctorId;
    /**
     * Filled at start from a list row, or later by loadDoctor; null until one of them runs.
     */
    private Doctor doctor;
    /**
     * The patient, with the doctor set once both are known.
     */
    private User user;
    /**
     * True when the service of this doctor has run out (DoctorStatus.Out).
     */
    private boolean isExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, which shows the doctor at once when the row already
        // supplied it. loadCurrentUser runs last because its callbacks write into the views found
        // in initViews.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
        loadCurrentUser();
    }

    @Override
    protected void initData() {
        // A full list row wins over a bare id; with a row, no doctor lookup is needed later.
        DoctorListItemBean item = (DoctorListItemBean) getIntent().getSerializableExtra("key_MyDoctorActivity_data");
        if (item != null) {
            doctor = new Doctor();
            doctor.fillFromDoctorListItemBean(item);
            // The comparison is made on the Out code, so a null status from the row counts as not
            // expired.
            isExpired = DoctorStatus.Out.getCode().equals(item.getServiceStatus());
            doctorId = item.getId();
        } else {
            doctorId = getIntent().getStringExtra("key_MyDoctorActivity_doctorid");
        }
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.mydoctor_toolbar);
        avatarView = findViewById(R.id.mydoctor_avatar);
        nameView = findViewById(R.id.mydoctor_name);
        hospitalView = findViewById(R.id.mydoctor_hospital);
        menuLayout = findViewById(R.id.mydoctor_menu);
        chatButton = findViewById(R.id.mydoctor_chat);

        // Starts null, but i = 0 satisfies 0 % 3 == 0, so a row always exists before the first
        // addView.
        LinearLayout row = null;
        for (int i = 0; i < MENU_NAMES.length; i++) {
            // A new row starts at i = 0, 3 and 6, so entries 0–2, 3–5 and 6–8 share a row.
            if (i % MENU_COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                menuLayout.addView(row);
            }
            // The shown string is captured for the click and is also the lookup key into menuIcons
            // and nameToKeyMap, so those maps must be keyed by the same localized text.
            final String name = getString(MENU_NAMES[i]);
            // Inflated against the row without attaching, so the item's layout params resolve; the
            // item is added explicitly below.
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_mydoctor_menu, row, false);
            ((ImageView) itemView.findViewById(R.id.mydoctor_menu_icon)).setImageResource(NameLinkImage.menuIcons.get(name));
            ((TextView) itemView.findViewById(R.id.mydoctor_menu_name)).setText(name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu(name);
                }
            });
            // Zero width with weight 1 splits each row into three equal cells.
            row.addView(itemView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Only a doctor from a list row is known here; otherwise showDoctor runs once loadDoctor
        // succeeds.
        if (doctor != null) {
            showDoctor();
        }
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs both the patient and the doctor; until then the user only sees the
                // loading toast.
                if (!isLoaded()) {
                    return;
                }
                Intent intent = new Intent(MyDoctorActivity.this, ConversationActivity.class);
                // The user object already carries the doctor through setDoctor, so the doctor is
                // not passed separately.
                intent.putExtra("user", user);
                intent.putExtra("isExpired", isExpired);
                startActivity(intent);
            }
        });
    }

    /**
     * The id of the doctor this page shows; PushService skips notifications of that doctor while
     * the page is on top.
     */
    public String getDoctorId() {
        // Null when the intent carried neither a row nor an id extra.
        return doctorId;
    }

    /**
     * Tells the user to wait while the patient or the doctor is still loading.
     */
    private boolean isLoaded() {
        // Both are filled asynchronously, so either can still be null right after the page opens.
        if (user == null || doctor == null) {
            Toast.makeText(this, R.string.mydoctor_loading, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showDoctor() {
        // Loads the doctor's photo through Glide, cropped to a circle.
        Glide.with(this)
                .load(doctor.getDrPhoto())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);
        nameView.setText(doctor.getDrName());
        toolbar.setTitle(doctor.getDrName());
        // A null hospital becomes empty, and the department is appended after a space. Hospital
        // "H" with department "D" shows "H D"; a null hospital with "D" gives " D", which trim
        // turns into "D".
        String hospital = doctor.getDrHospital() == null ? "" : doctor.getDrHospital();
        if (!TextUtils.isEmpty(doctor.getDrDepartment())) {
            hospital = hospital + " " + doctor.getDrDepartment();
        }
        hospitalView.setText(hospital.trim());
    }

    /**
     * Opens the entry whose shown name is given: its key (nameToKeyMap) picks the screen.
     */
    private void openMenu(String name) {
        if (!isLoaded()) {
            return;
        }
        // The key, not the shown name, picks the screen, so translations of the names do not
        // change the routing.
        String key = NameLinkImage.nameToKeyMap.get(name);
        Intent intent;
        // Each key is compared as resource.equals(key), so a key with no match falls through to
        // the web page branch.
        if (getString(R.string.key_long_term_advice).equals(key)) {
            intent = new Intent(this, AdviceListActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("doctor", doctor);
            intent.putExtra("isExpired", isExpired);
        } else if (getString(R.string.key_short_term_advice).equals(key)) {
            intent = new Intent(this, AdviceTempListActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("doctor", doctor);
            intent.putExtra("isExpired", isExpired);
        } else if (getString(R.string.key_medicine_chest).equals(key)) {
            intent = new Intent(this, DrugChestActivity.class);
            // The medicine chest needs only the relation id and the patient's account name;
            // isExpired is not passed.
            intent.putExtra("relaId", doctor.getRelaId());
            intent.putExtra("account", user.getUsername());
        } else if (getString(R.string.key_stay_tuned).equals(key)) {
            // 敬请期待: nothing to open yet
            Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The other services are web pages named by their key, for this doctor relation
            intent = new Intent(this, UrlWebActivity.class);
            intent.setAction("doctorOpen");
            intent.putExtra("param_url", "https://portal.example/");
            intent.putExtra("param_mode", 2);
            intent.putExtra("clickTime", System.currentTimeMillis());
            // Builds a JS object literal naming the page by its key. For key "k", doctor id "7",
            // relaId "9" and a service that has not expired, it is {name: 'k',query:
            // {did:'7',relaId:'9',pay:'true'}}, so pay is the text of !isExpired.
            String jsBody = "{name: '" + key + "',query: {did:'" + doctor.getId() + "',relaId:'" + doctor.getRelaId() + "',pay:'" + !isExpired + "'}}";
            intent.putExtra("jsBody", jsBody);
            DebugLog.log("jsBody", jsBody);
        }
        startActivity(intent);
    }

    /**
     * 查询当前用户，没有医生数据时再按id查询医生
     */
    private void loadCurrentUser() {
        // Only the OnUi callbacks do work, since they touch fields and views; the plain ones are
        // left empty.
        HttpUtil.getInstance().get("https://app.medsite.example/auth/current_user", new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                CurrentUserBean currentUserBean = gson.fromJson(json, CurrentUserBean.class);
                CurrentUser currentUser = currentUserBean.getData();
                // Without data the user field stays null, so chat and every menu entry keep
                // showing the loading toast.
                if (currentUser == null) {
                    return;
                }
                user = new User();
                user.fillFromCurrentUser(currentUser);
                // A doctor from a list row is attached at once. Otherwise the doctor is looked up
                // with this patient id, which is why the lookup waits for the user.
                if (doctor != null) {
                    user.setDoctor(doctor);
                } else {
                    loadDoctor(currentUser.getId());
                }
            }

            @Override
            public void onError(String code, String message) {

            }

            @Override
            public void onErrorOnUi(String code, String message) {
                Toast.makeText(MyDoctorActivity.this, R.string.mydoctor_load_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadDoctor(String patientId) {
        // Both ids go into the request body; if either is empty, a toast is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(doctorId) || TextUtils.isEmpty(patientId)) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject args = new JSONObject();
        try {
            args.put("drId", doctorId);
            args.put("patientId", patientId);
            HttpUtil.getInstance().postJson("https://portal.example/ptapi/newDisease/findDoctorById", args.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onSuccessOnUi(String json) {
                    FindDoctorResponseBean response = gson.fromJson(json, FindDoctorResponseBean.class);
                    // A reply without data leaves the doctor null, so the page keeps saying it is
                    // loading.
                    if (response != null && response.getData() != null) {
                        doctor = new Doctor();
                        doctor.fillFromDoctorByIdBean(response.getData());
                        // The expiry is recomputed from the looked-up doctor, the same way
                        // initData does it for a row.
                        isExpired = DoctorStatus.Out.getCode().equals(response.getData().getServiceStatus());
                        // user is set here, because loadDoctor runs only from the current-user
                        // callback after user was filled.
                        user.setDoctor(doctor);
                        showDoctor();
                    }
                }

                @Override
                public void onError(String code, String message) {

                }

                @Override
                public void onErrorOnUi(String code, String message) {
                    Toast.makeText(MyDoctorActivity.this, R.string.mydoctor_load_fail, Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }
}

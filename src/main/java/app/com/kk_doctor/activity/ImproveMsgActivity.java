/*
 * Collects a patient's profile (name, gender, age and, in disease mode, a diagnosis with report
 * images) and submits it through LoginPresenter. On start it builds a report grid with three
 * slots, then fetches the current user and pre-fills and locks any fields the server already
 * knows. Tapping an empty grid slot opens an image picker dialog, and tapping a filled slot opens
 * a preview that can delete images. Picked or captured images come back through onActivityResult,
 * are uploaded by uploadImages, and the returned URLs are written into the grid. The diseaseMode
 * flag decides which sections are visible, what checkInput requires and which message
 * buildSubmitMsg builds.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;
import app.util.MediaUtils;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ReportAdapter;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Report;
import app.com.kk_doctor.bean.UploadImageBean;
import app.com.kk_doctor.bean.UploadImageData;
import app.com.kk_doctor.bean.login.ComletePerAllMsg;
import app.com.kk_doctor.bean.login.CompletePerMsg;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.view.InScrollGridView;
import app.login.LoginPresenter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.JsonSyntaxException;

import dialog.LoadingDialog;
import dialog.UploadImageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveMsgActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText nameEdit;
    private EditText ageEdit;
    private EditText diagnosisEdit;
    private RadioGroup genderGroup;
    private InScrollGridView reportGrid;
    private TextView joinButton;
    private LinearLayout diseaseLayout;
    private LinearLayout diseaseImgLayout;
    private View mainLine;

    private UploadImageDialog photoDialog;
    private LoadingDialog loadingDialog;

    /**
     * Read in three places: the visibility of the disease sections, whether a diagnosis is
     * required, and whether the full message with images is submitted.
     */
    private boolean diseaseMode = false;
    private CurrentUser currentUser;

    private ReportAdapter reportAdapter;
    /**
     * Starts with three named slots and is handed to the adapter; positions 0 and 1 hold single
     * images, and later positions hold extra images followed by an empty trailing slot.
     */
    private List<Report> reports;

    private LoginPresenter presenter;

    /**
     * Set on every grid tap and read only when an upload returns, to decide whether the image
     * fills a fixed slot or is appended.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews gives the grid the adapter built in initData, and
        // loadCurrentUser writes into views that must already be found.
        initData();
        initViews();
        initListeners();
        loadCurrentUser();
    }

    @Override
    protected void initData() {
        presenter = new LoginPresenter(ImproveMsgActivity.this);
        reports = new ArrayList<>();
        // The first two reports are the fixed slots that buildSubmitMsg reads by index 0 and 1,
        // and the third is the trailing slot for extra reports.
        Report outHosRep = new Report();
        outHosRep.setName("出院证明");
        reports.add(outHosRep);
        Report outRep = new Report();
        outRep.setName("门诊病历");
        reports.add(outRep);
        Report otherRep = new Report();
        otherRep.setName("其他报告");
        reports.add(otherRep);
        reportAdapter = new ReportAdapter(ImproveMsgActivity.this, reports);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.improve_toolbar);
        nameEdit = findViewById(R.id.et_name);
        ageEdit = findViewById(R.id.et_age);
        diagnosisEdit = findViewById(R.id.et_diagnosis);
        genderGroup = findViewById(R.id.rg_gender);
        reportGrid = findViewById(R.id.rlv_report);
        joinButton = findViewById(R.id.join_in);
        diseaseLayout = findViewById(R.id.ll_main_dis);
        diseaseImgLayout = findViewById(R.id.ll_disease_img);
        mainLine = findViewById(R.id.mainline);

        reportGrid.setAdapter(reportAdapter);
        // Applies the starting mode so the disease sections are hidden or shown before the first
        // draw.
        updateDiseaseVisibility();
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImproveMsgActivity.this.finish();
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交资料
                if (checkInput()) {
                    // Nothing is sent unless every required field passes checkInput; the request
                    // itself is made by the presenter.
                    presenter.submitProfile(buildSubmitMsg());
                }
            }
        });

        reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition = position;
                // A slot with no image URL starts a pick, and a filled slot opens the preview
                // instead.
                if (TextUtils.isEmpty(reportAdapter.getItem(position).getImgUrl())) {
                    // The fixed slots get a dialog with no pick listener, and its results come
                    // back through onActivityResult. Later slots also get a listener that opens
                    // the multi-image album.
                    if (position < 2) {
                        photoDialog = new UploadImageDialog(ImproveMsgActivity.this);
                        photoDialog.show();
                    } else {
                        photoDialog = new UploadImageDialog(ImproveMsgActivity.this);
                        photoDialog.setPickListener(new UploadImageDialog.PickListener() {
                            @Override
                            public void onPick() {
                                Intent intent = new Intent(ImproveMsgActivity.this, CustomAlbumActivity.class);
                                // Keeps the grid total near ten. With the starting three items
                                // maxSize is 7, so after all seven are inserted the count reaches
                                // 10 and uploadImages trims it back to 9.
                                intent.putExtra("maxSize", 10 - reportAdapter.getCount());
                                startActivityForResult(intent, 1005);
                            }
                        });
                        photoDialog.show();
                    }
                } else {
                    List<String> urls = reportAdapter.getImageUrls();
                    int pos = 0;
                    // With no break, the last matching URL sets the start index; if none matches,
                    // the preview starts at 0.
                    for (int i = 0; i < urls.size(); i++) {
                        if (urls.get(i).equals(reportAdapter.getItem(position).getImgUrl())) {
                            pos = i;
                        }
                    }
                    Intent intent = new Intent(ImproveMsgActivity.this, ImageWebActivity.class);
                    intent.putExtra("mode", 0);
                    // This cast only succeeds if getImageUrls returns an ArrayList.
                    intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
                    intent.putExtra("position", pos);
                    intent.putExtra("canDelete", true);
                    // The preview reports deleted URLs under removeList, and the 1111 case below
                    // handles them.
                    startActivityForResult(intent, 1111);
                }
            }
        });
    }

    private void loadCurrentUser() {
        HttpUtil.getInstance().get("https://api.example/auth/current_user", new BaseHttpCallback() {
            @Override
            public void onSuccessOnUi(String result) {
                super.onSuccessOnUi(result);
                try {
                    CurrentUserBean userBean = gson.fromJson(result, CurrentUserBean.class);
                    currentUser = userBean.getData();
                    // The response's data may be null, and then the form is left empty.
                    if (currentUser != null) {
                        if (!TextUtils.isEmpty(currentUser.getPatName())) {
                            nameEdit.setText(currentUser.getPatName());
                            // Values the server already has are shown read-only, so the user
                            // cannot change them here.
                            nameEdit.setEnabled(false);
                        }
                        // An age of 0 counts as unknown and leaves the field editable.
                        if (currentUser.getPatAge() != 0) {
                            ageEdit.setText(currentUser.getPatAge() + "");
                            ageEdit.setEnabled(false);
                        }
                        try {
                            // Gender is checked in the serialized form rather than through the
                            // getter, so a user whose JSON has no gender leaves the group
                            // unchecked. A value of 1 selects the first radio button.
                            JSONObject jsonObject = new JSONObject(gson.toJson(currentUser));
                            if (!jsonObject.isNull("patGender")) {
                                if (currentUser.getPatGender() == 1) {
                                    genderGroup.check(genderGroup.getChildAt(0).getId());
                                } else {
                                    genderGroup.check(genderGroup.getChildAt(1).getId());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException ex) {
                    // Malformed or wrongly shaped JSON shows an error toast instead of crashing.
                    Toast.makeText(ImproveMsgActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String code, String message) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    private boolean checkInput() {
        // Checks run in form order, and the first failure shows its toast and stops.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Toast.makeText(ImproveMsgActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
            return false;
        }
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(ImproveMsgActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(ageEdit.getText().toString())) {
            Toast.makeText(ImproveMsgActivity.this, "请输入年龄", Toast.LENGTH_LONG).show();
            return false;
        }
        // A diagnosis is required only when the disease sections are in use.
        if (TextUtils.isEmpty(diagnosisEdit.getText().toString()) && diseaseMode) {
            Toast.makeText(ImproveMsgActivity.this, "请输入疾病信息", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private Object buildSubmitMsg() {
        CompletePerMsg submitMsg = null;
        // Disease mode builds the larger message, which also carries the diagnosis and images. The
        // user id is set only in the other branch.
        if (diseaseMode) {
            ComletePerAllMsg comletePerAllMsg = new ComletePerAllMsg();
            submitMsg = comletePerAllMsg;
            submitMsg.setPatName(nameEdit.getText().toString());
            submitMsg.setPatAge(ageEdit.getText().toString());
            comletePerAllMsg.setDisName(diagnosisEdit.getText().toString());
            // The first radio button is sent as "1" and any other as "0", which matches how
            // loadCurrentUser checks the group.
            for (int i = 0; i < genderGroup.getChildCount(); i++) {
                if (genderGroup.getChildAt(i).getId() == genderGroup.getCheckedRadioButtonId()) {
                    if (i == 0) {
                        submitMsg.setPatGender("1");
                    } else {
                        submitMsg.setPatGender("0");
                    }
                }
            }
            // The fixed slots are read by position from reports, so their order in initData must
            // not change.
            comletePerAllMsg.setOutHosImg(reports.get(0).getImgUrl());
            comletePerAllMsg.setOutHosImgAbb(reports.get(0).getImgUrlAbb());
            comletePerAllMsg.setOutpatientImg(reports.get(1).getImgUrl());
            comletePerAllMsg.setOutpatientImgAbb(reports.get(1).getImgUrlAbb());
            // Extra images are taken from the adapter's own list, not from reports.
            comletePerAllMsg.setPatientDiseaseImgs(reportAdapter.getUploadImageDataList());
        } else {
            submitMsg = new CompletePerMsg();
            submitMsg.setPatName(nameEdit.getText().toString());
            submitMsg.setPatAge(ageEdit.getText().toString());
            for (int i = 0; i < genderGroup.getChildCount(); i++) {
                if (genderGroup.getChildAt(i).getId() == genderGroup.getCheckedRadioButtonId()) {
                    if (i == 0) {
                        submitMsg.setPatGender("1");
                    } else {
                        submitMsg.setPatGender("0");
                    }
                }
            }
            if (currentUser != null) {
                // With no user loaded yet, the message is sent without an id.
                submitMsg.setId(currentUser.getId());
            }
        }
        return submitMsg;
    }

    private void updateDiseaseVisibility() {
        if (diseaseMode) {
            diseaseImgLayout.setVisibility(View.VISIBLE);
            diseaseLayout.setVisibility(View.VISIBLE);
            mainLine.setVisibility(View.VISIBLE);
        } else {
            diseaseImgLayout.setVisibility(View.GONE);
            diseaseLayout.setVisibility(View.GONE);
            mainLine.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // The dialog is built once and reused, and show is skipped if it is already visible, so
        // repeated uploads do not stack spinners.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(ImproveMsgActivity.this).build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void uploadImages(List<String> paths) {
        // The method returns before showLoading, so a missing network never leaves the spinner on
        // screen.
        if (!HttpUtil.isNetworkAvailable(MyApplication.appContext)) {
            Toast.makeText(MyApplication.appContext, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        HttpUtil.getInstance().uploadImages(paths, new BaseHttpCallback() {
            @Override
            public void onErrorOnUi(String code, String message) {
                hideLoading();
                Toast.makeText(ImproveMsgActivity.this, "上传失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccessOnUi(String result) {
                UploadImageBean imageBean = gson.fromJson(result, UploadImageBean.class);
                List<UploadImageData> uploadImageDatas = imageBean.getData();
                //将上传的图片的url加入到结果集中
                if (clickedPosition < 2 && uploadImageDatas.size() == 1) {
                    reportAdapter.getItem(clickedPosition).setImgUrl(uploadImageDatas.get(0).getImageUrl());
                    reportAdapter.getItem(clickedPosition).setImgUrlAbb(uploadImageDatas.get(0).getImgAbbUrl());
                } else {
                    for (int i = 0; i < uploadImageDatas.size(); i++) {
                        Report report = new Report();
                        report.setImgUrl(uploadImageDatas.get(i).getImageUrl());
                        report.setImgUrlAbb(uploadImageDatas.get(i).getImgAbbUrl());
                        // Each image is inserted just before the last item, so the empty trailing
                        // slot stays at the end. With three items and two uploads, they land at
                        // indexes 2 and 3 and the count becomes 5.
                        reportAdapter.insertAt(reportAdapter.getCount() - 1, report);
                    }
                    if (reportAdapter.getCount() > 9) {
                        // Above nine items the trailing slot is dropped, so the grid offers no
                        // further add.
                        reportAdapter.removeAt(reportAdapter.getCount() - 1);
                    }
                }
                reportAdapter.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onError(String code, String message) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so each case decides by what data or file is present. Cases
        // 1001, 1002 and 1005 rely on photoDialog having been created by a grid tap.
        switch (requestCode) {
            case 1002:
                // The case acts only if the dialog's image file exists. The file is uploaded and
                // then saved to the gallery.
                if (photoDialog.getImageFile().exists()) {
                    photoDialog.dismiss();
                    List<String> paths = new ArrayList<>();
                    paths.add(photoDialog.getImageFile().getPath());
                    uploadImages(paths);
                    MediaUtils.saveToGallery(ImproveMsgActivity.this, photoDialog.getImageFile().getPath(), photoDialog.getImageFile().getName());
                }
                break;
            case 1001:
                if (data != null && data.getData() != null) {
                    photoDialog.dismiss();
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    String imagePath = null;
                    // The DATA column is checked first, because getColumnIndex returns -1 when the
                    // provider lacks it.
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                        int colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        imagePath = cursor.getString(colIndex);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The cursor is already closed at this point, so breaking here with no path
                    // releases it.
                    if (imagePath == null) {
                        break;
                    }
                    List<String> paths = new ArrayList<>();
                    paths.add(imagePath);
                    uploadImages(paths);
                }
                break;
            case 1005:
                if (data != null && data.getStringArrayListExtra("imageUrls") != null) {
                    photoDialog.dismiss();
                    // The album returns local file paths, and all of them are uploaded in one
                    // request.
                    uploadImages(data.getStringArrayListExtra("imageUrls"));
                }
                break;
            case 1111:
                if (data != null && data.getStringArrayListExtra("removeList") != null) {
                    ArrayList<String> removeList = data.getStringArrayListExtra("removeList");
                    DebugLog.log("removeList", gson.toJson(removeList));
                    if (removeList != null) {
                        // Both loops run from the end, so removeAt never shifts an index that is
                        // still to be checked.
                        for (int i = removeList.size() - 1; i >= 0; i--) {
                            for (int j = reportAdapter.getCount() - 1; j >= 0; j--) {
                                if (removeList.get(i).equals(reportAdapter.getItem(j).getImgUrl())) {
                                    // the first two slots are fixed, so they are only cleared
                                    if (j > 1) {
                                        reportAdapter.removeAt(j);
                                    } else {
                                        reportAdapter.getItem(j).setImgUrlAbb("");
                                        reportAdapter.getItem(j).setImgUrl("");
                                    }
                                    // Only the first matching item is handled for each URL, so one
                                    // deleted URL affects one slot.
                                    break;
                                }
                            }
                        }
                        // After deletions the grid may hold fewer than nine items with no trailing
                        // slot. A new named slot is added only when the last item's thumbnail URL
                        // is non-null.
                        if (reportAdapter.getCount() < 9) {
                            if (reportAdapter.getItem(reportAdapter.getCount() - 1).getImgUrlAbb() != null) {
                                Report addReport = new Report();
                                addReport.setName("其他报告");
                                reportAdapter.add(addReport);
                            }
                        }
                        // One refresh after all removals and clears, rather than one refresh per
                        // change.
                        reportAdapter.notifyDataSetChanged();
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

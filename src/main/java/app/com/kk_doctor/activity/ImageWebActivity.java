/*
 * Shows a list of image URLs full screen, one ImageScaleFragment per URL in a BigImagePager, and
 * lets the user delete pages or replace the current image. onCreate calls initData, initViews and
 * initListeners in that order: read the intent extras, build the pager and counters, then wire the
 * page listener and clicks. Deleting edits urls, ids and the adapter together and records each
 * removal against the untouched originalUrls. Replacing runs the picker dialog, then
 * onActivityResult, uploadFile and uploadInspectReport, which loads the returned URL into the
 * current page. closeWithResult turns removals or a successful replace into the activity result.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.FileRequest;
import app.com.kk_doctor.bean.doctor.ImageUrlsRequest;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.com.kk_doctor.view.BigImagePager;
import app.adapter.FragmentListPagerAdapter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.ui.ImageScaleFragment;
import com.google.gson.JsonSyntaxException;

import dialog.UploadImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageWebActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView reloadButton;
    private TextView numberUpView;
    private TextView numberView;
    private ImageView closeButton;

    private BigImagePager pager;
    private ImageView deleteButton;

    private LinearLayout guideLayout;
    private LinearLayout guideBar;



    /**
     * 0 gives the layout with the bottom counter and toggleable guide bar; any other value gives
     * the titled white layout with the top counter, and only 1 also tracks report ids.
     */
    private int mode;

    /**
     * Current page URLs, shrunk by each deletion; in mode 1, ids is expected to hold one id per
     * URL in the same order.
     */
    private List<String> urls;
    private List<String> ids;
    private int position;
    private String title;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Report id of the page on screen, sent as inspectReportId on upload; it stays null unless
     * mode is 1 and ids is non-empty.
     */
    private String currentId;


    private boolean canDelete;
    /**
     * Set when an upload round-trip succeeds; it makes closeWithResult return code 3.
     */
    private boolean imageChanged;

    /**
     * Replaced on each reload click, and onActivityResult reads the latest one.
     */
    private UploadImageDialog pickerDialog;

    /**
     * Filled by createFragments and handed to the adapter; onPageSelected looks pages up here by
     * index.
     */
    private List<Fragment> fragments;
    /**
     * Copy of the starting URLs that is never edited, so removed indexes refer to positions in the
     * list the caller passed in.
     */
    private List<String> originalUrls;
    /**
     * Parallel records of each deletion: the original index here and the URL in removedUrls.
     */
    private List<Integer> removedIndexes;
    private List<String> removedUrls;


    /**
     * Result 1 carries the removed original indexes and URLs. If an image was also replaced,
     * setResult(3) then replaces the code and clears that data, so 3 wins. With neither, the
     * default canceled result is left.
     */
    private void closeWithResult() {
        if (removedIndexes.size() > 0) {
            Intent i = new Intent();
            // The casts hold because initData creates both lists as ArrayList.
            i.putIntegerArrayListExtra("indexList", (ArrayList<Integer>) removedIndexes);
            i.putStringArrayListExtra("removeList", (ArrayList<String>) removedUrls);
            setResult(1, i);
        }
        if (imageChanged) {
            setResult(3);
        }

        finish();
    }

    /**
     * Removes the page on screen from urls, ids (mode 1) and the adapter, after noting its URL and
     * its position in originalUrls.
     */
    private void deleteCurrentImage() {
        removedUrls.add(urls.get(pager.getCurrentItem()));
        // Only the first matching original position is taken. Example: originals [a, b, c];
        // deleting b records 1, then deleting c, now on page 1, records 2.
        for (int i = 0; i < originalUrls.size(); i++) {
            if (originalUrls.get(i).equals(urls.get(pager.getCurrentItem()))) {
                removedIndexes.add(i);
                break;
            }
        }
        urls.remove(pager.getCurrentItem());
        // Mode 1's ids stay parallel to urls, and the report id follows the page now shown.
        if (mode == 1 && ids != null && ids.size() > pager.getCurrentItem()) {
            ids.remove(pager.getCurrentItem());
            currentId = ids.size() > pager.getCurrentItem() ? ids.get(pager.getCurrentItem()) : currentId;
        }

        pagerAdapter.removeFragment(pager.getCurrentItem());
        pagerAdapter.notifyDataSetChanged();

        // Only the bottom counter is refreshed here; numberUpView is not touched.
        if (mode == 0) {
            numberView.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
        }
    }

    /**
     * Appends to the fragments field rather than to a new list and returns it, so the adapter and
     * onPageSelected start from the same list; a second call would add duplicate pages.
     */
    private List<Fragment> createFragments(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            fragments.add(ImageScaleFragment.newInstance(urls.get(i)));
        }
        return fragments;


    }

    /**
     * Sends the update JSON built by uploadFile. The reply's image is loaded into whichever page
     * is current when the reply arrives, not necessarily the page shown when the upload began.
     */
    private void uploadInspectReport(String json) {
        DebugLog.log("json", json);
        HttpUtil.getInstance().postJson
                ("https://demo.example/adcapi/advice/client/uploadInspectReportForUpdate", json, new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(String tag, String string) {

                    }

                    @Override
                    public void onSuccessOnUi(String response) {
                        // Only the first entry of the returned data list is read.
                        ImageUrlsRequest data = ImageWebActivity.this.gson.fromJson(response, ImageUrlsRequest.class);
                        Toast.makeText(ImageWebActivity.this, "上传成功！", Toast.LENGTH_LONG).show();
                        // Recorded so that closing reports result 3.
                        imageChanged = true;
                        ImageScaleFragment p = (ImageScaleFragment) pagerAdapter.getItem(pager
                                .getCurrentItem());
                        p.loadImage(data.getData().get(0).getImgUrl());

                    }

                    @Override
                    public void onErrorOnUi(String tag, String error) {
                        // A non-empty error body is expected to be a BaseResponseBean carrying the
                        // server message. An empty one, or one that is not JSON, falls back to a
                        // generic toast.
                        if (!TextUtils.isEmpty(error)) {
                            try {
                                BaseResponseBean data = ImageWebActivity.this.gson.fromJson(error,
                                        BaseResponseBean.class);
                                Toast.makeText(ImageWebActivity.this, data.getMessage(), Toast
                                        .LENGTH_LONG).show();
                            } catch (JsonSyntaxException e) {
                                Toast.makeText(ImageWebActivity.this, "上传失败!", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(ImageWebActivity.this, "上传失败!", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Resolves a picked image Uri to a File on disk: file URIs by their decoded path, checked
     * against MediaStore, and content URIs by their DATA column. Any other scheme returns null.
     */
    public File uriToFile(Uri uri, Context context) {
        File file = null;
        //android多媒体数据库的封装接口
        if ("file".equals(uri.getScheme())) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection (_data=?) with the path bound as an argument rather than
                // spliced into the SQL.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                // When several rows match, the last row's id and path win; when none match, index
                // stays 0 and path keeps the decoded value.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }
                cur.close();
                // The content URI built from the row id is only printed; the returned File still
                // comes from path.
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                file = new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            String path = null;
            // Only the first row's DATA column is read. No cursor, no such column or a null value
            // leaves the result null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (path != null) {
                file = new File(path);
            }
        }
        return file;
    }


    /**
     * Shows or hides the guide bar in mode 0 only; other modes have it hidden by initViews, and
     * this does nothing.
     */
    public void toggleGuide(){
        if (mode==0){
            if (guideBar.getVisibility()== View.VISIBLE){
                guideBar.setVisibility(View.GONE);
            } else {
                guideBar.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Both request codes lead to uploadFile. The result code is not read: for 1002 the existence
     * of the dialog's image file decides, and for 1001 the returned data Uri must resolve to a
     * File. The dialog is dismissed only when an upload starts, and super runs for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                if (pickerDialog.getImageFile().exists()) {
                    uploadFile(pickerDialog.getImageFile());
                    pickerDialog.dismiss();
                }
                break;
            case 1001:
                if (data != null && data.getData() != null) {
                    File file = uriToFile(data.getData(), this);
                    if (file != null) {
                        uploadFile(file);
                        pickerDialog.dismiss();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Root, pager and guide views are registered as well, but their ids match no case, so
        // their clicks do nothing here.
        switch (v.getId()) {
            case R.id.image_back:
                closeWithResult();
                break;
            case R.id.image_close:
                closeWithResult();
                break;
            case R.id.image_reload:
                // A new dialog is made per click, and onActivityResult uses whichever was created
                // last.
                pickerDialog = new UploadImageDialog(this);
                pickerDialog.show();
                break;
            case R.id.image_delete:
                deleteCurrentImage();
                // Deleting the last page closes at once so the result still reports every removal.
                if (urls.size() <= 0) {
                    closeWithResult();
                }

                break;
        }
    }

    /**
     * initData must run before initViews, which reads urls, mode and position; initListeners runs
     * last because it needs the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Zero animation ids open the viewer without a transition.
        overridePendingTransition(0,0);
        // Must exist before initViews, whose createFragments appends to it.
        fragments=new ArrayList<Fragment>();
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        urls = getIntent().getStringArrayListExtra("urls");
        // Copied so that later removals from urls leave the original positions intact.
        originalUrls = new ArrayList<>();
        originalUrls.addAll(urls);
        mode = getIntent().getIntExtra("mode", 0);
        title = getIntent().getStringExtra("title");
        ids = getIntent().getStringArrayListExtra("ids");
        position = getIntent().getIntExtra("position", 0);
        canDelete = getIntent().getBooleanExtra("canDelete", false);
        // A position past the end falls back to the first page, e.g. position 5 with 3 URLs opens
        // page 0.
        if (position >= urls.size()) {
            position = 0;
        }
        // currentId starts as the id aligned with the opening page.
        if (mode == 1 && ids != null && ids.size() > 0) {
            currentId = ids.get(position);
        }

        removedIndexes = new ArrayList<>();
        removedUrls = new ArrayList<>();
    }

    @Override
    protected void initListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

                // Calls initMatrix on the newly selected page's fragment, found in the shared
                // fragments list by index.
                ImageScaleFragment current = (ImageScaleFragment) fragments.get(i);
                current.initMatrix();
                // Both counters are rewritten in every mode, and the total reflects deletions
                // because urls shrinks with them.
                numberView.setText((i + 1) + "/" + urls.size());
                numberUpView.setText(i + 1 + "/" + urls.size());

                // Keeps currentId on the page shown, so an upload targets that page's report.
                if (mode == 1 && ids != null && ids.size() > 0) {
                    currentId = ids.get(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        pager.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        guideBar.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(R.id.image_linear);
        guideLayout = findViewById(R.id.image_guide);
        guideBar = findViewById(R.id.image_guide2);
        backButton = findViewById(R.id.image_back);
        titleView = findViewById(R.id.image_title);
        reloadButton = findViewById(R.id.image_reload);
        numberUpView = findViewById(R.id.image_number_up);
        numberView = findViewById(R.id.image_number);
        closeButton = findViewById(R.id.image_close);
        deleteButton = findViewById(R.id.image_delete);
        pager = findViewById(R.id.image_pager_web);
        // The adapter is built only when urls is present.
        if (urls != null) {
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), createFragments(urls));
            pager.setAdapter(pagerAdapter);
        }
        if (mode == 0) {
            guideLayout.setVisibility(View.GONE);
            if (urls.size() > 0) {
                // Counters are set here because the page listener is attached only later, so the
                // opening page gets no onPageSelected; position 2 of 5 URLs shows 3/5.
                numberView.setText((position + 1) + "/" + urls.size());
            }
        } else {
            if (title != null) {
                titleView.setText(title);
            }
            guideBar.setVisibility(View.GONE);
            // Modes other than 0 use a white background and the top counter in place of the bottom
            // one.
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            numberUpView.setText(position + 1 + "/" + urls.size());
        }

        if (canDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Runs after the adapter is set, so the jump lands on a real page.
        pager.setCurrentItem(position);
    }

    /**
     * Uploads the file, then builds the report update from the returned image URLs and hands it to
     * uploadInspectReport; nothing continues if the upload fails or the JSON cannot be built.
     */
    private void uploadFile(File file) {
        HttpUtil.getInstance().uploadImage(file, new BaseHttpCallback() {

            @Override
            public void onSuccess(String response) {
                FileRequest fileRequest = gson.fromJson(response, FileRequest.class);
                JSONObject jsonObject = new JSONObject();
                try {
                    // With a null currentId (any mode but 1), org.json drops the key instead of
                    // storing null.
                    jsonObject.put("inspectReportId", currentId);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject imageJson = new JSONObject();
                    // Sends one entry holding both the full and the abbreviated image URL from the
                    // upload reply.
                    imageJson.put("imgUrl", fileRequest.getData().getImageUrl());
                    imageJson.put("imgAbbUrl", fileRequest.getData().getImgAbbUrl());
                    jsonArray.put(imageJson);
                    jsonObject.put("file", jsonArray);
                    uploadInspectReport(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String tag, String string) {

            }

        });
    }


    /**
     * Writes BigImagePager's swipeEnabled flag directly.
     */
    public void setPagingEnabled(boolean enable){
        pager.swipeEnabled = enable;
    }

    /**
     * Back goes through closeWithResult instead of the default finish, so deletions and
     * replacements are still reported.
     */
    @Override
    public void onBackPressed() {
        closeWithResult();
    }
}

/*
 * Shows images from the device media store in a grid and returns the paths the user picks to the
 * caller. initViews must run first, because initData loads the images, builds an
 * ImageSelectAdapter capped by the "maxSize" extra and attaches it to the grid. The toolbar menu's
 * submit item sends the selected paths back under "imageUrls" and finishes, but only when at least
 * one is selected; the back arrow finishes with no result.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.adapter.ImageSelectAdapter;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.ImageSelectBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//自定义相册

public class CustomAlbumActivity extends BaseActivity {
    private GridView gridView;
    private Toolbar toolbar;
    private ImageSelectAdapter adapter;

    /**
     * 加载图片
     *
     * @return 图片数据
     */
    private List<ImageSelectBean> loadImages() {
        List<ImageSelectBean> list = new ArrayList<>();
        // Queries every column of external images with no filter and the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Column indexes are looked up by name on each row.
        while (cursor.moveToNext()) {
            ImageSelectBean bean = new ImageSelectBean();
            String url = cursor.getString(cursor.getColumnIndex("_data")); // 获取图片路径
            long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));

            bean.setUrl(url);
            bean.setDateAdded(dateAdded);
            bean.setDateModified(dateModified);

            list.add(bean);
        }
        cursor.close();
        // Reverses the cursor order, so rows A, B, C come out as C, B, A.
        Collections.reverse(list);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置系统状态栏字体颜色
        // initViews must precede initData, which calls setAdapter on gridView.
        initViews();
        initData();
        initListeners();
        loadImages();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_album_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.custom_album_submit) {
            // With nothing selected, the item does nothing and falls through to super.
            if (adapter.getSelectedUrls().size() > 0) {
                Intent intent = new Intent();
                // The cast needs getSelectedUrls to return an actual ArrayList; any other List
                // type throws ClassCastException here.
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) adapter.getSelectedUrls());
                DebugLog.log("imageUrls", new Gson().toJson(adapter.getSelectedUrls()));
                // The result code is 1, not RESULT_OK (-1), so the caller must check for 1.
                setResult(1, intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Falls back to a cap of 9 when the extra is missing.
        int maxSize = intent.getIntExtra("maxSize", 9);
        List<ImageSelectBean> list = loadImages();

        adapter = new ImageSelectAdapter(CustomAlbumActivity.this, list);
        adapter.setMaxCount(maxSize);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.custom_custom_toolbar);
        gridView = findViewById(R.id.custom_album_grid);
        // Making the toolbar the action bar is what places the menu inflated in
        // onCreateOptionsMenu on it; the default title is hidden.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}

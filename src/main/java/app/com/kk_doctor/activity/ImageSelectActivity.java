/*
 * Reads the images the media store lists into ImageSelectBean items and shows them in a grid
 * through ImageSelectAdapter, which records the picks. The grid and the preview keep separate
 * selections. The preview gets copies of the picked beans, so unticking an image there affects
 * only what the preview's own send button returns. Both send buttons go through sendImages, which
 * ignores an empty choice.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import app.adapter.ImageSelectAdapter;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.ImageSelectBean;
import app.com.kk_doctor.view.RecyclerPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery picker of the chat: a grid of the device's images, newest first, of which up to 9 are
 * picked, with a full-size preview of the picked ones (RecyclerPager) and an "original image"
 * switch. Sending returns result code 1 with the picked images in "beans" (ImageSelectBean) and
 * the switch in "isOriginal".
 */
public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private CheckBox originalBox;
    private RecyclerPager previewPager;
    private CheckBox previewCheck;
    private ImageSelectAdapter adapter;
    private List<ImageSelectBean> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: initData sets the adapter on the grid that initViews finds,
        // and initListeners uses previewCheck, which comes from the header made there.
        initViews();
        initData();
        initListeners();
    }

    /**
     * The device's images, newest first.
     */
    private List<ImageSelectBean> loadImages() {
        List<ImageSelectBean> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            ImageSelectBean bean = new ImageSelectBean();
            // Indices 0, 1 and 2 follow the order of the projection: path, date added, date
            // modified.
            bean.setUrl(cursor.getString(0));
            bean.setDateAdded(cursor.getLong(1));
            bean.setDateModified(cursor.getLong(2));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    @Override
    protected void initData() {
        images = loadImages();
        adapter = new ImageSelectAdapter(this, images);
        adapter.setMaxCount(9);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        gridView = findViewById(R.id.image_select_grid);
        originalBox = findViewById(R.id.image_select_original);
        previewPager = findViewById(R.id.image_select_pager);
        // The header is inflated without a parent and handed to the pager, which places it; its
        // back and send buttons report to onClick here.
        View header = getLayoutInflater().inflate(R.layout.image_select_preview_header, null);
        previewPager.setHeaderView(header);
        previewCheck = header.findViewById(R.id.image_preview_check);
        header.findViewById(R.id.image_preview_back).setOnClickListener(this);
        header.findViewById(R.id.image_preview_send).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.image_select_cancel).setOnClickListener(this);
        findViewById(R.id.image_select_send).setOnClickListener(this);
        findViewById(R.id.image_select_preview).setOnClickListener(this);
        previewCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The header box's state is forwarded to the pager on every change, including
                // changes made by setChecked in showPreview and in the check listener.
                previewPager.setIsChecked(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_select_cancel:
                finish();
                break;
            case R.id.image_select_send:
                sendImages(getSelectedImages());
                break;
            case R.id.image_select_preview:
                showPreview();
                break;
            case R.id.image_preview_back:
                previewPager.setVisibility(View.GONE);
                break;
            case R.id.image_preview_send:
                // Sends the preview's own selection, taken from the pager, not the grid's choice.
                sendImages(previewPager.getSelectImages());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open preview first and leaves the screen only from the grid.
        if (previewPager.getVisibility() == View.VISIBLE) {
            previewPager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The images picked in the grid, in grid order.
     */
    private List<ImageSelectBean> getSelectedImages() {
        List<String> urls = adapter.getSelectedUrls();
        List<ImageSelectBean> selected = new ArrayList<>();
        // Walks the full image list, so the result is in grid order (newest first) whatever the
        // tap order. Tapping the third image and then the first returns the first, then the third.
        for (ImageSelectBean bean : images) {
            if (urls.contains(bean.getUrl())) {
                selected.add(bean);
            }
        }
        return selected;
    }

    /**
     * Shows the picked images full size; each can be unticked there before sending. The preview
     * works on copies, so leaving it keeps the grid's choice as it was.
     */
    private void showPreview() {
        List<ImageSelectBean> selected = new ArrayList<>();
        for (ImageSelectBean bean : getSelectedImages()) {
            ImageSelectBean copy = new ImageSelectBean();
            copy.setUrl(bean.getUrl());
            copy.setSelected(true);
            selected.add(copy);
        }
        // With nothing picked, the preview is not opened.
        if (selected.isEmpty()) {
            return;
        }
        previewPager.setImages(selected);
        previewPager.setCheckListener(new RecyclerPager.CheckListener() {
            @Override
            public void onSelectionChanged() {
                // Keeps the header box in step with the shown image's flag whenever the pager
                // reports a change.
                previewCheck.setChecked(previewPager.getCurrentItem().isSelected());
            }
        });
        // The header starts ticked because every copy starts selected.
        previewCheck.setChecked(true);
        previewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the images with result code 1; nothing happens when none is picked.
     */
    private void sendImages(List<ImageSelectBean> selected) {
        if (selected.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // The list is copied into an ArrayList because the extra requires that type; the beans go
        // in as Parcelables.
        intent.putParcelableArrayListExtra("beans", new ArrayList<>(selected));
        intent.putExtra("isOriginal", originalBox.isChecked());
        // The caller tells this result apart by code 1; cancel and back finish without setting a
        // result.
        setResult(1, intent);
        finish();
    }
}

/*
 * Keeps two records of the choice in step: the selected flag on each ImageSelectBean, which draws
 * the check boxes, and selectedUrls, which holds the picked paths. The constructor seeds
 * selectedUrls from the beans already flagged, in list order. After that only a tap changes either
 * record, through toggle, which then redraws the grid.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.ImageSelectBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of gallery images for CustomAlbumActivity: a square cell per image; a tap selects or
 * deselects it, up to maxCount images. getSelectedUrls gives the chosen paths in the order tapped.
 */
public class ImageSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ImageSelectBean> images;
    private ArrayList<String> selectedUrls;
    /**
     * Stays 9 unless setMaxCount changes it.
     */
    private int maxCount = 9;

    public ImageSelectAdapter(Context context, List<ImageSelectBean> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
        this.selectedUrls = new ArrayList<>();
        for (ImageSelectBean bean : images) {
            if (bean.isSelected()) {
                selectedUrls.add(bean.getUrl());
            }
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 已选图片路径
     */
    public ArrayList<String> getSelectedUrls() {
        // Returns the adapter's own list, so later taps change what the caller holds.
        return selectedUrls;
    }

    /**
     * Selects or deselects the image at position; a new selection beyond maxCount is refused
     * with a toast.
     */
    private void toggle(int position) {
        ImageSelectBean bean = images.get(position);
        if (bean.isSelected()) {
            bean.setSelected(false);
            // remove(Object) drops the first equal path, so one entry per deselected image is
            // removed as long as paths are unique.
            selectedUrls.remove(bean.getUrl());
        } else if (selectedUrls.size() >= maxCount) {
            // With maxCount 9 and nine images picked, a tenth tap only shows the toast; the bean
            // and the list stay as they were.
            Toast.makeText(context, context.getString(R.string.album_max_select, maxCount), Toast.LENGTH_SHORT).show();
        } else {
            bean.setSelected(true);
            selectedUrls.add(bean.getUrl());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageSelectBean getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_album_image, parent, false);
        }
        // Cells are as high as the grid's columns are wide.
        int columnWidth = ((GridView) parent).getColumnWidth();
        // The cast above means this adapter works only inside a GridView. A width of 0, as before
        // the grid has been laid out, leaves the cell at its inflated size.
        if (columnWidth > 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));
        }
        ImageView imageView = convertView.findViewById(R.id.album_image);
        CheckBox checkBox = convertView.findViewById(R.id.album_check);
        ImageSelectBean bean = images.get(position);
        Glide.with(context).load(bean.getUrl()).into(imageView);
        checkBox.setChecked(bean.isSelected());
        // A new listener is set on every bind, so a recycled cell toggles the position it now
        // shows and not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        return convertView;
    }
}

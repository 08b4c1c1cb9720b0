/*
 * Builds each thumbnail in code as a fixed square ImageView and marks the current one through its
 * background colour, which shows only in the padding around the image. selectedPosition starts at
 * 0, so the first thumbnail is framed until setSelectedPosition is called.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.com.kk_doctor.bean.ImageSelectBean;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Thumbnail strip under the big image pager: a square thumbnail per image, the one at the selected
 * position framed.
 */
public class ThumbnailAdapter extends BaseRecyclerAdapter<ImageSelectBean> {
    private int selectedPosition;

    public ThumbnailAdapter(Context context, List<ImageSelectBean> data) {
        super(context, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The whole strip is redrawn, so the old frame is cleared while the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = ScreenUtils.dpToPx(context, 56);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(ScreenUtils.dpToPx(context, 2), ScreenUtils.dpToPx(context, 2),
                ScreenUtils.dpToPx(context, 2), ScreenUtils.dpToPx(context, 2));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView imageView = (ImageView) holder.itemView;
        // Example: a 56 dp square with 2 dp padding leaves a 2 dp white edge around the selected
        // image.
        imageView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        Glide.with(context).load(getItem(position).getUrl()).apply(new RequestOptions().centerCrop()).into(imageView);
    }
}

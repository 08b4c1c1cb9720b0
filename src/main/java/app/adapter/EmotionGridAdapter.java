/*
 * Lays out one page of emoji as square ImageViews: the cells follow the list of codes, and one
 * extra cell is always appended as the delete key, so an empty list still gives a page holding
 * only that key. Each code is turned into a drawable by Emotions.getEmojiResId for the page's
 * emotionType.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.com.kk_doctor.bean.Emotions;

import java.util.List;

/**
 * One page of the emoji panel: a square cell per emoji code, plus a last cell that is the delete
 * key.
 */
public class EmotionGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> emotionNames;
    private int imageWidth;
    private int emotionType;

    public EmotionGridAdapter(Context context, List<String> emotionNames, int imageWidth, int emotionType) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.imageWidth = imageWidth;
        this.emotionType = emotionType;
    }

    @Override
    public int getCount() {
        // Example: 20 codes give 21 cells, and position 20 is the delete key.
        return emotionNames.size() + 1;
    }

    /**
     * The emoji code at position; "" for the delete key.
     */
    @Override
    public String getItem(int position) {
        return position < emotionNames.size() ? emotionNames.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Size and scaling are set only on a new view, because a recycled one already has
            // them.
            imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The last position shows the platform's delete icon instead of an emoji.
        if (position == getCount() - 1) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            imageView.setImageResource(Emotions.getEmojiResId(emotionType, emotionNames.get(position)));
        }
        return imageView;
    }
}

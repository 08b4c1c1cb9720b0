/*
 * Backs a list of three fixed share targets, each shown as a centered white TextView with its icon
 * drawn above the label. Positions index the labels array, and icons are looked up by label text.
 */
package ui.share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import app.resource.MipmapId;

public class ShareTargetAdapter extends BaseAdapter {
    private Context context;

    /**
     * The array order sets each row's position, item and id.
     */
    private String[] labels = {"微信好友", "微信朋友圈", "微信收藏"};
    private HashMap<String, Integer> icons;

    public ShareTargetAdapter(Context context) {
        this.context = context;

        icons = new HashMap<>();
        populateIcons();
    }

    private void populateIcons() {
        // The first and third labels share one icon.
        icons.put(labels[0], MipmapId.icon_24_wechat);
        icons.put(labels[1], MipmapId.icon_24_friend);
        icons.put(labels[2], MipmapId.icon_24_wechat);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so only new rows are built here.
        if (view == null) {
            holder = new ViewHolder();
            TextView label = new TextView(context);
            label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.WHITE);

            holder.labelView = label;
            view = label;
            label.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.labelView.setText(labels[position]);
        // The icon goes in the top drawable slot, which places it above the text.
        holder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(labels[position]), 0, 0);

        return view;
    }

    class ViewHolder {
        TextView labelView;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, which only works because the list never changes.
        return position;
    }
}

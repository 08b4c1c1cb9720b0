/*
 * Small popup list placed at a given window position. Builder.build(items) stores the items,
 * inflates dialog_list_mini and fills the list through a MiniDialogAdapter. onCreate, which runs
 * when the dialog is first shown, sizes the window, applies the position and wires item clicks.
 * Selecting a row passes its position to the listener and dismisses.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.MiniDialogAdapter;
import app.com.kk_doctor.R;
import app.util.ScreenUtils;

import java.util.List;

public class MiniListDialog extends BaseDialog {

    public interface OnItemSelectListener {
        public void onItemSelect (int position);
    }

    private ListView listView;
    private List<String> items;

    /**
     * Window offsets used as WindowManager.LayoutParams x and y; both stay 0 until setPosition is
     * called.
     */
    private int posX, posY;
    private boolean customPosition = true;// 是否自定义位置

    private MiniDialogAdapter adapter;

    private OnItemSelectListener itemSelectListener;


    public MiniListDialog (Context ctx) {
        super(ctx);
    }

    private void bindViews (View view) {
        listView = view.findViewById(R.id.mini_dialog_list);
        // With null items no adapter is attached, and the list stays empty.
        if (items != null) {
            adapter = new MiniDialogAdapter(context, items);
            listView.setAdapter(adapter);
        }
    }

    /**
     * These values are read only in onCreate, so call this before the dialog is first shown.
     */
    public void setPosition (int x, int y) {
        customPosition = true;
        posX = x;
        posY = y;
    }

    @Override
    protected void onCreate (Bundle oldInstanceState) {
        super.onCreate(oldInstanceState);
        Window wind = this.getWindow();
        WindowManager.LayoutParams params = wind.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is a third of the ScreenUtils.getScreenWidth value; for example, 1080 gives
        // 360. The cast requires the context to be an Activity, otherwise it throws
        // ClassCastException.
        params.width = ScreenUtils.getScreenWidth((Activity) context) / 3;
        // When customPosition is true, which is its initial value, top-left gravity makes x and y
        // count as offsets from that corner.
        if (customPosition) {
            wind.setGravity(Gravity.LEFT | Gravity.TOP);
            params.x = posX;
            params.y = posY;
        } else {
            wind.setGravity(Gravity.CENTER);
        }
        wind.setAttributes(params);

        // 初始化列表的事件监听器
        initListeners();

        // 点击对话框以外时关闭
        this.setCanceledOnTouchOutside(true);
    }

    private void initListeners () {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(i);
                }
                dismiss();
            }
        });
    }

    /**
     * Items become an adapter only inside bindViews, so a list set after build() does not change
     * the rows shown.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        this.itemSelectListener = l;
    }

    public static class Builder {

        private Context context;
        private MiniListDialog dialog;


        public Builder (Context ctx){
            this.context = ctx;
        }


        public MiniListDialog build (List<String> items) {
            dialog = new MiniListDialog(context);
            dialog.setItems(items);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_mini, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }

    }

}

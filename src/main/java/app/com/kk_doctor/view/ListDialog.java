package app.com.kk_doctor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.com.kk_doctor.R;
import dialog.BaseDialog;

import java.util.List;

/**
 * Dialog that shows a list of strings to pick one from. Views exist only after Builder.create();
 * a tap on the dimmed background dismisses it.
 */
public class ListDialog extends BaseDialog {

    private ListView listView;

    public static class Builder {
        private Context context;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        public ListDialog create() {
            ListDialog dialog = new ListDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_picker, null);
            dialog.setContentView(view);
            dialog.bindViews(view);
            return dialog;
        }
    }

    public ListDialog(Context ctx) {
        super(ctx);
    }

    private void bindViews(View view) {
        listView = view.findViewById(R.id.list_picker_list);
        view.findViewById(R.id.list_picker_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows items; a tap on one reaches listener with its position. */
    public void setItems(List<String> items, AdapterView.OnItemClickListener listener) {
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_list_picker, R.id.list_picker_text, items));
        listView.setOnItemClickListener(listener);
    }
}

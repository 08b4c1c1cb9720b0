/*
 * Shows temporary advice records as RecyclerView rows with a start date, a status badge and a
 * summary built from the order type. Only status 1 rows get a confirm button, which, unless
 * serviceExpired was set at construction, posts the record id to the temp-advice endpoint. On
 * success the row is set to status 2 in place when setExpired(true) was called, or rows with that
 * id are removed, and then the optional DataObserver is notified. A details button opens a
 * TempAdviceDialog with the start date, content and starting names, and empty text is shown as a
 * dash.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.advice.AdviceMessage;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import recycler.DataObserver;
import dialog.TempAdviceDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdviceMessage的适配器
 */

public class TempAdviceListAdapter extends BaseRecyclerAdapter<AdviceMessage> {

    /**
     * true turns a successful confirm into an in-place status change; false, the default, removes
     * the record.
     */
    private boolean expired;
    /**
     * Fixed at construction; when true, the confirm button only shows a renewal toast.
     */
    private boolean serviceExpired;
    private SimpleDateFormat dateFormat;
    /**
     * Optional; told after each successful confirm and skipped when null.
     */
    private DataObserver listener;

    public TempAdviceListAdapter(Context context, List<AdviceMessage> datas, boolean serviceExpired) {
        super(context, datas);
        this.serviceExpired = serviceExpired;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 确认临嘱签收
     */
    private void confirmTempAdvice(final int position, final String id) {
        // The body is {"id": id}; a JSONException from put is only printed and nothing is sent.
        JSONObject object = new JSONObject();

        try {
            object.put("id", id);

            // onSuccess and onError are empty, so a failed request changes nothing and shows no
            // message.
            HttpUtil.getInstance().postJson("https://server.example/adcapi/advice/client/checkTempAdvice", object.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onSuccessOnUi(String data) {
                    Toast.makeText(context, "签收成功", Toast.LENGTH_LONG).show();

                    // Expired lists show the row at the bound position as 已签收 (status 2);
                    // otherwise rows whose id matches are removed.
                    if (isExpired()) {
                        AdviceMessage message = getItem(position);
                        message.setStatus(2);
                        notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < getItemCount(); i++) {
                            AdviceMessage item = getItem(i);
                            if (item.getId().equals(id)) {
                                removeAt(i);
                            }
                        }
                    }

                    if (listener != null) {
                        listener.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String errorCode, String msg) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_advice, parent, false);
        return new TempAdviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AdviceMessage message = getItem(position);
        TempAdviceViewHolder viewHolder = (TempAdviceViewHolder) holder;
        // Reset first because holders are recycled; otherwise a row last bound in status 1 would
        // keep a live button for another record.
        viewHolder.confirmButton.setVisibility(View.GONE);
        viewHolder.time.setText(dateFormat.format(message.getStartTime()));
        viewHolder.confirmButton.setOnClickListener(null);

        // Only status 1 shows the button; status 2 sets the badge only, and other values set
        // neither.
        switch (message.getStatus()) {
            case 1:
                viewHolder.confirmButton.setVisibility(View.VISIBLE);
                viewHolder.confirmButton.setText("确认签收");
                viewHolder.status.setText("未签收");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.orange));
                viewHolder.status.setBackgroundResource(R.drawable.advice_receive);

                viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serviceExpired) {
                            Toast.makeText(context, "您的服务已过期，请续费！", Toast.LENGTH_LONG).show();
                        } else {
                            // Uses the position and message captured when this row was bound.
                            confirmTempAdvice(position, message.getId());
                        }
                    }
                });
                break;

            case 2:
                viewHolder.status.setText("已签收");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.status.setBackgroundResource(R.drawable.advice_running);
                break;
        }

        // An orderType outside 1 to 5 leaves this empty, and the dialog then shows a dash.
        String content = "";

        int orderType = message.getOrderType();
        switch (orderType) {
            case 1:
                content = message.getOrderContent();
                break;

            case 2://药物类
                content = message.getOrderContent() + "," + message.getDusage() + "," + message.getDosage() + "," + message.getMedicineFrequency();
                break;

            case 3://检查单
                if (!"单次".equals(message.getExaminationUnit())) {
                    // Unless the unit is exactly 单次, value "2" and unit "U" give "A,2U一次"; a 单次
                    // unit gives "A,单次".
                    content = message.getOrderContent() + "," + message.getExaminationValue() + message.getExaminationUnit() + "一次";
                } else {
                    content = message.getOrderContent() + "," + message.getExaminationUnit();
                }
                break;

            case 4:// 监测指标
                // Monitoring orders end after 天 with no observe value, so cycle 3 gives "A,每3天".
                content = message.getOrderContent() + ",每" + message.getObserveCycle() + "天";
                break;

            case 5:
                content = message.getOrderContent();
                break;
        }
        final String finalContent = content;

        viewHolder.content.setText(content);
        // Rebound on each bind, so the dialog reads the current record; it shows no stop fields.
        viewHolder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempAdviceDialog dialog = new TempAdviceDialog.Builder(context).build();
                dialog.setStartText(dateFormat.format(message.getStartTime()));
                dialog.setContentText(textOrDash(finalContent));
                dialog.setStartDoctorText(textOrDash(message.getBeginDrName()));
                dialog.setStartPatText(textOrDash(message.getBeginPatName()));
                dialog.show();
            }
        });

        super.onBindViewHolder(holder, position);
    }

    /**
     * 空值用-代替
     */
    private String textOrDash(String text) {
        // null and "" both become "-".
        return TextUtils.isEmpty(text) ? "-" : text;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    class TempAdviceViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView status;
        TextView content;
        TextView confirmButton;
        TextView detailsButton;

        public TempAdviceViewHolder(View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.tv_time);
            status = itemView.findViewById(R.id.tv_status);
            content = itemView.findViewById(R.id.tv_content);
            confirmButton = itemView.findViewById(R.id.tv_confirm);
            detailsButton = itemView.findViewById(R.id.tv_details);
        }
    }

    /**
     * Replaces any earlier observer; passing null turns notification off.
     */
    public void setListener(DataObserver listener) {
        this.listener = listener;
    }

}

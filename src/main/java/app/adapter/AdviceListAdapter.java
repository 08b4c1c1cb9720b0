/*
 * Shows long-term advice records as RecyclerView rows, each with a start date, a status badge and
 * a one-line summary assembled from the order type. Rows in status 0 or 1 get an action button
 * that, unless serviceExpired was set at construction, posts the record id to a stop or confirm
 * endpoint. On success the adapter either changes that row's status in place, when
 * setExpired(true) was called, or removes the rows carrying that id, and then notifies the
 * optional DataObserver. A details button opens a LongAdviceDialog with start and stop dates,
 * content and names, and each empty text is shown as a dash.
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
import dialog.LongAdviceDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdviceMessage的适配器
 */

public class AdviceListAdapter extends BaseRecyclerAdapter<AdviceMessage> {

    /**
     * Chooses the outcome of a successful action: true rewrites the tapped row's status, and
     * false, the default, removes the record from the list.
     */
    private boolean expired;
    /**
     * Fixed at construction; when true, every action button only shows a renewal toast and sends
     * no request.
     */
    private boolean serviceExpired;
    /**
     * Pattern yyyy-MM-dd, shared by the row time and the dialog's start and stop dates.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Optional observer told after each successful action; when null, nobody is told.
     */
    private DataObserver listener;

    public AdviceListAdapter(Context context, List<AdviceMessage> datas, boolean serviceExpired) {
        super(context, datas);
        this.serviceExpired = serviceExpired;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 确认签收
     */
    private void confirmAdvice(final int position, final String id) {
        // The request body is {"id": id}; if put throws JSONException, the exception is only
        // printed and no request is sent.
        JSONObject object = new JSONObject();

        try {
            object.put("id", id);

            // Only onSuccessOnUi acts, because onSuccess and onError are empty, so a failed
            // request leaves the rows unchanged and shows no message.
            HttpUtil.getInstance().postJson("https://server.example/adcapi/advice/client/checkAdvice", object.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onSuccessOnUi(String data) {
                    Toast.makeText(context, "签收成功", Toast.LENGTH_LONG).show();

                    // With expired set, the row at the position captured at bind time becomes
                    // status 2 and all rows rebind. Otherwise the scan removes rows whose id
                    // equals the confirmed id, so ids [x, a7, y] with a7 confirmed leave [x, y].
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

                    // Runs on both branches, after the local rows have changed.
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

    /**
     * 确认签停
     */
    private void stopAdvice(final int position, final String id) {
        // Same flow as confirmAdvice, but against the stop endpoint and with status 3 as the
        // in-place result.
        JSONObject object = new JSONObject();

        try {
            object.put("id", id);

            HttpUtil.getInstance().postJson("https://server.example/adcapi/advice/client/checkStopAdvice", object.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onSuccessOnUi(String data) {
                    Toast.makeText(context, "签停成功", Toast.LENGTH_LONG).show();
                    // Expired lists keep the row and show it as 已签停 (status 3); otherwise the
                    // stopped record leaves the list.
                    if (isExpired()) {
                        AdviceMessage message = getItem(position);
                        message.setStatus(3);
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
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_advice, parent, false);
        return new AdviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AdviceMessage message = getItem(position);

        AdviceViewHolder viewHolder = (AdviceViewHolder) holder;
        // Holders are recycled, so the button is hidden and its listener cleared first. Otherwise
        // a row last bound in status 0 or 1 would keep a visible button acting on another record.
        viewHolder.confirmButton.setVisibility(View.GONE);
        viewHolder.time.setText(dateFormat.format(message.getStartTime()));
        viewHolder.confirmButton.setOnClickListener(null);

        // Status 0 offers stop and status 1 offers confirm; statuses 2 and 3 only set the badge
        // and leave the button hidden.
        switch (message.getStatus()) {
            case 0:
                viewHolder.confirmButton.setVisibility(View.VISIBLE);
                viewHolder.confirmButton.setText("确认签停");
                viewHolder.status.setText("未签停");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.black_light));
                viewHolder.status.setBackgroundResource(R.drawable.advice_stop);

                viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked on click; with serviceExpired set, the tap only shows a toast.
                        if (serviceExpired) {
                            Toast.makeText(context, "您的服务已过期，请续费！", Toast.LENGTH_LONG).show();
                        } else {
                            // position and message are fixed when the row is bound, so the request
                            // and its success handler use those values.
                            stopAdvice(position, message.getId());
                        }
                    }
                });
                break;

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
                            confirmAdvice(position, message.getId());
                        }
                    }
                });
                break;

            case 2:
                viewHolder.status.setText("执行中");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.status.setBackgroundResource(R.drawable.advice_running);
                break;

            case 3:
                viewHolder.status.setText("已签停");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.status.setBackgroundResource(R.drawable.advice_stopped);
                break;
        }

        // Starts empty, so an orderType outside 1 to 5 shows a blank line and the dialog shows a
        // dash.
        String content = "";
        int orderType = message.getOrderType();
        switch (orderType) {
            case 1:
                content = message.getOrderContent();
                break;

            case 2://药物类
                // Drug orders join four fields with commas: content "A", usage "B", dosage "C" and
                // frequency "D" give "A,B,C,D". A null field appears as the text "null".
                content = message.getOrderContent() + "," + message.getDusage() + "," + message.getDosage() + "," + message.getMedicineFrequency();
                break;

            case 3://检查单
                // Unless the unit is exactly 单次, value and unit are run together and followed by
                // 一次, so value "2" and unit "U" give "A,2U一次". A 单次 unit gives "A,单次".
                if (!"单次".equals(message.getExaminationUnit())) {
                    content = message.getOrderContent() + "," + message.getExaminationValue() + message.getExaminationUnit() + "一次";
                } else {
                    content = message.getOrderContent() + "," + message.getExaminationUnit();
                }
                break;

            case 4:// 监测指标
                // Joins content, 每, the cycle, 天 and the observe value, so cycle 3 and value "V"
                // give "A,每3天V".
                content = message.getOrderContent() + ",每" + message.getObserveCycle() + "天" + message.getObserveValue();
                break;

            case 5:
                content = message.getOrderContent();
                break;
        }
        // A final copy so the anonymous listener below can capture it.
        final String finalContent = content;
        viewHolder.content.setText(content);
        // Replaced on every bind, so the dialog always reads the record currently bound to this
        // holder.
        viewHolder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LongAdviceDialog dialog = new LongAdviceDialog.Builder(context).build();
                dialog.setStartText(dateFormat.format(message.getStartTime()));
                dialog.setContentText(textOrDash(finalContent));
                dialog.setStartDoctorText(textOrDash(message.getBeginDrName()));
                dialog.setStartPatText(textOrDash(message.getBeginPatName()));
                // Unlike the name fields, the stop date has no dash fallback; it is formatted
                // straight from getEndTime.
                dialog.setStopText(dateFormat.format(message.getEndTime()));
                dialog.setStopDoctorText(textOrDash(message.getEndDrName()));
                dialog.setStopPatText(textOrDash(message.getEndStopPatName()));
                dialog.show();
            }
        });

        // The base bind runs last, after every field and listener here is set.
        super.onBindViewHolder(holder, position);
    }

    /**
     * 空值用-代替
     */
    private String textOrDash(String text) {
        // TextUtils.isEmpty is true for both null and "", so either becomes "-".
        return TextUtils.isEmpty(text) ? "-" : text;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Only read when a later action succeeds; rows already shown are not rebound.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Looks up the five views once per inflated row, so binding does not search the layout again.
     */
    class AdviceViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView status;
        TextView content;
        TextView confirmButton;
        TextView detailsButton;

        public AdviceViewHolder(View itemView) {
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

/*
 * Binds each RemindMessage into a RemindViewHolder whose four views are found once per created
 * row. Every bind sets all four, because a recycled row still shows its previous reminder. Each
 * bind ends with the base class call that attaches the row click.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.RemindMessage;
import app.util.TimeFormatter;

import java.util.List;

/**
 * Rows of a reminder list: title, text and time, with a dot while the reminder is unread
 * (status 0).
 */
public class RemindAdapter extends BaseRecyclerAdapter<RemindMessage> {

    public RemindAdapter(Context context, List<RemindMessage> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemindViewHolder(inflater.inflate(R.layout.item_remind, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RemindMessage message = getItem(position);
        RemindViewHolder viewHolder = (RemindViewHolder) holder;
        viewHolder.title.setText(message.getTitle());
        viewHolder.content.setText(message.getContent());
        viewHolder.time.setText(TimeFormatter.formatRelativeTime(message.getCreateTime()));
        // Any status other than 0 hides the dot; both cases are set so a recycled row drops a dot
        // left over from an unread reminder.
        viewHolder.unreadDot.setVisibility(message.getStatus() == 0 ? View.VISIBLE : View.GONE);
        super.onBindViewHolder(holder, position);
    }

    class RemindViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View unreadDot;

        RemindViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.remind_title);
            content = itemView.findViewById(R.id.remind_content);
            time = itemView.findViewById(R.id.remind_time);
            unreadDot = itemView.findViewById(R.id.remind_dot);
        }
    }
}

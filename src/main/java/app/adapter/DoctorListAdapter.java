/*
 * Binds each DoctorListItemBean of the shared list into a DoctorViewHolder, whose views are looked
 * up once when the row is created. Every bind fills every view because rows are recycled and would
 * otherwise keep the previous doctor's photo, text or unread badge. The base class call that
 * attaches the row click comes last.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Rows of the patient's doctors: photo, name, hospital and department, the disease the doctor
 * treats, and the count of unread chat messages.
 */
public class DoctorListAdapter extends BaseRecyclerAdapter<DoctorListItemBean> {

    public DoctorListAdapter(Context context, List<DoctorListItemBean> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoctorViewHolder(inflater.inflate(R.layout.item_doctorlist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoctorListItemBean bean = getItem(position);
        DoctorViewHolder viewHolder = (DoctorViewHolder) holder;
        // Glide loads the photo asynchronously and crops it to a circle; a new load into the same
        // ImageView replaces the one a recycled row had started.
        Glide.with(context)
                .load(bean.getDrPhoto())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewHolder.avatar);
        viewHolder.name.setText(bean.getDrName());
        viewHolder.hospital.setText(joinNonEmpty(bean.getDrHospital(), bean.getDrDepartment()));
        viewHolder.disease.setText(bean.getDisName());
        // The same test as the unread count on the home tab: non-empty and not "0"
        if (!TextUtils.isEmpty(bean.getNoReadMessage()) && !"0".equals(bean.getNoReadMessage())) {
            viewHolder.unread.setVisibility(View.VISIBLE);
            viewHolder.unread.setText(bean.getNoReadMessage());
        } else {
            // The badge is hidden, not just emptied, for a count of "0" or none, and reset here so
            // a recycled row does not keep another doctor's badge.
            viewHolder.unread.setVisibility(View.GONE);
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Joins two parts with a space and drops an empty one: ("H", "Cardiology") gives "H
     * Cardiology" and ("H", "") gives "H". When first is empty, second is returned as it is, even
     * if it is empty or null.
     */
    private static String joinNonEmpty(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + " " + second;
    }

    class DoctorViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView unread;
        TextView name;
        TextView hospital;
        TextView disease;

        DoctorViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.doctor_avatar);
            unread = itemView.findViewById(R.id.doctor_unread);
            name = itemView.findViewById(R.id.doctor_name);
            hospital = itemView.findViewById(R.id.doctor_hospital);
            disease = itemView.findViewById(R.id.doctor_disease);
        }
    }
}

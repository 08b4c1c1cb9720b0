package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Report;
import app.com.kk_doctor.bean.UploadImageData2;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of report images on the profile form. Cells 0 and 1 are the fixed slots, the others hold
 * extra reports; a cell without an image shows an add sign under its name. The caller's list is
 * kept and changed in place.
 */
public class ReportAdapter extends BaseAdapter {
    private Context context;
    private List<Report> reports;

    public ReportAdapter(Context context, List<Report> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Report getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(Report report) {
        reports.add(report);
    }

    public void insertAt(int position, Report report) {
        reports.add(position, report);
    }

    public void removeAt(int position) {
        reports.remove(position);
    }

    /** The URLs of every cell that holds an image, in grid order. */
    public List<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (Report report : reports) {
            if (!TextUtils.isEmpty(report.getImgUrl())) {
                urls.add(report.getImgUrl());
            }
        }
        return urls;
    }

    /** The extra reports (cells after the two fixed slots) that hold an image. */
    public List<UploadImageData2> getUploadImageDataList() {
        List<UploadImageData2> images = new ArrayList<>();
        for (int i = 2; i < reports.size(); i++) {
            Report report = reports.get(i);
            if (!TextUtils.isEmpty(report.getImgUrl())) {
                UploadImageData2 image = new UploadImageData2();
                image.setImgUrl(report.getImgUrl());
                image.setImgAbbUrl(report.getImgUrlAbb());
                images.add(image);
            }
        }
        return images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.report_image);
        TextView name = convertView.findViewById(R.id.report_name);
        Report report = reports.get(position);
        name.setText(report.getName());
        if (TextUtils.isEmpty(report.getImgUrl())) {
            Glide.with(context).clear(image);
            image.setImageResource(android.R.drawable.ic_input_add);
        } else {
            Glide.with(context).load(TextUtils.isEmpty(report.getImgUrlAbb()) ? report.getImgUrl() : report.getImgUrlAbb()).into(image);
        }
        return convertView;
    }
}

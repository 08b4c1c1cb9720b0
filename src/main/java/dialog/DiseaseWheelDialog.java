package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.user.PatDiseaseMsgBean;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换当前病症的对话框
 */
public class DiseaseWheelDialog extends BaseDialog {

    private TextView cancelText;
    private TextView confirmText;
    private WheelPicker wheelPicker;
    private List<String> diseaseNames;



    private int selectedIndex = 0;

    public DiseaseWheelDialog(Context ctx) {
        super(ctx);
    }


    /**
     * Fills the wheel with the non-empty disease names and wires the buttons. Entries whose name
     * is null or empty are skipped, and a null list gives an empty wheel. shownDiseases holds the
     * bean of each wheel row, so a wheel position maps back to its disease.
     */
    private void bindViews (View view, final List<PatDiseaseMsgBean> diseases, final OnSelectListener listener, PatDiseaseMsgBean selectDisease) {
        cancelText = view.findViewById(R.id.tv_cancel);
        confirmText = view.findViewById(R.id.tv_confirm);
        wheelPicker = view.findViewById(R.id.wp_disease);
        diseaseNames = new ArrayList<String>();
        final List<PatDiseaseMsgBean> shownDiseases = new ArrayList<PatDiseaseMsgBean>();
        if (diseases != null) {
            for (PatDiseaseMsgBean diseaseMsg : diseases) {
                if (!TextUtils.isEmpty(diseaseMsg.getDisName())) {
                    diseaseNames.add(diseaseMsg.getDisName());
                    shownDiseases.add(diseaseMsg);
                }
            }
        }

        wheelPicker.setData(diseaseNames);
        // Three rows are visible, and the wheel stops at both ends instead of wrapping around.
        wheelPicker.setVisibleItemCount(3);
        wheelPicker.setCyclic(false);
        wheelPicker.setItemTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.black_origin));
        wheelPicker.setItemTextColor(context.getResources().getColor(R.color.black_gray));
        // The wheel and selectedIndex start at the row of selectDisease, or at the first row when
        // it is not shown.
        selectedIndex = Math.max(shownDiseases.indexOf(selectDisease), 0);
        wheelPicker.setSelectedItemPosition(selectedIndex, false);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object o, int i) {
                // selectedIndex holds the last position the wheel reported.
                selectedIndex = i;
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm reports the bean of the wheel row at selectedIndex, then always
                // dismisses. With no listener or no disease shown, it only closes.
                if (listener != null && !shownDiseases.isEmpty()) {
                    listener.onSelect(shownDiseases.get(selectedIndex));
                }
                dismiss();
            }
        });
    }

    /**
     * Setters return the same Builder for chaining. Values are read only when build() runs, so
     * they must all be set before calling build().
     */
    public static class Builder {

        private Context context;
        private DiseaseWheelDialog dialog;
        private OnSelectListener listener;
        private List<PatDiseaseMsgBean> diseases;
        private DiseaseWheelDialog.Builder builder;
        private PatDiseaseMsgBean selectedDisease;

        public Builder (Context ctx) {
            this.context = ctx;
            builder = this;
        }

        public DiseaseWheelDialog build () {
            dialog = new DiseaseWheelDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_changedisease, null);
            dialog.setContentView(view);
            dialog.bindViews(view, diseases, listener, selectedDisease);
            return dialog;
        }

        public DiseaseWheelDialog.Builder setSelectedDisease(PatDiseaseMsgBean selectedDisease) {
            this.selectedDisease = selectedDisease;
            return builder;
        }

        public DiseaseWheelDialog.Builder setDiseases (List<PatDiseaseMsgBean> diseases) {
            this.diseases = diseases;
            return builder;
        }

        public DiseaseWheelDialog.Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return builder;
        }
    }

    public interface OnSelectListener {
        public void onSelect (PatDiseaseMsgBean disease);
    }

}

/*
 * Shows one patient's medical orders as a zoomable SmartTable that can be marked for stopping,
 * with a header about the patient and one row per order. onCreate reads patient fields from the
 * Intent, configures the table and draws an empty one. loadDosages then fetches the frequency
 * dictionary and, after it, the order list. When the list arrives, filterMessages picks the orders
 * that can be stopped and buildTable rebuilds tableCells and checkedMap. The select-all box and
 * the cancel button change checkedMap and switch between the two row painters, which read
 * tableCells and checkedMap each time they draw.
 */
package app.com.kk_doctor.activity;

import app.util.ScreenUtils;
import app.util.TextStyle;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Dosage;
import app.com.kk_doctor.bean.DosageBean;
import app.com.kk_doctor.bean.advice.AdviceBean;
import app.com.kk_doctor.bean.advice.AdviceData;
import app.com.kk_doctor.bean.advice.AdviceMessage;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import painter.BackgroundPainter;
import cell.CellInfo;
import style.FontConfig;
import format.Formatter;
import table.TableData;

import com.bin.david.form.core.SmartTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceViewActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private CheckBox selectAllCheckBox;
    private SmartTable smartTable;
    private TextView cancelButton;
    private List<AdviceMessage> messages;
    private RelativeLayout secondGuide;
    private TextView confirmButton;
    private String patientName;
    private String patientAge;
    private String patientGender;
    private TextStyle[][] tableCells;
    private TableData<TextStyle> tableData;
    private String disease;
    private String otherDisease;
    private List<Dosage> dosages;
    private String relaId;
    private AdviceData adviceData;
    private BackgroundPainter<CellInfo> selectedRowPainter;
    private BackgroundPainter<CellInfo> alternateRowPainter;
    private SimpleDateFormat dateFormat;
    private final int headerRowCount = 4;
    private List<AdviceMessage> selectableMessages;

    /**
     * Most characters one text line of the order column may hold before breakLongLine inserts a
     * break; set in initViews from the screen width and must be positive.
     */
    private int charsPerLine;
    // Keyed by table row index
    private HashMap<Integer, Boolean> checkedMap;

    /**
     * Text of the order cell for list[position], chosen by its order type: types 1 and 5 give the
     * bare content; type 2 adds usage, dosage and the frequency name; type 3 adds the examination
     * interval; type 4 reads as an observation with its cycle and count. Any other type gives "-".
     * For type 4 with content "X", cycle 2 and observe value "08:00、20:00", the text is
     * "观察X,每2天2次".
     */
    private String formatOrderText(int position, List<AdviceMessage> list) {
        AdviceMessage message = list.get(position);
        switch (message.getOrderType()) {
            case 5:
                return message.getOrderContent();
            case 4:
                return "观察" + message.getOrderContent() + ",每" + message.getObserveCycle() + "天" + countObserveTimes(message.getObserveValue());
            case 3:
                return message.getOrderContent() + ",每" + message.getExaminationValue() + message.getExaminationUnit() + "一次";
            case 2:
                // getDosageName needs dosages to be set already; loadDosages sets it before it
                // asks for the order list.
                return message.getOrderContent() + "," + message.getDusage() + "," + message.getDosage() + "," + getDosageName(message.getMedicineFrequency());
            case 1:
                return message.getOrderContent();
            default:
                return "-";
        }
    }

    /**
     * Diagnosis cell text. The value "undefined" in otherDisease counts as absent, and two
     * diagnoses are joined with a full-width semicolon. With disease empty, otherDisease is shown
     * alone.
     */
    private String getDiagnosisText() {
        String result;
        if (TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            result = "-";
        } else if (!TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            result = disease;
        } else if (TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            if (otherDisease.equals("undefined")) {
                result="-";
            }else {
                result = otherDisease;
            }
        } else if (!TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            if (otherDisease.equals("undefined")) {
                result = disease;
            } else {
                result = disease + "；" + otherDisease;
            }
        } else {
            result = "-";
        }
        return result;
    }

    /**
     * Linear scan of the dosage dictionary for the entry whose key equals frequencyKey, returning
     * its display value; "-" when no entry matches, including when the key is null.
     */
    private String getDosageName(String frequencyKey) {
        for (int i = 0; i < dosages.size(); i++) {
            if (dosages.get(i).getB_id_key().equals(frequencyKey)) {
                return dosages.get(i).getB_id_value();
            }
        }
        return "-";
    }

    /**
     * Splits on "\n", breaks each piece with breakLongLine and rejoins the pieces with "@" in
     * front of every newline, so "ab\ncd" becomes "ab@\ncd". String.split drops trailing empty
     * pieces, so a trailing newline is lost.
     */
    private String wrapLines(String string){
        StringBuffer stringBuffer=new StringBuffer();
        String[] strings=string.split("\n");
        for (int i=0;i<strings.length;i++){
            if (i>=strings.length-1){
                stringBuffer.append(breakLongLine(strings[i]));
            }else {
                stringBuffer.append(breakLongLine(strings[i])+"@\n");
            }
        }
        return stringBuffer.toString();
    }

    // Inserts a line break every charsPerLine characters
    private String breakLongLine(String line){
        // Lines no longer than charsPerLine are returned unchanged.
        if (line.length()>charsPerLine){
            StringBuffer stringBuffer=new StringBuffer(line);
            for (int i=0;i<line.length();i++){
                if (i>0&&i%charsPerLine==0){
                    // each break already inserted moves the later positions on by one
                    stringBuffer.insert(i+i/charsPerLine-1,"\n");
                }
            }
            line=stringBuffer.toString();
        }
        return line;
    }

    /**
     * Counts the times in an observation value separated by "、" and appends "次" (times). An empty
     * value still counts as 1, because split returns one empty piece; null gives "-".
     */
    private String countObserveTimes(String observeValue) {
        if (observeValue != null) {
            String[] times = observeValue.split("、");
            return times.length + "次";
        } else {
            return "-";
        }
    }

    /**
     * Gender code "1" shows 男 (male) and "0" shows 女 (female); null or any other value shows "-".
     */
    private String getGenderText() {
        if (patientGender!=null&&patientGender.equals("1")){
            return "男";
        }else if (patientGender!=null&&patientGender.equals("0")){
            return "女";
        }else {
            return "-";
        }
    }

    /**
     * Each entry of selectableMessages is read from the table row of its place in messages, that
     * index + headerRowCount. selectableMessages is a subset of messages, so every row read here
     * has a key put by buildTable and the unboxing finds a value.
     */
    private List<String> getCheckedIds() {
        List<String> ids=new ArrayList<>();
        for (int i=0;i<selectableMessages.size();i++){
            if (checkedMap.get(messages.indexOf(selectableMessages.get(i))+headerRowCount)){
                ids.add(selectableMessages.get(i).getId());
            }
        }
        return ids;
    }

    /**
     * Reloads the order list after returning from request 100. It reads relaId from adviceData, so
     * it needs loadDosages to have stored adviceData first; unlike loadDosages it replaces only
     * messages and keeps adviceData. onSuccess and onError are empty, and the parsing and table
     * rebuild are done in onSuccessOnUi.
     */
    private void loadAdvice() {
        final JSONObject jo = new JSONObject();
        try {
            jo.put("relaId", adviceData.getRelaId());
            HttpUtil.getInstance().postJson("https://backend.example/adcapi/advice/backg/getAdviceByParam", jo.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                }

                @Override
                public void onSuccessOnUi(String response) {
                    super.onSuccessOnUi(response);
                    AdviceBean adviceBean = gson.fromJson(response, AdviceBean.class);
                    messages = adviceBean.getData().getLongList();
                    // filterMessages must run before buildTable so that selectableMessages matches
                    // the new list.
                    filterMessages();
                    buildTable(messages);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders with status 1 or 2 are the only ones offered for selection. The list is cleared
     * first, so repeated loads do not add duplicates.
     */
    private void filterMessages() {
        selectableMessages.clear();
        for (int i=0;i<messages.size();i++){
            if (messages.get(i).getStatus() == 1 || messages.get(i).getStatus() == 2) {
                selectableMessages.add(messages.get(i));
            }
        }
    }


    /**
     * Rebuilds the whole grid. Rows 0 to 3 hold the patient header and the column titles, rows 4
     * to 4+n-1 hold the n orders, and the final row holds the "暂无更多数据..." (no more data) footer.
     * In every row the second TextStyle arguments add up to 12, the column count passed to
     * TableData.create.
     */
    private void buildTable(List<AdviceMessage> msgList) {
        String adviceNo = "";
        // adviceData is still null on the first call from onCreate, so the number cell then stays
        // empty.
        if (adviceData != null && adviceData.getAdviceNo() != null) {
            adviceNo = adviceData.getAdviceNo();
        }
        // checkedMap is cleared and refilled here, so any rebuild, including one after cancel or a
        // reload, unchecks every row.
        checkedMap.clear();
        tableCells = null;
        tableCells = new TextStyle[msgList.size() + headerRowCount + 1][];
        // Row 0: name, gender, age and advice-number labels, each followed by its value.
        tableCells[0] = new TextStyle[]{new TextStyle("姓名", 1, 1), new TextStyle(getNameText(), 2, 1), new TextStyle("性别", 1, 1),
                new TextStyle(getGenderText(), 2, 1), new TextStyle("年龄", 1, 1), new TextStyle(getAgeText(), 2, 1),
                new TextStyle("编号", 1, 1), new TextStyle(adviceNo, 2, 1)};
        tableCells[1] = new TextStyle[]{new TextStyle("诊断", 1, 1), new TextStyle(getDiagnosisText(), 11, 1, Paint.Align.LEFT)};
        // Rows 2 and 3 are the two-level column titles: a "start" group (time, order, doctor and
        // patient signatures) and a "stop" group (time and the two signatures).
        tableCells[2] = new TextStyle[]{new TextStyle("开始", 8, 1), new TextStyle("停止", 4, 1)};
        tableCells[3] = new TextStyle[]{new TextStyle("时间", 2, 1), new TextStyle("医嘱", 4, 1), new TextStyle("医生签名", 1, 1),
                new TextStyle("病人签名", 1, 1), new TextStyle("时间", 2, 1), new TextStyle("医生签名", 1, 1), new TextStyle("病人签名", 1, 1)};

        tableCells[tableCells.length - 1] = new TextStyle[]{new TextStyle("暂无更多数据...", 12, 1)};
        for (int i = 0; i < msgList.size(); i++) {
            AdviceMessage adviceMessage = msgList.get(i);
            // Each order row follows the columns of row 3. Times go through formatDate and the
            // order text through wrapLines, and orDash turns any empty or null text into "-".
            TextStyle[] tempRow = new TextStyle[]{new TextStyle(orDash(formatDate(adviceMessage.getStartTime())), 2, 1),
                     new TextStyle(orDash(wrapLines(formatOrderText(i, msgList))), 4, 1,
                            Paint.Align.LEFT), new TextStyle(orDash(adviceMessage.getBeginDrName()), 1, 1),
                    new TextStyle(orDash(adviceMessage.getBeginPatName()), 1, 1)
                    , new TextStyle(orDash( formatDate(adviceMessage.getEndTime())), 2, 1),
                    new TextStyle(orDash(adviceMessage.getEndDrName()), 1, 1), new TextStyle(orDash(adviceMessage.getEndStopPatName()), 1, 1)};

            tableCells[i + headerRowCount] = tempRow;
        }
        // Every row except the footer gets a false entry. With 3 orders the array has 8 rows and
        // the keys are 0 to 6, which keeps the footer out of select-all and out of
        // selectedRowPainter's lookup.
        for (int row=0;row<tableCells.length;row++){
            if (row<tableCells.length-1){
                checkedMap.put(row,false);
            }
        }
        tableData = TableData.create(smartTable, "", 12, tableCells);
        // Cells are rendered by their own text; null cells render as an empty string.
        tableData.setFormatter(new Formatter<TextStyle>() {
            @Override
            public String format(TextStyle t) {
                if (t == null) {
                    return "";
                } else {
                    return t.getText();
                }
            }
        });
        smartTable.setTableData(tableData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            loadAdvice();
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves selection mode. setChecked(false) fires the select-all listener, which
        // installs selectedRowPainter, so alternateRowPainter has to be set after it to take
        // effect. buildTable also resets every entry of checkedMap to false.
        switch (view.getId()) {
            case R.id.advice_view_cancel:
                selectAllCheckBox.setChecked(false);
                secondGuide.setVisibility(View.GONE);
                buildTable(messages);
                tableData.setSelectedRow(null);
                smartTable.getConfig().setContentCellBackgroundFormat(alternateRowPainter);
                break;
            case R.id.stop_confirm:
                getCheckedIds();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen flags are set before super.onCreate, where BaseActivity sets the content
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        dateFormat = new SimpleDateFormat("yy-MM-dd");
        // initData creates checkedMap and messages before buildTable uses them, and initViews
        // finds smartTable before buildTable hands it the data. initListeners runs after
        // buildTable because both painters read tableCells.
        initData();
        initViews();
        buildTable(messages);
        loadDosages(relaId);
        initListeners();
    }

    @Override
    protected void initData() {
        checkedMap = new HashMap<>();
        messages = new ArrayList<>();
        selectableMessages=new ArrayList<>();
        patientName = getIntent().getStringExtra("patName");
        patientAge = getIntent().getStringExtra("patAge");
        patientGender = getIntent().getStringExtra("patGender");
        disease = getIntent().getStringExtra("disease");
        otherDisease = getIntent().getStringExtra("otherDis");
        relaId = getIntent().getStringExtra("relaId");
    }

    @Override
    protected void initListeners() {

        alternateRowPainter = new BackgroundPainter<CellInfo>() {
            @Override
            public void draw(Canvas canvas, Rect rect, CellInfo cellInfo, Paint paint) {
                // Stripes the order rows. Rows above 3 with an even index and not the footer are
                // light gray, so the 1st, 3rd and 5th orders (rows 4, 6, 8) are shaded and every
                // other row is white.
                if (cellInfo.row > 3 && cellInfo.row % 2 == 0 && cellInfo.row != tableCells.length - 1) {
                    paint.setColor(getResources().getColor(R.color.gray_lighter));
                    canvas.drawRect(rect, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.white));
                    canvas.drawRect(rect, paint);
                }
            }

            @Override
            public int getOrder(CellInfo cellInfo) {
                return 0;
            }
        };
        selectedRowPainter = new BackgroundPainter<CellInfo>() {
            @Override
            public void draw(Canvas canvas, Rect rect, CellInfo cellInfo, Paint paint) {
                // Shades checked rows. The footer test comes first because the footer has no key
                // in checkedMap, so the unboxing must not be reached for it.
                if (cellInfo.row != tableCells.length - 1 && checkedMap.get(cellInfo.row)) {
                    paint.setColor(getResources().getColor(R.color.gray_lighter));
                    canvas.drawRect(rect, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.white));
                    canvas.drawRect(rect, paint);
                }
            }

            @Override
            public int getOrder(CellInfo cellInfo) {
                return 0;
            }
        };
        secondGuide.setOnClickListener(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only keys above 3 change, so the four header rows stay unchecked. The painter is
                // swapped and the table invalidated so that the new state is drawn at once.
                for (int key:checkedMap.keySet())
                    if (key>3) {
                        checkedMap.put(key, isChecked);
                    }
                smartTable.getConfig().setContentCellBackgroundFormat(selectedRowPainter);
                smartTable.invalidate();
            }
        });
        smartTable.getConfig().setContentCellBackgroundFormat(alternateRowPainter);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.advice_view_toolbar);
        secondGuide = findViewById(R.id.second_guide);
        selectAllCheckBox = findViewById(R.id.advice_view_select_all);
        cancelButton = findViewById(R.id.advice_view_cancel);
        confirmButton = findViewById(R.id.stop_confirm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        smartTable = findViewById(R.id.smart_table);
        // Allows zooming between 1x and 1.5x.
        smartTable.setZoom(true, 1.5f, 1f);
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setShowTableTitle(false);
        smartTable.getConfig().setHorizontalPadding(15);
        smartTable.getConfig().setVerticalPadding(20);
        smartTable.getConfig().setFixedXSequence(true);
        smartTable.getConfig().setFixedYSequence(true);
        FontConfig fontConfig = new FontConfig();
        fontConfig.apply(this, 14);
        smartTable.getConfig().setContentStyle(fontConfig);
        float fontPx = ScreenUtils.spToPx(this, 14.0F);
        // Characters that fit in a third of the screen width
        charsPerLine= (int) (getResources().getDisplayMetrics().widthPixels/3/fontPx-2);
    }

    /**
     * Two chained requests: the frequency dictionary first, then, inside its onSuccess, the order
     * list for relaId. This sets dosages before formatOrderText can need it. The second response
     * stores adviceData, which supplies the advice number and the relaId that loadAdvice uses
     * later.
     */
    private void loadDosages(final String relaId) {
        HttpUtil.getInstance().postJson("https://backend.example/adcapi/advice/backg/getDosageList", "", new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {
                DosageBean bean = gson.fromJson(response, DosageBean.class);
                dosages = bean.getData();
                final JSONObject jo = new JSONObject();
                try {
                    jo.put("relaId", relaId);
                    HttpUtil.getInstance().postJson("https://backend.example/adcapi/advice/backg/getAdviceByParam", jo.toString(), new BaseHttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                        }

                        @Override
                        public void onSuccessOnUi(String response) {
                            super.onSuccessOnUi(response);
                            AdviceBean adviceBean = gson.fromJson(response, AdviceBean.class);
                                adviceData = adviceBean.getData();
                                messages = adviceData.getLongList();
                                filterMessages();
                                buildTable(messages);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }

            @Override
            public void onSuccessOnUi(String response) {
                super.onSuccessOnUi(response);
            }
        });

    }

    private String getAgeText() {
        // Only an all-digit age is shown; any other value, like null, shows "-".
        if (patientAge != null && TextUtils.isDigitsOnly(patientAge)) {
            return patientAge;
        } else {
            return "-";
        }
    }

    private String getNameText() {
        if (patientName != null) {
            return patientName;
        } else {
            return "-";
        }
    }

    /**
     * Zero stands for no time and shows "-"; other values are epoch milliseconds formatted as a
     * two-digit year, month and day separated by hyphens.
     */
    private String formatDate(long timestamp) {
        if (timestamp == 0) {
            return "-";
        } else {
            return dateFormat.format(timestamp);
        }
    }

    private String orDash(String string) {
        return TextUtils.isEmpty(string) ? "-" : string;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

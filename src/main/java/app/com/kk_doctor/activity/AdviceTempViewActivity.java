/*
 * Shows one patient's temporary orders as a 13-column SmartTable: three header rows (patient
 * details, diagnosis, column titles), one row per order and a closing placeholder row. onCreate
 * reads the patient fields from the launching Intent, configures the table, and draws it once with
 * no orders. loadAdvice then fetches the frequency-code list and, only after that arrives, the
 * orders for the relation id; it rebuilds the table on the UI thread. The text helpers turn raw
 * bean values into cell text, using "-" for missing values. fillTable keeps cellGrid up to date,
 * and the row-shading painter reads it to find the last row.
 */
package app.com.kk_doctor.activity;

import app.util.ScreenUtils;
import app.util.TextStyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.Dosage;
import app.com.kk_doctor.bean.DosageBean;
import app.com.kk_doctor.bean.advice.AdviceMessage;
import app.com.kk_doctor.bean.advice.AdviceTempBean;
import app.com.kk_doctor.bean.advice.AdviceTempData;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.bin.david.form.core.SmartTable;

import cell.CellInfo;
import format.Formatter;
import painter.BackgroundPainter;
import style.FontConfig;
import table.TableData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceTempViewActivity extends BaseActivity {

    /**
     * Looked up in initViews, so it must run before any fillTable call.
     */
    private SmartTable smartTable;
    private String patientName;
    private String patientAge;
    private String patientGender;
    private String disease;
    private String otherDisease;
    private String relationId;
    /**
     * Starts empty in initData and is replaced by the server list, so the first fillTable draws
     * only headers and the placeholder.
     */
    private List<AdviceMessage> messageList;
    /**
     * Stays null until the first response; frequencyText depends on it being filled before any
     * medicine order is rendered.
     */
    private List<Dosage> dosageList;
    /**
     * Wrap width for the order column, computed in initViews from screen width and font size.
     */
    private int maxCharsPerLine;

    private final int headerRowCount = 3;
    /**
     * Row-major grid of cells, rebuilt by each fillTable call; its length also tells the
     * background painter which row is the placeholder.
     */
    private TextStyle[][] cellGrid;
    private SimpleDateFormat dateFormat;
    private TableData<TextStyle> tableData;
    private AdviceTempData adviceTemp;
    private Toolbar toolbar;
    private BackgroundPainter<CellInfo> cellStyle;

    /**
     * Medicine orders (type 2) join content, usage, dosage and frequency text with commas; types
     * 1, 3 and 5 show the content only; any other type gives "-".
     */
    private String orderText(int position) {
        AdviceMessage m = messageList.get(position);
        switch (m.getOrderType()) {
            case 1:
                return m.getOrderContent();
            case 2:
                return m.getOrderContent() + "," + m.getDusage() + "," + m.getDosage() + "," + frequencyText(m.getMedicineFrequency());
            case 3:
                return m.getOrderContent();
            case 5:
                return m.getOrderContent();
        }
        return "-";
    }

    /**
     * Treats the literal "undefined" in otherDisease as absent; when both values are present they
     * are joined with a full-width semicolon.
     */
    private String diagnosisText() {
        if (TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            return "-";
        } else if (!TextUtils.isEmpty(disease) && TextUtils.isEmpty(otherDisease)) {
            return disease;
        } else if (TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            return otherDisease.equals("undefined") ? "-" : otherDisease;
        } else if (!TextUtils.isEmpty(disease) && !TextUtils.isEmpty(otherDisease)) {
            return otherDisease.equals("undefined") ? disease : disease + "；" + otherDisease;
        }

        return "-";
    }

    /**
     * Linear search; the first entry whose key equals the code wins, and an unknown code gives
     * "-".
     */
    private String frequencyText(String frequencyCode) {
        for (int i = 0; i < dosageList.size(); i++) {
            if (dosageList.get(i).getB_id_key().equals(frequencyCode)) {
                return dosageList.get(i).getB_id_value();
            }
        }
        return "-";
    }

    /**
     * Splits on newlines, wraps each piece to the column width and rejoins them with "@" plus a
     * newline. String.split drops trailing empty pieces, so trailing blank lines vanish.
     */
    private String wrapLines(String lines) {
        StringBuffer sb = new StringBuffer();
        String[] lineArr = lines.split("\n");
        for (int i = 0; i < lineArr.length; i++) {
            if (i < lineArr.length - 1) {
                sb.append(wrapText(lineArr[i]) + "@\n");
            } else {
                sb.append(wrapText(lineArr[i]));
            }
        }

        return sb.toString();
    }

    /**
     * Only "1" and "0" map to a gender label; null or any other code shows "-".
     */
    private String genderText() {
        return patientGender != null && patientGender.equals("1") ? "男" : (patientGender != null && patientGender.equals("0")) ? "女"
                : "-";
    }

    /**
     * Inserts a newline after every maxCharsPerLine characters. Example with width 4 and
     * "abcdefghij": i=4 inserts at 4, giving "abcd\nefghij"; i=8 inserts at 9, giving
     * "abcd\nefgh\nij". A line of exactly 8 gets one break and no trailing newline.
     */
    private String wrapText(String line) {
        if (line.length() > maxCharsPerLine) {
            StringBuffer sb = new StringBuffer(line);
            for (int i = 0; i < line.length(); i++) {
                if (i > 0 && i % maxCharsPerLine == 0) {
                    // Each break already inserted moves the later positions on by one.
                    sb.insert(i + i / maxCharsPerLine - 1, "\n");
                }
            }
            line = sb.toString();
        }
        return line;
    }

    private void fillTable(List<AdviceMessage> messageList) {
        // Header rows come first, the last row is a "no more data" placeholder
        cellGrid = new TextStyle[messageList.size() + headerRowCount + 1][];
        // Before the orders arrive adviceTemp is null, so the number cell stays blank.
        String adviceNo = adviceTemp != null && adviceTemp.getAdviceNo() != null ? adviceTemp.getAdviceNo() : "";

        // The spans of every row add up to 13, matching the column count passed to
        // TableData.create. Here: 1+2+1+2+1+2+1+3.
        cellGrid[0] = new TextStyle[]{new TextStyle("姓名", 1, 1), new TextStyle(nameText(), 2, 1), new TextStyle("性别", 1, 1), new TextStyle(genderText(), 2, 1), new TextStyle("年龄", 1, 1), new TextStyle(
                ageText(), 2, 1), new TextStyle("编号", 1, 1), new TextStyle(adviceNo, 3, 1)};

        cellGrid[1] = new TextStyle[]{new TextStyle("诊断", 1, 1), new TextStyle(diagnosisText(), 12, 1, Paint.Align.LEFT)};

        // The 3/5/1/1/3 spans here must match the data rows built below, or cells will not line up
        // under their titles.
        cellGrid[2] = new TextStyle[]{new TextStyle("时间", 3, 1), new TextStyle("医嘱", 5, 1), new TextStyle("医生签名", 1, 1), new TextStyle("病人签名", 1, 1),
                new TextStyle("确认时间", 3, 1)};

        cellGrid[cellGrid.length - 1] = new TextStyle[]{new TextStyle("暂无更多数据...", 13, 1)};

        // Orders fill rows headerRowCount onward. With two orders the grid has 6 rows: orders in
        // rows 3 and 4, the placeholder in row 5.
        for (int i = 0; i < messageList.size(); i++) {
            AdviceMessage m = messageList.get(i);
            TextStyle[] data = new TextStyle[]{new TextStyle(orDash(formatDate(m.getStartTime())), 3, 1),
                    new TextStyle(orDash(wrapLines(orderText(i))), 5, 1, Paint.Align.LEFT), new TextStyle(orDash(m.getBeginDrName()), 1, 1),
                    new TextStyle(orDash(m.getBeginPatName()), 1, 1), new TextStyle(orDash(formatDate(m.getStartPatTime())), 3, 1)};
            cellGrid[i + headerRowCount] = data;
        }

        tableData = TableData.create(smartTable, "", 13, cellGrid);
        // Cells are drawn through their getText value; null grid slots show as empty text.
        tableData.setFormatter(new Formatter<TextStyle>() {
            @Override
            public String format(TextStyle cell) {
                if (cell == null) {
                    return "";
                }
                return cell.getText();
            }
        });

        smartTable.setTableData(tableData);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Setting the fullscreen flag before super.onCreate lets it apply before the base class
        // sets up the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        dateFormat = new SimpleDateFormat("yy-MM-dd");

        // Order matters: the fields must be read and the views found before fillTable uses them.
        // The background painter is installed last, after the first table data exists.
        initData();
        initViews();
        fillTable(messageList);
        loadAdvice(relationId);
        initListeners();
    }

    @Override
    protected void initData() {
        // Starts as an empty list so the first fillTable needs neither dosageList nor a server
        // response.
        messageList = new ArrayList<>();
        patientName = getIntent().getStringExtra("patName");
        patientAge = getIntent().getStringExtra("patAge");
        patientGender = getIntent().getStringExtra("patGender");
        disease = getIntent().getStringExtra("disease");
        otherDisease = getIntent().getStringExtra("otherDis");
        relationId = getIntent().getStringExtra("relaId");
    }

    @Override
    protected void initListeners() {
        cellStyle = new BackgroundPainter<CellInfo>() {
            @Override
            public void draw(Canvas canvas, Rect rect, CellInfo cellInfo, Paint paint) {
                // Header rows, even data rows and the placeholder are white; odd data rows are
                // gray. Example: row 3 is gray, row 4 white, row 5 gray unless it is the last row.
                if (cellInfo.row < headerRowCount || cellInfo.row % 2 == 0 || cellInfo.row == cellGrid.length - 1) {
                    paint.setColor(getResources().getColor(R.color.white));
                    canvas.drawRect(rect, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.gray_lighter));
                    canvas.drawRect(rect, paint);
                }
            }

            @Override
            public int getOrder(CellInfo cellInfo) {
                // Every cell returns the same order value.
                return 0;
            }
        };

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        smartTable.getConfig().setContentCellBackgroundFormat(cellStyle);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.advice_view_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        smartTable = findViewById(R.id.smart_table);
        // Enables pinch zoom with a maximum of 1.5 and a minimum of 1.
        smartTable.setZoom(true, 1.5f, 1f);
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setShowTableTitle(false);
        smartTable.getConfig().setHorizontalPadding(15);
        smartTable.getConfig().setVerticalPadding(20);
        smartTable.getConfig().setFixedXSequence(true);
        smartTable.getConfig().setFixedYSequence(true);

        // The content font is 14sp, the same size that maxCharsPerLine is computed from below.
        FontConfig style = new FontConfig();
        style.apply(this, 14);
        smartTable.getConfig().setContentStyle(style);

        // Characters that fit into the advice column, which spans 5 of 13 columns
        float charWidthPX = ScreenUtils.spToPx(this, 14f);
        // widthPixels * 5 / 13 is integer division before the float divide. With a width of 1080
        // and a character width of 42px: 5400/13 = 415, 415/42 ≈ 9.88, minus 2 margin gives 7.88,
        // cast to 7.
        maxCharsPerLine = (int) (getResources().getDisplayMetrics().widthPixels * 5 / 13 / charWidthPX - 2);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the options menu is shown with no changes.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadAdvice(final String relaId) {
        // The frequency list is requested first. The orders request is sent from its callback, so
        // code lookups are possible by the time rows are built.
        HttpUtil.getInstance().postJson("https://api.clinic.example/adcapi/advice/backg/getDosageList", "", new BaseHttpCallback() {
            @Override
            public void onSuccessOnUi(String data) {
                super.onSuccessOnUi(data);
            }

            @Override
            public void onSuccess(String data) {
                // This callback does not run on the UI thread. It only parses the response and
                // starts the next request, and never touches views.
                DosageBean dosageBean = gson.fromJson(data, DosageBean.class);
                dosageList = dosageBean.getData();

                JSONObject params = new JSONObject();
                try {
                    // The server selects the orders by this relation id, taken from the launching
                    // Intent.
                    params.put("relaId", relaId);
                    HttpUtil.getInstance().postJson("https://api.clinic.example/adcapi/advice/backg/getTempAdviceByParam", params.toString(),
                            new BaseHttpCallback() {
                                @Override
                                public void onSuccessOnUi(String data) {
                                    super.onSuccessOnUi(data);

                                    // The table is rebuilt here rather than in onSuccess because
                                    // SmartTable must be updated on the UI thread.
                                    AdviceTempBean bean = gson.fromJson(data, AdviceTempBean.class);
                                    adviceTemp = bean.getData();
                                    messageList = adviceTemp.getTempList();
                                    fillTable(messageList);
                                }

                                @Override
                                public void onSuccess(String data) {

                                }

                                @Override
                                public void onError(String code, String msg) {

                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    private String ageText() {
        // TextUtils.isDigitsOnly returns true for an empty string, so an empty age stays empty
        // rather than turning into "-".
        return patientAge != null && TextUtils.isDigitsOnly(patientAge) ? patientAge : "-";
    }

    private String nameText() {
        return patientName != null ? patientName : "-";
    }

    private String formatDate(long millis) {
        // Zero marks an unset time; other values are epoch milliseconds shown as two-digit
        // year-month-day.
        return millis == 0 ? "-" : dateFormat.format(millis);
    }

    private String orDash(String str) {
        // Treats both null and empty text as missing.
        return TextUtils.isEmpty(str) ? "-" : str;
    }
}

package app.com.kk_doctor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.com.kk_doctor.R;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.dao.DrugDao;
import com.elvonia.lqqq.smacklib.db.DbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the three medicine chest pages: a list of two-line rows (keys "title" and "desc") that
 * the page builds from the drugs greenDAO stores for one account.
 */
public abstract class DrugPageFragment extends Fragment {
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_PARAM = "param";

    protected String account;
    /** Second argument of newInstance: the doctor relation id for the reminder page, else "". */
    protected String param;
    protected final List<Map<String, Object>> rows = new ArrayList<>();
    protected ListView listView;
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleAdapter adapter;

    protected static <F extends DrugPageFragment> F withArgs(F fragment, String account, String param) {
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString(ARG_ACCOUNT);
            param = getArguments().getString(ARG_PARAM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drug, container, false);
        listView = view.findViewById(R.id.drug_list_view);
        listView.setEmptyView(view.findViewById(R.id.drug_list_empty));
        adapter = new SimpleAdapter(getContext(), rows, R.layout.item_drug, new String[]{"title", "desc"},
                new int[]{R.id.item_drug_title, R.id.item_drug_desc});
        listView.setAdapter(adapter);
        refresh();
        return view;
    }

    /** Rebuilds the rows from the database; before the view exists onCreateView does it. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        rows.clear();
        load();
        adapter.notifyDataSetChanged();
    }

    /** Shows rows changed by the page itself. */
    protected void notifyRowsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Fills rows from the database. */
    protected abstract void load();

    protected Map<String, Object> addRow(String title, String desc) {
        Map<String, Object> row = new HashMap<>();
        row.put("title", title);
        row.put("desc", desc);
        rows.add(row);
        return row;
    }

    /** The account's drugs, oldest advice first. */
    protected List<Drug> queryDrugs() {
        DrugDao dao = DbManager.getInstance().getDrugDao();
        return dao.queryBuilder()
                .where(account == null ? DrugDao.Properties.Account.isNull() : DrugDao.Properties.Account.eq(account))
                .orderAsc(DrugDao.Properties.StartTime)
                .list();
    }

    /** "发药信息,服用方法,用药频次", as the alarm screen shows it. */
    protected String usageText(Drug drug) {
        return drug.getDusage() + "," + drug.getDosage() + "," + drug.getMedicineFrequency();
    }
}

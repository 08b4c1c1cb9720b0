/*
 * Builds lookup tables once, in the static block that runs when the class is first used. They
 * cover the menu icons, the tab icons in normal and focused state, and the medicine icons in
 * normal and selected state, plus a table from each menu name to a key string. Menu and tab keys
 * are read from string resources through MyApplication.instance, so lookups must use those same
 * resolved strings, while the medicine keys are fixed Chinese literals. All tables are public,
 * static and mutable, and every caller shares them.
 */
package app.com.kk_doctor.bean;

import android.support.v4.util.ArrayMap;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;

/**
 * 名字和对应图标的映射类
 */
public class NameLinkImage {
    /**
     * Keyed by nine menu title resources; nameToKeyMap is built from the same nine resources, so
     * both maps share one set of keys.
     */
    public static ArrayMap<String,Integer> menuIcons =new ArrayMap<>();
    public static ArrayMap<String,Integer> tabIcons =new ArrayMap<>();
    /**
     * Uses the same three tab title resources as tabIcons, pairing each with its focused icon.
     */
    public static ArrayMap<String,Integer> tabFocusIcons =new ArrayMap<>();
    public static ArrayMap<String,Integer> medicineIcons =new ArrayMap<>();
    public static ArrayMap<String,Integer> medicineSelectedIcons =new ArrayMap<>();

    /**
     * Maps each menu title to a second string resource, and both are read at the same moment
     * during class initialisation.
     */
    public static ArrayMap<String,String> nameToKeyMap =new ArrayMap<>();
    static{
        // Every getString call here needs MyApplication.instance to be set already. If the class
        // is first touched before that, this block throws and the class fails to initialise.
        // Titles resolve in the locale active at that moment and are not refreshed later.
        menuIcons.put( MyApplication.instance.getResources().getString(R.string.long_term_advice), R.mipmap.icon_36_order);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.short_term_advice), R.mipmap.icon_36_statorder);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.inspection_manager), R.mipmap.icon_36_plan);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.observation_manager), R.mipmap.icon_36_observe);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.course_record), R.mipmap.icon_36_record);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.doctor_questionnaire), R.mipmap.icon_36_question);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.prescription_management), R.mipmap.icon_36_report);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.medicine_chest), R.mipmap.icon_36_disease);
        menuIcons.put(MyApplication.instance.getResources().getString(R.string.stay_tuned), R.mipmap.icon_36_search);

        tabIcons.put(MyApplication.instance.getResources().getString(R.string.tab_doctor), R.mipmap.icon_tab_doctor);
        tabIcons.put(MyApplication.instance.getResources().getString(R.string.tab_remind),R.mipmap.icon_tab_clock);
        tabIcons.put(MyApplication.instance.getResources().getString(R.string.tab_me), R.mipmap.icon_tab_me);

        tabFocusIcons.put(MyApplication.instance.getResources().getString(R.string.tab_doctor), R.mipmap.icon_tab_doctor_focus);
        tabFocusIcons.put(MyApplication.instance.getResources().getString(R.string.tab_remind),R.mipmap.icon_tab_clock_focus);
        tabFocusIcons.put(MyApplication.instance.getResources().getString(R.string.tab_me), R.mipmap.icon_tab_me_focus);

        // Medicine keys are hard-coded literals, not resources, so lookups must pass these exact
        // strings whatever the app language.
        medicineIcons.put("今日提醒",R.mipmap.medicine_reminder);
        medicineIcons.put("药品管理",R.mipmap.medicine_manager);
        medicineIcons.put("服药历史",R.mipmap.medicine_history);

        medicineSelectedIcons.put("今日提醒",R.mipmap.medicine_reminder_selected);
        medicineSelectedIcons.put("药品管理",R.mipmap.medicine_manager_selected);
        medicineSelectedIcons.put("服药历史",R.mipmap.medicine_history_selected);

        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.long_term_advice), MyApplication.instance.getResources().getString(R.string.key_long_term_advice));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.short_term_advice), MyApplication.instance.getResources().getString(R.string.key_short_term_advice));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.inspection_manager), MyApplication.instance.getResources().getString(R.string.key_inspection_plan));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.observation_manager), MyApplication.instance.getResources().getString(R.string.key_observation_plan));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.course_record), MyApplication.instance.getResources().getString(R.string.key_course_record));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.doctor_questionnaire), MyApplication.instance.getResources().getString(R.string.key_doctor_questionnaire));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.prescription_management), MyApplication.instance.getResources().getString(R.string.key_prescription_management));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.medicine_chest), MyApplication.instance.getResources().getString(R.string.key_medicine_chest));
        nameToKeyMap.put(MyApplication.instance.getResources().getString(R.string.stay_tuned), MyApplication.instance.getResources().getString(R.string.key_stay_tuned));
    }
}

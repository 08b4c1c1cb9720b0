/*
 * Holds named int constants in a final class whose private constructor rules out instances, so
 * code reads only its static fields.
 */
package app.resource;

public final class ViewId {
  private ViewId() {}
  /**
   * Every field is a compile-time constant: javac inlines the value into each class that reads it,
   * so an edited value reaches those classes only after they are recompiled, and the fields can be
   * used as switch case labels.
   */
  public static final int action0=0x7f090007;
  public static final int action_bar=0x7f090008;
  public static final int action_bar_activity_content=0x7f090009;
  public static final int action_bar_container=0x7f09000a;
  public static final int action_bar_root=0x7f09000b;
  public static final int action_bar_spinner=0x7f09000c;
  public static final int action_bar_subtitle=0x7f09000d;
  public static final int action_bar_title=0x7f09000e;
  public static final int action_container=0x7f09000f;
  public static final int action_context_bar=0x7f090010;
  public static final int action_divider=0x7f090011;
  public static final int action_image=0x7f090012;
  public static final int action_menu_divider=0x7f090013;
  public static final int action_menu_presenter=0x7f090014;
  public static final int action_mode_bar=0x7f090015;
  public static final int action_mode_bar_stub=0x7f090016;
  public static final int action_mode_close_button=0x7f090017;
  public static final int action_text=0x7f090018;
  public static final int actions=0x7f090019;
  public static final int activity_chooser_view_content=0x7f09001a;
  /**
   * The block from action0 at 0x7f090007 to add at 0x7f09001b is contiguous; after it the values
   * skip, as alertTitle at 0x7f090031 shows.
   */
  public static final int add=0x7f09001b;
  public static final int alertTitle=0x7f090031;
  public static final int all=0x7f090033;
  public static final int async=0x7f090037;
  public static final int basic=0x7f09003b;
  public static final int blocking=0x7f09003f;
  public static final int buttonPanel=0x7f090045;
  public static final int cancel_action=0x7f090047;
  public static final int chains=0x7f09004c;
  public static final int checkbox=0x7f090056;
  public static final int chronometer=0x7f090057;
  public static final int contentPanel=0x7f090063;
  public static final int custom=0x7f09006b;
  public static final int customPanel=0x7f09006c;
  public static final int decor_content_parent=0x7f090070;
  public static final int default_activity_button=0x7f090071;
  public static final int edit_query=0x7f0900a0;
  public static final int end_padder=0x7f0900a7;
  public static final int expand_activities_button=0x7f0900b3;
  public static final int expanded_menu=0x7f0900b4;
  public static final int forever=0x7f0900bc;
  public static final int home=0x7f0900c1;
  public static final int icon=0x7f0900c5;
  public static final int icon_group=0x7f0900c6;
  public static final int image=0x7f0900c8;
  public static final int info=0x7f0900e4;
  public static final int italic=0x7f0900e6;
  /**
   * Names follow ASCII order, which puts line3 right after line1 and listMode before list_item
   * because M sorts before an underscore.
   */
  public static final int line1=0x7f090100;
  public static final int line3=0x7f090101;
  public static final int listMode=0x7f090106;
  public static final int list_item=0x7f090107;
  public static final int media_actions=0x7f090129;
  public static final int message=0x7f090130;
  public static final int multiply=0x7f09013b;
  public static final int none=0x7f090145;
  public static final int normal=0x7f090146;
  /**
   * notification_background through notification_main_column_container take three consecutive
   * values, 0x7f090147 to 0x7f090149.
   */
  public static final int notification_background=0x7f090147;
  public static final int notification_main_column=0x7f090148;
  public static final int notification_main_column_container=0x7f090149;
  public static final int packed=0x7f09014d;
  public static final int parent=0x7f09014f;
  public static final int parentPanel=0x7f090150;
  public static final int progress_circular=0x7f09015a;
  public static final int progress_horizontal=0x7f09015b;
  public static final int radio=0x7f090160;
  public static final int right_icon=0x7f090170;
  public static final int right_side=0x7f090171;
  public static final int screen=0x7f09018f;
  public static final int scrollIndicatorDown=0x7f090191;
  public static final int scrollIndicatorUp=0x7f090192;
  public static final int scrollView=0x7f090193;
  /**
   * search_badge to search_voice_btn form another consecutive run, 0x7f090195 to 0x7f09019e, ten
   * values.
   */
  public static final int search_badge=0x7f090195;
  public static final int search_bar=0x7f090196;
  public static final int search_button=0x7f090197;
  public static final int search_close_btn=0x7f090198;
  public static final int search_edit_frame=0x7f090199;
  public static final int search_go_btn=0x7f09019a;
  public static final int search_mag_icon=0x7f09019b;
  public static final int search_plate=0x7f09019c;
  public static final int search_src_text=0x7f09019d;
  public static final int search_voice_btn=0x7f09019e;
  public static final int select_dialog_listview=0x7f0901a1;
  /**
   * The share_ entries skip 0x7f0901ad between share_audio_qq and share_cancel, and 0x7f0901b3
   * between share_images and share_text.
   */
  public static final int share_app=0x7f0901aa;
  public static final int share_audio=0x7f0901ab;
  public static final int share_audio_qq=0x7f0901ac;
  public static final int share_cancel=0x7f0901ae;
  public static final int share_grid=0x7f0901af;
  public static final int share_image=0x7f0901b0;
  public static final int share_image_qq=0x7f0901b1;
  public static final int share_images=0x7f0901b2;
  public static final int share_text=0x7f0901b4;
  public static final int share_text_and_image=0x7f0901b5;
  public static final int share_to=0x7f0901b6;
  public static final int share_to_zone=0x7f0901b7;
  public static final int share_video=0x7f0901b8;
  public static final int share_web=0x7f0901b9;
  /**
   * shortcut at 0x7f0901ba closes a run that starts at share_text at 0x7f0901b4; spacer then jumps
   * to 0x7f0901c3.
   */
  public static final int shortcut=0x7f0901ba;
  public static final int spacer=0x7f0901c3;
  public static final int split_action_bar=0x7f0901c4;
  public static final int spread=0x7f0901c5;
  public static final int spread_inside=0x7f0901c6;
  /**
   * src_atop, src_in and src_over take 0x7f0901cb to 0x7f0901cd, after spread_inside at
   * 0x7f0901c6.
   */
  public static final int src_atop=0x7f0901cb;
  public static final int src_in=0x7f0901cc;
  public static final int src_over=0x7f0901cd;
  public static final int status_bar_latest_event_content=0x7f0901d0;
  public static final int submenuarrow=0x7f0901d3;
  public static final int submit_area=0x7f0901d4;
  public static final int tabMode=0x7f0901d6;
  /**
   * text2 sorts before textSpacerNoButtons because the digit 2 comes before S in ASCII, matching
   * their values 0x7f0901df and 0x7f0901e1.
   */
  public static final int text=0x7f0901de;
  public static final int text2=0x7f0901df;
  public static final int textSpacerNoButtons=0x7f0901e1;
  public static final int textSpacerNoTitle=0x7f0901e2;
  public static final int time=0x7f0901e7;
  public static final int title=0x7f0901e8;
  public static final int titleDividerNoCustom=0x7f0901e9;
  public static final int title_template=0x7f0901ea;
  public static final int topPanel=0x7f0901ec;
  /**
   * The largest jump in the class is here, from topPanel at 0x7f0901ec to uniform at 0x7f09021f.
   */
  public static final int uniform=0x7f09021f;
  public static final int up=0x7f090220;
  public static final int wrap=0x7f090248;
  /**
   * This is the final and largest value; all values here begin 0x7f09, so none equals a LayoutId
   * value, since those all begin 0x7f0b.
   */
  public static final int wrap_content=0x7f090249;
}

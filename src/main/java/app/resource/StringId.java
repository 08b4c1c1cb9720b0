/*
 * Holds named int constants in a final class with a private constructor, so only its static fields
 * are used.
 */
package app.resource;

public final class StringId {
  private StringId() {}
  /**
   * As compile-time constants these values are inlined into reading classes, and because they are
   * distinct they can serve together as case labels in one switch.
   */
  public static final int abc_action_bar_home_description=0x7f0e0003;
  public static final int abc_action_bar_up_description=0x7f0e0004;
  public static final int abc_action_menu_overflow_description=0x7f0e0005;
  public static final int abc_action_mode_done=0x7f0e0006;
  public static final int abc_activity_chooser_view_see_all=0x7f0e0007;
  public static final int abc_activitychooserview_choose_application=0x7f0e0008;
  public static final int abc_capital_off=0x7f0e0009;
  public static final int abc_capital_on=0x7f0e000a;
  public static final int abc_font_family_body_1_material=0x7f0e000b;
  public static final int abc_font_family_body_2_material=0x7f0e000c;
  public static final int abc_font_family_button_material=0x7f0e000d;
  public static final int abc_font_family_caption_material=0x7f0e000e;
  public static final int abc_font_family_display_1_material=0x7f0e000f;
  public static final int abc_font_family_display_2_material=0x7f0e0010;
  public static final int abc_font_family_display_3_material=0x7f0e0011;
  public static final int abc_font_family_display_4_material=0x7f0e0012;
  public static final int abc_font_family_headline_material=0x7f0e0013;
  public static final int abc_font_family_menu_material=0x7f0e0014;
  public static final int abc_font_family_subhead_material=0x7f0e0015;
  public static final int abc_font_family_title_material=0x7f0e0016;
  public static final int abc_search_hint=0x7f0e0017;
  public static final int abc_searchview_description_clear=0x7f0e0018;
  public static final int abc_searchview_description_query=0x7f0e0019;
  public static final int abc_searchview_description_search=0x7f0e001a;
  public static final int abc_searchview_description_submit=0x7f0e001b;
  public static final int abc_searchview_description_voice=0x7f0e001c;
  public static final int abc_shareactionprovider_share_with=0x7f0e001d;
  public static final int abc_shareactionprovider_share_with_application=0x7f0e001e;
  public static final int abc_toolbar_collapse_description=0x7f0e001f;
  /**
   * Values run consecutively from 0x7f0e0003 to 0x7f0e001f, then jump to 0x7f0e0026 here and
   * further to 0x7f0e0064 and 0x7f0e0069.
   */
  public static final int app_name=0x7f0e0026;
  public static final int search_menu_title=0x7f0e0064;
  /**
   * Names are in ASCII order, e.g. abc_activity_chooser_view_see_all precedes
   * abc_activitychooserview_choose_application because an underscore sorts before c, and values
   * rise with the names.
   */
  public static final int status_bar_notification_info_overflow=0x7f0e0069;
}

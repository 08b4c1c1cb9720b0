/*
 * Holds named int constants, one per field, in a class that can be neither instantiated nor
 * extended, so callers only read the static fields.
 */
package app.resource;

public final class LayoutId {
  /**
   * The private constructor, together with final on the class, leaves the static fields as the
   * only way to use it.
   */
  private LayoutId() {}
  /**
   * Each field is a compile-time constant, so javac copies its value into every class that reads
   * it; changing a value here reaches those classes only when they are recompiled.
   */
  public static final int abc_action_bar_title_item=0x7f0b0000;
  public static final int abc_action_bar_up_container=0x7f0b0001;
  public static final int abc_action_menu_item_layout=0x7f0b0002;
  public static final int abc_action_menu_layout=0x7f0b0003;
  public static final int abc_action_mode_bar=0x7f0b0004;
  public static final int abc_action_mode_close_item_material=0x7f0b0005;
  public static final int abc_activity_chooser_view=0x7f0b0006;
  public static final int abc_activity_chooser_view_list_item=0x7f0b0007;
  public static final int abc_alert_dialog_button_bar_material=0x7f0b0008;
  public static final int abc_alert_dialog_material=0x7f0b0009;
  public static final int abc_alert_dialog_title_material=0x7f0b000a;
  public static final int abc_dialog_title_material=0x7f0b000b;
  public static final int abc_expanded_menu_layout=0x7f0b000c;
  public static final int abc_list_menu_item_checkbox=0x7f0b000d;
  public static final int abc_list_menu_item_icon=0x7f0b000e;
  public static final int abc_list_menu_item_layout=0x7f0b000f;
  public static final int abc_list_menu_item_radio=0x7f0b0010;
  public static final int abc_popup_menu_header_item_layout=0x7f0b0011;
  public static final int abc_popup_menu_item_layout=0x7f0b0012;
  public static final int abc_screen_content_include=0x7f0b0013;
  public static final int abc_screen_simple=0x7f0b0014;
  public static final int abc_screen_simple_overlay_action_mode=0x7f0b0015;
  public static final int abc_screen_toolbar=0x7f0b0016;
  public static final int abc_search_dropdown_item_icons_2line=0x7f0b0017;
  public static final int abc_search_view=0x7f0b0018;
  public static final int abc_select_dialog_material=0x7f0b0019;
  /**
   * Values are not contiguous: they jump from 0x7f0b0019 to 0x7f0b0032 here. Across the class the
   * names run in ASCII order and the values rise with them, and no two fields share a value.
   */
  public static final int activity_main_layout=0x7f0b0032;
  public static final int activity_test=0x7f0b003a;
  public static final int activity_we_chat_share_layout=0x7f0b003e;
  public static final int notification_action=0x7f0b008d;
  public static final int notification_action_tombstone=0x7f0b008e;
  public static final int notification_media_action=0x7f0b008f;
  public static final int notification_media_cancel_action=0x7f0b0090;
  public static final int notification_template_big_media=0x7f0b0091;
  public static final int notification_template_big_media_custom=0x7f0b0092;
  public static final int notification_template_big_media_narrow=0x7f0b0093;
  public static final int notification_template_big_media_narrow_custom=0x7f0b0094;
  public static final int notification_template_custom_big=0x7f0b0095;
  public static final int notification_template_icon_group=0x7f0b0096;
  public static final int notification_template_lines_media=0x7f0b0097;
  public static final int notification_template_media=0x7f0b0098;
  public static final int notification_template_media_custom=0x7f0b0099;
  public static final int notification_template_part_chronometer=0x7f0b009a;
  public static final int notification_template_part_time=0x7f0b009b;
  /**
   * The sequence skips 0x7f0b009c between notification_template_part_time and this entry.
   */
  public static final int select_dialog_item_material=0x7f0b009d;
  public static final int select_dialog_multichoice_material=0x7f0b009e;
  public static final int select_dialog_singlechoice_material=0x7f0b009f;
  public static final int support_simple_spinner_dropdown_item=0x7f0b00a0;
  /**
   * This is the last and largest value; every value in the class begins 0x7f0b and stays below
   * 0x80000000, so all are positive ints.
   */
  public static final int tooltip=0x7f0b00a1;
}

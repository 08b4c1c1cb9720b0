/*
 * Five named int constants whose values rise with their ASCII-ordered names; no instances can be
 * made.
 */
package app.resource;

public final class MipmapId {
  private MipmapId() {}
  public static final int ic_launcher=0x7f0d0002;
  public static final int ic_launcher_round=0x7f0d0003;
  public static final int icon_24_friend=0x7f0d001b;
  public static final int icon_24_wechat=0x7f0d0040;
  public static final int icon_app=0x7f0d0051;
}

/*
 * Groups integer resource identifiers into nested holder classes by kind (drawable, id, layout,
 * menu, string), so callers write references such as AppResources.layout.activity_main. The values
 * are fixed constants, so lookups like setContentView and findViewById only reach the intended
 * resource while these numbers match the ids in the built resource table.
 */
package com.quabetia.promotion;

/** Wrapper for a custom Resources class. */
public final class AppResources {
  /** Drawable resources. */
  public static final class drawable {
    public static final int ic_launcher = 0x7f02009b;
    public static final int button_common_on_bg = 0x7f020065;
    public static final int star = 0x7f0200b2;
  }

  /** Id resources. */
  public static final class id {
    public static final int btn_start = 0x7f080047;
    public static final int text_info = 0x7f080046;
    public static final int action_settings = 0x7f080062;
    public static final int promoteTableRow = 0x7f080050;
    /**
     * MainActivity looks up promoteButton, rateButton and downloadButton in the activity_main
     * layout, and findViewById returns null if that layout lacks one of them.
     */
    public static final int promoteButton = 0x7f080052;
    public static final int rateButton = 0x7f080051;
    public static final int downloadButton = 0x7f080061;
  }

  /** Layout resources. */
  public static final class layout {
    /**
     * MainActivity.onCreate sets this layout as its content view.
     */
    public static final int activity_main = 0x7f030017;
    public static final int dialog = 0x7f030018;
  }

  /** Menu resources. */
  public static final class menu {
    /**
     * MainActivity.onCreateOptionsMenu inflates this menu into the options menu.
     */
    public static final int main = 0x7f0c0000;
  }

  /** String resources. */
  public static final class string {
    public static final int action_settings = 0x7f060001;
    public static final int app_name = 0x7f060000;
    public static final int hello_world = 0x7f060002;
    public static final int ga_trackingId = 0x7f060003;
    public static final int share_subject = 0x7f060004;
    public static final int rate_button = 0x7f060005;
    public static final int upgrade_button = 0x7f060006;
    public static final int later_button = 0x7f060007;
    public static final int rate_encourage_string = 0x7f060008;
    public static final int app_move_string = 0x7f060009;
  }
}

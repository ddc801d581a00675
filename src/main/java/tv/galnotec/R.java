package tv.galnotec;

/**
 * Helper class. This class generates names for resources defined in your XML files.
 * You can use these names to reference the resources in your Java code: the system translates the names into resource IDs. Aapt is the build tool that parses your resource files and generates this class.
 */

public final class R {
  public static final class attr {
  }
  public static final class bool {
    public static final int enable_autocorrect=0x7f0a0000;
    public static final int im_is_default=0x7f0a0001;
    public static final int voice_input_default=0x7f0a0002;
  }
  public static final class color {
    public static final int TVLiveDialog_transparent=0x7f070005;

    public static final int bright_foreground_dark=0x7f070003;

    public static final int dialog_title_color=0x7f070000;

    public static final int grey=0x7f070004;

    public static final int loadingDialog_transparent=0x7f070002;

    public static final int blank=0x7f070007;

    public static final int title_color=0x7f07000a;

    public static final int hyaline=0x7f070001;

    public static final int noitemselect=0x7f07000d;

    public static final int bule=0x7f07000b;

    public static final int white=0x7f070006;

    public static final int firstItemTextColor=0x7f07000c;

    public static final int tvlive_dialog=0x7f070008;

    public static final int text_color=0x7f070009;
  }
  public static final class drawable {
    public static final int about_ico=0x7f020000;

    public static final int appraise_bg=0x7f020001;

    public static final int appraise_egg_default=0x7f020002;

    public static final int appraise_egg_press=0x7f020003;

    public static final int appraise_egg_style=0x7f020004;

    public static final int appraise_flower_default=0x7f020005;

    public static final int appraise_flower_press=0x7f020006;

    public static final int appraise_flower_style=0x7f020007;

    public static final int blank_200x4=0x7f020008;

    public static final int blue_button_select=0x7f020009;

    public static final int dialog_button_default=0x7f02000a;

    public static final int dialog_button_select=0x7f02000b;

    public static final int dialog_button_style=0x7f02000c;

    public static final int egg_pic=0x7f02000d;

    public static final int flower_pic=0x7f02000e;

    public static final int giftest=0x7f02000f;

    public static final int ic_action_search=0x7f020010;

    public static final int ic_launcher=0x7f020011;

    public static final int ic_loading=0x7f020012;

    public static final int ic_player_loading=0x7f020013;

    public static final int ic_player_wifi=0x7f020014;

    public static final int ico_about=0x7f020015;

    public static final int ico_change=0x7f020016;

    public static final int ico_del=0x7f020017;

    public static final int ico_open=0x7f020018;

    public static final int loading=0x7f020019;

    public static final int loading_01=0x7f02001a;

    public static final int loading_02=0x7f02001b;

    public static final int loading_03=0x7f02001c;

    public static final int loading_04=0x7f02001d;

    public static final int loading_05=0x7f02001e;

    public static final int loading_06=0x7f02001f;

    public static final int loading_07=0x7f020020;

    public static final int loading_08=0x7f020021;

    public static final int loading_09=0x7f020022;

    public static final int loading_10=0x7f020023;

    public static final int loading_11=0x7f020024;

    public static final int loading_12=0x7f020025;

    public static final int menu_btn_select=0x7f020026;

    public static final int menu_default=0x7f020027;

    public static final int menu_del=0x7f020028;

    public static final int menu_item_style=0x7f020029;

    public static final int menu_open=0x7f02002a;

    public static final int menu_press=0x7f02002b;

    public static final int menu_splitline=0x7f02002c;

    public static final int output_dialog_button_default=0x7f02002d;

    public static final int output_dialog_button_select=0x7f02002e;

    public static final int output_dialog_button_style=0x7f02002f;

    public static final int outputdialog_bg=0x7f020030;

    public static final int pointer_arrow=0x7f020031;

    public static final int remote_server=0x7f020032;

    public static final int restart_server=0x7f020033;

    public static final int restart_server_press=0x7f020034;

    public static final int seekbar_bg=0x7f020035;

    public static final int seekbar_progress_bg=0x7f020036;

    public static final int seekbar_thumb=0x7f020037;

    public static final int sl_player_loading=0x7f020038;

    public static final int trimdialog_back_process=0x7f020039;

    public static final int trimdialog_bg=0x7f02003a;

    public static final int trimdialog_fill_process=0x7f02003b;

    public static final int trimdialog_no_button=0x7f02003c;

    public static final int trimdialog_no_button_select=0x7f02003d;

    public static final int trimdialog_no_button_style=0x7f02003e;

    public static final int trimdialog_thumb=0x7f02003f;

    public static final int trimdialog_thumbs=0x7f020040;

    public static final int trimdialog_yes_button=0x7f020041;

    public static final int trimdialog_yes_button_select=0x7f020042;

    public static final int trimdialog_yes_button_style=0x7f020043;

    public static final int video_button_select=0x7f020044;

    public static final int wobo_dialog=0x7f020045;

    public static final int wobo_dialog_bottom=0x7f020046;

    public static final int wobo_dialog_button_default=0x7f020047;

    public static final int wobo_dialog_button_select=0x7f020048;

    public static final int wobo_dialog_button_style=0x7f020049;

    public static final int wobo_loading_01=0x7f02004a;

    public static final int wobo_loading_02=0x7f02004b;

    public static final int wobo_loading_03=0x7f02004c;

    public static final int wobo_loading_04=0x7f02004d;

    public static final int wobo_loading_05=0x7f02004e;

    public static final int wobo_loading_06=0x7f02004f;

    public static final int wobo_loading_07=0x7f020050;

    public static final int wobo_loading_08=0x7f020051;

    public static final int wobo_menu_bg=0x7f020052;
  }
  public static final class id {
    public static final int btn_close=0x7f0b0006;

    public static final int btn_type=0x7f0b0004;

    public static final int btn_upgrade=0x7f0b0005;

    public static final int button1=0x7f0b000f;

    public static final int button2=0x7f0b000e;

    public static final int dailog_body=0x7f0b0013;

    public static final int dailog_buttonbar=0x7f0b0016;

    public static final int dailog_info=0x7f0b0014;

    public static final int dailog_line=0x7f0b0015;

    public static final int dailog_mainlayout=0x7f0b0011;

    public static final int dialog_title=0x7f0b0012;

    public static final int lbl_version=0x7f0b0001;

    public static final int message=0x7f0b0010;

    public static final int network=0x7f0b0009;

    public static final int restart_server=0x7f0b000a;

    public static final int seekBar1=0x7f0b000d;

    public static final int textMouse=0x7f0b0007;

    public static final int textview=0x7f0b000c;

    public static final int trimming_r0=0x7f0b000b;

    public static final int txt_title=0x7f0b0000;

    public static final int txt_type=0x7f0b0003;

    public static final int txt_version=0x7f0b0002;

    public static final int version=0x7f0b0008;
  }
  public static final class raw {
    public static final int nav=0x7f060000;
  }
  public static final class string {
    public static final int app_name=0x7f080000;

    public static final int client_exit=0x7f080008;

    public static final int server_create=0x7f080002;

    public static final int hello=0x7f080001;

    public static final int server_restart=0x7f080003;

    public static final int client_connect=0x7f080007;

    public static final int local_ip=0x7f080009;

    public static final int server_created=0x7f080004;

    public static final int server_destroy=0x7f080005;

    public static final int server_destroyed=0x7f080006;
  }
  public static final class style {
    public static final int woboDialog=0x7f090000;

    public static final int TextAppearance_Small=0x7f090005;

    public static final int woboMenuDialog=0x7f090001;

    public static final int loadingDialog=0x7f090002;

    public static final int TextAppearance=0x7f090004;

    public static final int PopupAnimation=0x7f090003;

    public static final int AndroidAppDialog=0x7f090006;
  }
  public static final class xml {
    public static final int method=0x7f050001;

    public static final int admin_policies=0x7f050000;
  }
  public static final class anim {
    public static final int popup_exit=0x7f040001;

    public static final int popup_enter=0x7f040000;
  }
  public static final class layout {
    public static final int wobo_dialog=0x7f030005;

    public static final int about_dialog=0x7f030000;

    public static final int main=0x7f030002;

    public static final int setting_sreentrimming_dialog=0x7f030003;

    public static final int toast=0x7f030004;

    public static final int float_view=0x7f030001;

  }
}

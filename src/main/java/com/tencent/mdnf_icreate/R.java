package com.tencent.mdnf_icreate;

public final class R {
  private R() {}

  public static final class anim {
    public static final int dialog_light_loading_enter_anim = 2130771996;

    public static final int dialog_light_loading_exit_anim = 2130771997;

    private anim() {}
  }

  public static final class attr {
    public static final int autoPlay = 2130968638;

    public static final int drawableBackground = 2130968897;

    public static final int drawableSelected = 2130968902;

    public static final int leftBottomCorner = 2130969151;

    public static final int leftTopCorner = 2130969152;

    public static final int left_bottom_radius = 2130969153;

    public static final int left_top_radius = 2130969154;

    public static final int radius = 2130969334;

    public static final int repeatCount = 2130969348;

    public static final int rightBottomCorner = 2130969350;

    public static final int rightTopCorner = 2130969351;

    public static final int right_bottom_radius = 2130969352;

    public static final int right_top_radius = 2130969353;

    public static final int stickerAssetPath = 2130969436;

    public static final int stickerPath = 2130969437;

    public static final int strokeColor = 2130969438;

    public static final int strokeWidth = 2130969439;

    private attr() {}
  }

  public static final class color {
    public static final int aic_text_3333333 = 2131099675;

    public static final int aic_text_363636 = 2131099676;

    public static final int aic_text_656565 = 2131099677;

    public static final int aic_transparent = 2131099678;

    public static final int aweme_loading_view_background = 2131099681;

    public static final int aweme_loading_view_text_color = 2131099682;

    public static final int aweme_network_error_button_color = 2131099683;

    public static final int aweme_network_error_content_color = 2131099684;

    public static final int aweme_network_error_dialog_bg = 2131099685;

    public static final int aweme_network_error_title_color = 2131099686;

    public static final int aweme_open_loading_color1 = 2131099687;

    public static final int aweme_open_loading_color2 = 2131099688;

    public static final int open_platform_common_System_Primary = 2131099897;

    public static final int sr_black = 2131099920;

    public static final int sr_black_40 = 2131099921;

    public static final int sr_white = 2131099922;

    public static final int sr_white_alpha_60 = 2131099923;

    public static final int transparent = 2131099941;

    private color() {}
  }

  public static final class dimen {
    public static final int d00 = 2131165278;

    public static final int d01 = 2131165279;

    public static final int d01P5 = 2131165280;

    public static final int d02 = 2131165281;

    public static final int d03 = 2131165282;

    public static final int d03P5 = 2131165283;

    public static final int d04 = 2131165284;

    public static final int d04P6 = 2131165285;

    public static final int d05 = 2131165286;

    public static final int d05P5 = 2131165287;

    public static final int d06 = 2131165288;

    public static final int d07 = 2131165289;

    public static final int d08 = 2131165290;

    public static final int d09 = 2131165291;

    public static final int d0P1 = 2131165292;

    public static final int d0P5 = 2131165293;

    public static final int d10 = 2131165294;

    public static final int d100 = 2131165295;

    public static final int d102 = 2131165296;

    public static final int d103 = 2131165297;

    public static final int d105 = 2131165298;

    public static final int d11 = 2131165299;

    public static final int d12 = 2131165300;

    public static final int d12P5 = 2131165301;

    public static final int d13 = 2131165302;

    public static final int d136 = 2131165303;

    public static final int d14 = 2131165304;

    public static final int d15 = 2131165305;

    public static final int d152 = 2131165306;

    public static final int d156 = 2131165307;

    public static final int d157 = 2131165308;

    public static final int d15P5 = 2131165309;

    public static final int d16 = 2131165310;

    public static final int d17 = 2131165311;

    public static final int d18 = 2131165312;

    public static final int d180 = 2131165313;

    public static final int d186 = 2131165314;

    public static final int d19 = 2131165315;

    public static final int d20 = 2131165316;

    public static final int d200 = 2131165317;

    public static final int d20P5 = 2131165318;

    public static final int d21 = 2131165319;

    public static final int d210 = 2131165320;

    public static final int d21P5 = 2131165321;

    public static final int d22 = 2131165322;

    public static final int d23 = 2131165323;

    public static final int d24 = 2131165324;

    public static final int d25 = 2131165325;

    public static final int d256 = 2131165326;

    public static final int d26 = 2131165327;

    public static final int d263 = 2131165328;

    public static final int d27 = 2131165329;

    public static final int d270 = 2131165330;

    public static final int d28 = 2131165331;

    public static final int d28p5 = 2131165332;

    public static final int d29 = 2131165333;

    public static final int d295 = 2131165334;

    public static final int d30 = 2131165335;

    public static final int d31 = 2131165336;

    public static final int d32 = 2131165337;

    public static final int d333 = 2131165338;

    public static final int d34 = 2131165339;

    public static final int d35 = 2131165340;

    public static final int d36 = 2131165341;

    public static final int d369 = 2131165342;

    public static final int d37 = 2131165343;

    public static final int d375 = 2131165344;

    public static final int d38 = 2131165345;

    public static final int d39 = 2131165346;

    public static final int d40 = 2131165347;

    public static final int d41 = 2131165348;

    public static final int d42 = 2131165349;

    public static final int d43 = 2131165350;

    public static final int d44 = 2131165351;

    public static final int d45 = 2131165352;

    public static final int d46 = 2131165353;

    public static final int d465 = 2131165354;

    public static final int d47 = 2131165355;

    public static final int d479 = 2131165356;

    public static final int d48 = 2131165357;

    public static final int d49 = 2131165358;

    public static final int d50 = 2131165359;

    public static final int d51 = 2131165360;

    public static final int d52 = 2131165361;

    public static final int d53 = 2131165362;

    public static final int d54 = 2131165363;

    public static final int d55 = 2131165364;

    public static final int d56 = 2131165365;

    public static final int d57 = 2131165366;

    public static final int d60 = 2131165367;

    public static final int d62 = 2131165368;

    public static final int d64 = 2131165369;

    public static final int d67 = 2131165370;

    public static final int d68 = 2131165371;

    public static final int d69 = 2131165372;

    public static final int d70 = 2131165373;

    public static final int d72 = 2131165374;

    public static final int d74 = 2131165375;

    public static final int d75 = 2131165376;

    public static final int d78 = 2131165377;

    public static final int d79 = 2131165378;

    public static final int d80 = 2131165379;

    public static final int d84 = 2131165380;

    public static final int d88 = 2131165381;

    public static final int d90 = 2131165382;

    public static final int d93 = 2131165383;

    public static final int d96 = 2131165384;

    public static final int d999 = 2131165385;

    public static final int default_loading_side = 2131165387;

    private dimen() {}
  }

  public static final class drawable {
    public static final int aweme_open_common_retry_bg = 2131230814;

    public static final int bg_float_delete = 2131230815;

    public static final int bg_float_left = 2131230816;

    public static final int bg_float_right = 2131230817;

    public static final int ic_close = 2131230843;

    public static final int ic_continue = 2131230844;

    public static final int ic_home = 2131230845;

    public static final int ic_light_download_default_bg = 2131230847;

    public static final int ic_recording = 2131230853;

    public static final int ic_setting = 2131230854;

    public static final int icon_stop = 2131230856;

    public static final int icon_web_authorize_titlebar_back = 2131230857;

    public static final int kwai_circle_loading = 2131230858;

    public static final int kwai_loading01 = 2131230859;

    public static final int kwai_loading02 = 2131230860;

    public static final int kwai_loading03 = 2131230861;

    public static final int kwai_loading04 = 2131230862;

    public static final int kwai_loading05 = 2131230863;

    public static final int kwai_loading06 = 2131230864;

    public static final int kwai_loading07 = 2131230865;

    public static final int kwai_loading08 = 2131230866;

    public static final int kwai_loading09 = 2131230867;

    public static final int kwai_loading10 = 2131230868;

    public static final int kwai_loading11 = 2131230869;

    public static final int kwai_loading12 = 2131230870;

    public static final int kwai_loading_background = 2131230871;

    public static final int kwai_login_bg = 2131230872;

    public static final int kwai_webview_loading_line = 2131230873;

    public static final int notification_continue = 2131230954;

    public static final int notification_pause = 2131230956;

    public static final int notification_stop = 2131230957;

    public static final int openplatform_auth_backpress_icon = 2131230962;

    public static final int openplatform_open_custom_dialog_bg = 2131230963;

    public static final int selector_web_authorize_titlebar_back = 2131230980;

    public static final int shape_button_black = 2131230981;

    public static final int shape_button_white = 2131230982;

    public static final int sr_continue = 2131231051;

    public static final int sr_delete = 2131231052;

    public static final int sr_ic_logo = 2131231053;

    public static final int sr_pause = 2131231054;

    public static final int sr_red_corners = 2131231055;

    public static final int sr_red_dot = 2131231056;

    public static final int sr_stop = 2131231057;

    private drawable() {}
  }

  public static final class id {
    public static final int auth_title_tv = 2131296341;

    public static final int auth_top_divider = 2131296342;

    public static final int btn_continue = 2131296363;

    public static final int btn_float_pause_left = 2131296364;

    public static final int btn_float_pause_right = 2131296365;

    public static final int btn_float_stop_left = 2131296366;

    public static final int btn_float_stop_right = 2131296367;

    public static final int btn_pause = 2131296368;

    public static final int btn_stop = 2131296370;

    public static final int cancel = 2131296374;

    public static final int cl_delete = 2131296398;

    public static final int cl_fold = 2131296399;

    public static final int cl_shrink = 2131296400;

    public static final int click_ll = 2131296402;

    public static final int confirm = 2131296408;

    public static final int content_fl = 2131296414;

    public static final int content_tv = 2131296416;

    public static final int custom_dialog_fl = 2131296425;

    public static final int description_tv = 2131296434;

    public static final int double_loading_view = 2131296448;

    public static final int error_retry_click = 2131296474;

    public static final int error_tips = 2131296475;

    public static final int horizontal_divide = 2131296511;

    public static final int iv_logo = 2131296530;

    public static final int iv_tip_icon = 2131296531;

    public static final int label = 2131296534;

    public static final int ll_float = 2131296555;

    public static final int ll_float_pause_left = 2131296556;

    public static final int ll_float_pause_right = 2131296557;

    public static final int ll_float_stop_left = 2131296558;

    public static final int ll_float_stop_right = 2131296559;

    public static final int ll_open_left = 2131296560;

    public static final int ll_open_right = 2131296561;

    public static final int loading = 2131296562;

    public static final int open_header_view = 2131296704;

    public static final int open_loading_group = 2131296705;

    public static final int open_rl_container = 2131296706;

    public static final int progress = 2131296728;

    public static final int progressBar = 2131296729;

    public static final int progressBarLayout = 2131296730;

    public static final int root_view = 2131296759;

    public static final int statusbar_image_view_offset = 2131296852;

    public static final int statusbar_status_bar_view = 2131296853;

    public static final int statusbarutil_fake_status_bar_view = 2131296854;

    public static final int statusbarutil_translucent_view = 2131296855;

    public static final int timer_counter = 2131296897;

    public static final int tv_confirm = 2131296926;

    public static final int tv_content = 2131296927;

    public static final int tv_float_pause_left = 2131296928;

    public static final int tv_float_pause_right = 2131296929;

    public static final int tv_move = 2131296930;

    public static final int tv_name = 2131296931;

    public static final int tv_title = 2131296932;

    public static final int vertical_divide = 2131296945;

    public static final int view_red_dot = 2131296948;

    public static final int webview = 2131296954;

    public static final int webview_area = 2131296955;

    private id() {}
  }

  public static final class layout {
    public static final int activity_kwai_login_h5 = 2131492894;

    public static final int activity_loading = 2131492896;

    public static final int activity_xhs_share = 2131492899;

    public static final int app_layout_activity_oauth_web = 2131492900;

    public static final int aweme_open_loading_layout = 2131492901;

    public static final int layout_aweme_open_common_error = 2131492922;

    public static final int layout_delete_view = 2131492923;

    public static final int layout_float_panel = 2131492924;

    public static final int layout_light_render_loading = 2131492925;

    public static final int layout_notion = 2131492929;

    public static final int layout_open_loading_view = 2131492930;

    public static final int layout_open_network_error_dialog = 2131492931;

    public static final int layout_open_web_authorize = 2131492932;

    public static final int openplatform_open_custom_dialog = 2131493005;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131689504;

    public static final int aweme_loading = 2131689506;

    public static final int aweme_open_auth_title = 2131689507;

    public static final int aweme_open_dialog_cancel = 2131689508;

    public static final int aweme_open_dialog_confirm = 2131689509;

    public static final int aweme_open_error_tips_cancel = 2131689510;

    public static final int aweme_open_network_error_confirm = 2131689511;

    public static final int aweme_open_network_error_tips = 2131689512;

    public static final int aweme_open_network_error_title = 2131689513;

    public static final int aweme_open_request_click_to_retry = 2131689514;

    public static final int aweme_open_request_error = 2131689515;

    public static final int aweme_open_ssl_cancel = 2131689516;

    public static final int aweme_open_ssl_continue = 2131689517;

    public static final int aweme_open_ssl_error = 2131689518;

    public static final int aweme_open_ssl_expired = 2131689519;

    public static final int aweme_open_ssl_mismatched = 2131689520;

    public static final int aweme_open_ssl_notyetvalid = 2131689521;

    public static final int aweme_open_ssl_ok = 2131689522;

    public static final int aweme_open_ssl_untrusted = 2131689523;

    public static final int aweme_open_ssl_warning = 2131689524;

    public static final int aweme_open_web_auth_cancel = 2131689525;

    public static final int error_analyse = 2131689540;

    public static final int error_event_not_exits = 2131689541;

    public static final int error_export = 2131689542;

    public static final int error_video_not_exits = 2131689544;

    public static final int event_analyze = 2131689545;

    public static final int export_completed = 2131689546;

    public static final int export_progress = 2131689547;

    public static final int func_export = 2131689553;

    public static final int func_exported = 2131689554;

    public static final int func_save_album = 2131689555;

    public static final int func_share_other = 2131689556;

    public static final int func_share_qq = 2131689557;

    public static final int loading = 2131689571;

    public static final int loading_activity_handler = 2131689572;

    public static final int no_highlight = 2131689688;

    public static final int render_progress = 2131689705;

    public static final int save_album_success = 2131689706;

    public static final int title_activity_kwai_handler = 2131689725;

    public static final int title_highlight = 2131689726;

    public static final int title_share = 2131689727;

    public static final int waiting_dialog_content = 2131689729;

    private string() {}
  }

  public static final class style {
    public static final int AicFuncButton = 2131755008;

    public static final int DefaultLightLoadingAnimation = 2131755242;

    public static final int ICreateAuthActivityTheme = 2131755247;

    public static final int Kwai_Theme_CustomTranslucent = 2131755248;

    public static final int NoTitleTranslucent = 2131755282;

    public static final int TitleYouYuan = 2131755563;

    public static final int custom_dialog = 2131755772;

    public static final int dialog_style = 2131755773;

    private style() {}
  }

  public static final class styleable {
    public static final int[] RandomRoundImageView = {
      2130969151, 2130969152, 2130969350, 2130969351
    };

    public static final int RandomRoundImageView_leftBottomCorner = 0;

    public static final int RandomRoundImageView_leftTopCorner = 1;

    public static final int RandomRoundImageView_rightBottomCorner = 2;

    public static final int RandomRoundImageView_rightTopCorner = 3;

    public static final int[] RoundCornerImageView = {
      2130969153, 2130969154, 2130969334, 2130969352, 2130969353
    };

    public static final int RoundCornerImageView_left_bottom_radius = 0;

    public static final int RoundCornerImageView_left_top_radius = 1;

    public static final int RoundCornerImageView_radius = 2;

    public static final int RoundCornerImageView_right_bottom_radius = 3;

    public static final int RoundCornerImageView_right_top_radius = 4;

    public static final int[] StrokeTextView = {
      2130969438, 2130969439
    };

    public static final int StrokeTextView_strokeColor = 0;

    public static final int StrokeTextView_strokeWidth = 1;

    public static final int[] TAVStickerView = {
      2130968638, 2130969348, 2130969436, 2130969437
    };

    public static final int TAVStickerView_autoPlay = 0;

    public static final int TAVStickerView_repeatCount = 1;

    public static final int TAVStickerView_stickerAssetPath = 2;

    public static final int TAVStickerView_stickerPath = 3;

    public static final int[] dotsindicator = {
      2130968897, 2130968902
    };

    public static final int dotsindicator_drawableBackground = 0;

    public static final int dotsindicator_drawableSelected = 1;

    private styleable() {}
  }
}

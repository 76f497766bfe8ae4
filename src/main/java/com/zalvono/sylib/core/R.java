package com.zalvono.sylib.core;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130968957;
        public static final int fontProviderAuthority = 2130968959;
        public static final int fontProviderCerts = 2130968960;
        public static final int fontProviderFetchStrategy = 2130968961;
        public static final int fontProviderFetchTimeout = 2130968962;
        public static final int fontProviderPackage = 2130968963;
        public static final int fontProviderQuery = 2130968964;
        public static final int fontStyle = 2130968965;
        public static final int fontWeight = 2130968967;
        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int large_screen = 2131034120;
        public static final int lib__large_screen = 2131034121;
        public static final int lib__seven_inch_screen = 2131034122;
        public static final int seven_inch_screen = 2131034125;
        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099890;
        public static final int notification_icon_bg_color = 2131099891;
        public static final int notification_material_background_media_default_color = 2131099892;
        public static final int primary_text_default_material_dark = 2131099915;
        public static final int ripple_material_light = 2131099924;
        public static final int secondary_text_default_material_dark = 2131099926;
        public static final int secondary_text_default_material_light = 2131099927;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165278;
        public static final int compat_button_inset_vertical_material = 2131165279;
        public static final int compat_button_padding_horizontal_material = 2131165280;
        public static final int compat_button_padding_vertical_material = 2131165281;
        public static final int compat_control_corner_material = 2131165282;
        public static final int dialog_min_height = 2131165349;
        public static final int dialog_min_width = 2131165350;
        public static final int large_dialog_height = 2131165404;
        public static final int large_dialog_width = 2131165405;
        public static final int lib__dialog_min_height = 2131165406;
        public static final int lib__dialog_min_width = 2131165407;
        public static final int lib__large_dialog_height = 2131165408;
        public static final int lib__large_dialog_width = 2131165409;
        public static final int notification_action_icon_size = 2131165631;
        public static final int notification_action_text_size = 2131165632;
        public static final int notification_big_circle_margin = 2131165633;
        public static final int notification_content_margin_start = 2131165634;
        public static final int notification_large_icon_height = 2131165635;
        public static final int notification_large_icon_width = 2131165636;
        public static final int notification_main_column_padding_top = 2131165637;
        public static final int notification_media_narrow_margin = 2131165638;
        public static final int notification_right_icon_size = 2131165639;
        public static final int notification_right_side_padding_top = 2131165640;
        public static final int notification_small_icon_background_padding = 2131165641;
        public static final int notification_small_icon_size_as_large = 2131165642;
        public static final int notification_subtext_size = 2131165643;
        public static final int notification_top_pad = 2131165644;
        public static final int notification_top_pad_large_text = 2131165645;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231166;
        public static final int notification_bg = 2131231167;
        public static final int notification_bg_low = 2131231168;
        public static final int notification_bg_low_normal = 2131231169;
        public static final int notification_bg_low_pressed = 2131231170;
        public static final int notification_bg_normal = 2131231171;
        public static final int notification_bg_normal_pressed = 2131231172;
        public static final int notification_icon_background = 2131231174;
        public static final int notification_template_icon_bg = 2131231175;
        public static final int notification_template_icon_low_bg = 2131231176;
        public static final int notification_tile_bg = 2131231177;
        public static final int notify_panel_notification_icon_bg = 2131231178;
        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131361843;
        public static final int action_container = 2131361855;
        public static final int action_divider = 2131361863;
        public static final int action_image = 2131361869;
        public static final int action_text = 2131361890;
        public static final int actions = 2131361892;
        public static final int async = 2131361922;
        public static final int blocking = 2131361945;
        public static final int cancel_action = 2131361975;
        public static final int chronometer = 2131362005;
        public static final int end_padder = 2131362099;
        public static final int forever = 2131362163;
        public static final int icon = 2131362201;
        public static final int icon_group = 2131362202;
        public static final int info = 2131362210;
        public static final int italic = 2131362230;
        public static final int line1 = 2131362252;
        public static final int line3 = 2131362254;
        public static final int media_actions = 2131362306;
        public static final int normal = 2131362355;
        public static final int notification_background = 2131362356;
        public static final int notification_main_column = 2131362357;
        public static final int notification_main_column_container = 2131362358;
        public static final int right_icon = 2131362468;
        public static final int right_side = 2131362469;
        public static final int status_bar_latest_event_content = 2131362575;
        public static final int text = 2131362608;
        public static final int text2 = 2131362609;
        public static final int time = 2131362636;
        public static final int title = 2131362638;
        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int gone = 2131427342;
        public static final int invisible = 2131427344;
        public static final int match_parent = 2131427345;
        public static final int status_bar_notification_info_maxnum = 2131427358;
        public static final int visible = 2131427359;
        public static final int wrap_content = 2131427360;
        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131558616;
        public static final int notification_action_tombstone = 2131558617;
        public static final int notification_media_action = 2131558618;
        public static final int notification_media_cancel_action = 2131558619;
        public static final int notification_template_big_media = 2131558620;
        public static final int notification_template_big_media_custom = 2131558621;
        public static final int notification_template_big_media_narrow = 2131558622;
        public static final int notification_template_big_media_narrow_custom = 2131558623;
        public static final int notification_template_custom_big = 2131558624;
        public static final int notification_template_icon_group = 2131558625;
        public static final int notification_template_lines_media = 2131558626;
        public static final int notification_template_media = 2131558627;
        public static final int notification_template_media_custom = 2131558628;
        public static final int notification_template_part_chronometer = 2131558629;
        public static final int notification_template_part_time = 2131558630;
        private layout() {}
    }

    public static final class string {
        public static final int account = 2131820573;
        public static final int auto_login = 2131820594;
        public static final int back_to_parent = 2131820597;
        public static final int confirm_switch_account = 2131820629;
        public static final int connecting = 2131820631;
        public static final int current_path = 2131820643;
        public static final int delete = 2131820645;
        public static final int delete_all_history = 2131820647;
        public static final int deselect_all = 2131820658;
        public static final int diskstation = 2131820671;
        public static final int document = 2131820675;
        public static final int dont_remind = 2131820677;
        public static final int download_task_finished = 2131820682;
        public static final int enter_name = 2131820690;
        public static final int err_captcha = 2131820692;
        public static final int error = 2131820694;
        public static final int error__login__auth_port_invalid = 2131820695;
        public static final int error__login__auth_port_invalid__action = 2131820696;
        public static final int error__login__max_tries = 2131820697;
        public static final int error__login__max_tries__action = 2131820698;
        public static final int error__login__no_privilege = 2131820699;
        public static final int error__login__no_privilege__action = 2131820700;
        public static final int error__login__otp_enforced = 2131820701;
        public static final int error__login__otp_enforced__action = 2131820702;
        public static final int error__login__otp_incorrect = 2131820703;
        public static final int error__login__otp_incorrect__action = 2131820704;
        public static final int error__login__otp_required = 2131820705;
        public static final int error__login__otp_required__action = 2131820706;
        public static final int error__login__session_timeout = 2131820707;
        public static final int error__login__session_timeout__action = 2131820708;
        public static final int error__login__wrong_account_password = 2131820709;
        public static final int error__login__wrong_account_password__action = 2131820710;
        public static final int error__login__wrong_password = 2131820711;
        public static final int error__login__wrong_password__action = 2131820712;
        public static final int error_account_locked = 2131820714;
        public static final int error_bademail = 2131820716;
        public static final int error_certificate_is_replaced = 2131820717;
        public static final int error_character_threshold = 2131820718;
        public static final int error_conn_failed = 2131820719;
        public static final int error_connect_fail = 2131820720;
        public static final int error_dest_no_path = 2131820727;
        public static final int error_dsm_package_not_found = 2131820728;
        public static final int error_dsm_related_package_not_found = 2131820729;
        public static final int error_empty_name = 2131820730;
        public static final int error_file_not_found = 2131820731;
        public static final int error_folder_in_destination_exist = 2131820732;
        public static final int error_invalid = 2131820736;
        public static final int error_max_tries = 2131820737;
        public static final int error_network_not_available = 2131820738;
        public static final int error_network_unavailable = 2131820739;
        public static final int error_privilege_not_enough = 2131820747;
        public static final int error_pwd_expired = 2131820748;
        public static final int error_pwd_must_change = 2131820749;
        public static final int error_quick_connect_not_enabled = 2131820750;
        public static final int error_reserved_name = 2131820751;
        public static final int error_ssl = 2131820753;
        public static final int error_system = 2131820754;
        public static final int error_timeout = 2131820755;
        public static final int error_tunnel_disabled = 2131820757;
        public static final int error_unknown = 2131820758;
        public static final int error_unpair_failed_confirm = 2131820759;
        public static final int error_with_code = 2131820761;
        public static final int ext_err_agree_gdpr_first = 2131820797;
        public static final int file_download_path = 2131820800;
        public static final int find_ds = 2131820801;
        public static final int fingerprint = 2131820802;
        public static final int fingerprint_hint = 2131820803;
        public static final int fingerprint_not_recognized = 2131820804;
        public static final int fingerprint_success = 2131820805;
        public static final int fingerprint_unlock = 2131820806;
        public static final int history = 2131820817;
        public static final int information = 2131820822;
        public static final int internal_storage = 2131820824;
        public static final int ip_address_desc = 2131820825;
        public static final int loading = 2131820840;
        public static final int login_account = 2131820841;
        public static final int login_ds_in_lan = 2131820842;
        public static final int login_password = 2131820844;
        public static final int login_settings = 2131820845;
        public static final int login_title = 2131820846;
        public static final int logout_confirm = 2131820847;
        public static final int logout_title = 2131820849;
        public static final int message_sdcard_restriction_after_4_4 = 2131820866;
        public static final int message_sdcard_restriction_after_4_4_for_dscloud = 2131820867;
        public static final int need_grant_permission = 2131820908;
        public static final int new_folder_title = 2131820911;
        public static final int no_ds_found = 2131820915;
        public static final int no_item_selected = 2131820916;
        public static final int no_network_connection = 2131820919;
        public static final int no_write_permission = 2131820920;
        public static final int num_of_item_selected = 2131820921;
        public static final int open_image_intent = 2131820924;
        public static final int otp_code = 2131820925;
        public static final int previous_page = 2131820942;
        public static final int processing = 2131820947;
        public static final int refresh = 2131820951;
        public static final int remove_all = 2131820954;
        public static final int remove_select = 2131820961;
        public static final int replace_certificate_confirm = 2131820965;
        public static final int save_ip_account = 2131820966;
        public static final int sdcard = 2131820967;
        public static final int security_settings = 2131820971;
        public static final int select_all = 2131820973;
        public static final int setting_login_information = 2131820981;
        public static final int settings = 2131820982;
        public static final int start_now = 2131821001;
        public static final int status = 2131821002;
        public static final int status_bar_notification_info_overflow = 2131821003;
        public static final int status_error_account_locked = 2131821004;
        public static final int status_error_pwd_expired = 2131821005;
        public static final int status_error_pwd_must_change = 2131821006;
        public static final int str_about = 2131821015;
        public static final int str_cancel = 2131821043;
        public static final int str_change_passcode = 2131821050;
        public static final int str_check_passcode = 2131821051;
        public static final int str_close_passcode = 2131821054;
        public static final int str_configure_passcode = 2131821056;
        public static final int str_confirm_passcode = 2131821060;
        public static final int str_delete_selected_confirm = 2131821067;
        public static final int str_done = 2131821073;
        public static final int str_enter_new_passcode = 2131821080;
        public static final int str_enter_old_passcode = 2131821081;
        public static final int str_faq = 2131821086;
        public static final int str_feedback = 2131821087;
        public static final int str_feedback_attach_log = 2131821088;
        public static final int str_feedback_attach_log_warning = 2131821089;
        public static final int str_feedback_contact = 2131821090;
        public static final int str_feedback_email = 2131821091;
        public static final int str_feedback_msg = 2131821092;
        public static final int str_feedback_privacy_warning = 2131821093;
        public static final int str_feedback_sent = 2131821094;
        public static final int str_gdpr_tos_btn_agree = 2131821101;
        public static final int str_gdpr_tos_content = 2131821103;
        public static final int str_gdpr_tos_link = 2131821106;
        public static final int str_gdpr_tos_title = 2131821108;
        public static final int str_help = 2131821113;
        public static final int str_invalid_url = 2131821117;
        public static final int str_login_address_ever_login = 2131821125;
        public static final int str_no = 2131821130;
        public static final int str_ok = 2131821140;
        public static final int str_open_passcode = 2131821143;
        public static final int str_open_passcode_summary = 2131821144;
        public static final int str_passcode = 2131821148;
        public static final int str_passcode_expiration = 2131821149;
        public static final int str_passcode_expiration_10min = 2131821150;
        public static final int str_passcode_expiration_1min = 2131821151;
        public static final int str_passcode_expiration_2min = 2131821152;
        public static final int str_passcode_expiration_30min = 2131821153;
        public static final int str_passcode_expiration_5min = 2131821154;
        public static final int str_passcode_expiration_always = 2131821155;
        public static final int str_passcode_not_match = 2131821156;
        public static final int str_passcode_wrong = 2131821157;
        public static final int str_remember_me = 2131821189;
        public static final int str_support = 2131821219;
        public static final int str_whatsnew = 2131821239;
        public static final int str_wps_status_failed_query = 2131821242;
        public static final int str_yes = 2131821243;
        public static final int symbol_warn = 2131821248;
        public static final int trustdevice = 2131821257;
        public static final int use_fingerprint_to_unlock = 2131821281;
        public static final int use_password = 2131821282;
        public static final int verify_cetificate = 2131821284;
        public static final int version = 2131821285;
        public static final int visit_support_website = 2131821288;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886492;
        public static final int TextAppearance_Compat_Notification_Info = 2131886493;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886494;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886495;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886496;
        public static final int TextAppearance_Compat_Notification_Media = 2131886497;
        public static final int TextAppearance_Compat_Notification_Time = 2131886498;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886499;
        public static final int TextAppearance_Compat_Notification_Title = 2131886500;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886501;
        public static final int Widget_Compat_NotificationActionContainer = 2131886751;
        public static final int Widget_Compat_NotificationActionText = 2131886752;
        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968957, 2130968965, 2130968966, 2130968967, 2130969623};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        private styleable() {}
    }
}

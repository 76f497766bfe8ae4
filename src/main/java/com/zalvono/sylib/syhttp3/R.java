package com.zalvono.sylib.syhttp3;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f04017d;
        public static final int fontProviderAuthority = 0x7f04017f;
        public static final int fontProviderCerts = 0x7f040180;
        public static final int fontProviderFetchStrategy = 0x7f040181;
        public static final int fontProviderFetchTimeout = 0x7f040182;
        public static final int fontProviderPackage = 0x7f040183;
        public static final int fontProviderQuery = 0x7f040184;
        public static final int fontStyle = 0x7f040185;
        public static final int fontWeight = 0x7f040187;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int large_screen = 0x7f050008;
        public static final int lib__large_screen = 0x7f050009;
        public static final int lib__seven_inch_screen = 0x7f05000a;
        public static final int seven_inch_screen = 0x7f05000d;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600f2;
        public static final int notification_icon_bg_color = 0x7f0600f3;
        public static final int notification_material_background_media_default_color = 0x7f0600f4;
        public static final int primary_text_default_material_dark = 0x7f06010b;
        public static final int ripple_material_light = 0x7f060114;
        public static final int secondary_text_default_material_dark = 0x7f060116;
        public static final int secondary_text_default_material_light = 0x7f060117;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07005e;
        public static final int compat_button_inset_vertical_material = 0x7f07005f;
        public static final int compat_button_padding_horizontal_material = 0x7f070060;
        public static final int compat_button_padding_vertical_material = 0x7f070061;
        public static final int compat_control_corner_material = 0x7f070062;
        public static final int dialog_min_height = 0x7f0700a5;
        public static final int dialog_min_width = 0x7f0700a6;
        public static final int large_dialog_height = 0x7f0700dc;
        public static final int large_dialog_width = 0x7f0700dd;
        public static final int lib__dialog_min_height = 0x7f0700de;
        public static final int lib__dialog_min_width = 0x7f0700df;
        public static final int lib__large_dialog_height = 0x7f0700e0;
        public static final int lib__large_dialog_width = 0x7f0700e1;
        public static final int notification_action_icon_size = 0x7f0701bf;
        public static final int notification_action_text_size = 0x7f0701c0;
        public static final int notification_big_circle_margin = 0x7f0701c1;
        public static final int notification_content_margin_start = 0x7f0701c2;
        public static final int notification_large_icon_height = 0x7f0701c3;
        public static final int notification_large_icon_width = 0x7f0701c4;
        public static final int notification_main_column_padding_top = 0x7f0701c5;
        public static final int notification_media_narrow_margin = 0x7f0701c6;
        public static final int notification_right_icon_size = 0x7f0701c7;
        public static final int notification_right_side_padding_top = 0x7f0701c8;
        public static final int notification_small_icon_background_padding = 0x7f0701c9;
        public static final int notification_small_icon_size_as_large = 0x7f0701ca;
        public static final int notification_subtext_size = 0x7f0701cb;
        public static final int notification_top_pad = 0x7f0701cc;
        public static final int notification_top_pad_large_text = 0x7f0701cd;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0801be;
        public static final int notification_bg = 0x7f0801bf;
        public static final int notification_bg_low = 0x7f0801c0;
        public static final int notification_bg_low_normal = 0x7f0801c1;
        public static final int notification_bg_low_pressed = 0x7f0801c2;
        public static final int notification_bg_normal = 0x7f0801c3;
        public static final int notification_bg_normal_pressed = 0x7f0801c4;
        public static final int notification_icon_background = 0x7f0801c6;
        public static final int notification_template_icon_bg = 0x7f0801c7;
        public static final int notification_template_icon_low_bg = 0x7f0801c8;
        public static final int notification_tile_bg = 0x7f0801c9;
        public static final int notify_panel_notification_icon_bg = 0x7f0801ca;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f0a0033;
        public static final int action_container = 0x7f0a003f;
        public static final int action_divider = 0x7f0a0047;
        public static final int action_image = 0x7f0a004d;
        public static final int action_text = 0x7f0a0062;
        public static final int actions = 0x7f0a0064;
        public static final int async = 0x7f0a0082;
        public static final int blocking = 0x7f0a0099;
        public static final int cancel_action = 0x7f0a00b7;
        public static final int chronometer = 0x7f0a00d5;
        public static final int end_padder = 0x7f0a0133;
        public static final int forever = 0x7f0a0173;
        public static final int icon = 0x7f0a0199;
        public static final int icon_group = 0x7f0a019a;
        public static final int info = 0x7f0a01a2;
        public static final int italic = 0x7f0a01b6;
        public static final int line1 = 0x7f0a01cc;
        public static final int line3 = 0x7f0a01ce;
        public static final int media_actions = 0x7f0a0202;
        public static final int normal = 0x7f0a0233;
        public static final int notification_background = 0x7f0a0234;
        public static final int notification_main_column = 0x7f0a0235;
        public static final int notification_main_column_container = 0x7f0a0236;
        public static final int right_icon = 0x7f0a02a4;
        public static final int right_side = 0x7f0a02a5;
        public static final int status_bar_latest_event_content = 0x7f0a030f;
        public static final int text = 0x7f0a0330;
        public static final int text2 = 0x7f0a0331;
        public static final int time = 0x7f0a034c;
        public static final int title = 0x7f0a034e;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0b0005;
        public static final int gone = 0x7f0b000e;
        public static final int invisible = 0x7f0b0010;
        public static final int match_parent = 0x7f0b0011;
        public static final int status_bar_notification_info_maxnum = 0x7f0b001e;
        public static final int visible = 0x7f0b001f;
        public static final int wrap_content = 0x7f0b0020;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0d00d8;
        public static final int notification_action_tombstone = 0x7f0d00d9;
        public static final int notification_media_action = 0x7f0d00da;
        public static final int notification_media_cancel_action = 0x7f0d00db;
        public static final int notification_template_big_media = 0x7f0d00dc;
        public static final int notification_template_big_media_custom = 0x7f0d00dd;
        public static final int notification_template_big_media_narrow = 0x7f0d00de;
        public static final int notification_template_big_media_narrow_custom = 0x7f0d00df;
        public static final int notification_template_custom_big = 0x7f0d00e0;
        public static final int notification_template_icon_group = 0x7f0d00e1;
        public static final int notification_template_lines_media = 0x7f0d00e2;
        public static final int notification_template_media = 0x7f0d00e3;
        public static final int notification_template_media_custom = 0x7f0d00e4;
        public static final int notification_template_part_chronometer = 0x7f0d00e5;
        public static final int notification_template_part_time = 0x7f0d00e6;

        private layout() {}
    }

    public static final class string {
        public static final int account = 0x7f11001d;
        public static final int auto_login = 0x7f110032;
        public static final int back_to_parent = 0x7f110035;
        public static final int connecting = 0x7f110057;
        public static final int current_path = 0x7f110063;
        public static final int delete_all_history = 0x7f110067;
        public static final int deselect_all = 0x7f110072;
        public static final int diskstation = 0x7f11007f;
        public static final int document = 0x7f110083;
        public static final int dont_remind = 0x7f110085;
        public static final int download_task_finished = 0x7f11008a;
        public static final int enter_name = 0x7f110092;
        public static final int err_captcha = 0x7f110094;
        public static final int error = 0x7f110096;
        public static final int error__login__auth_port_invalid = 0x7f110097;
        public static final int error__login__auth_port_invalid__action = 0x7f110098;
        public static final int error__login__max_tries = 0x7f110099;
        public static final int error__login__max_tries__action = 0x7f11009a;
        public static final int error__login__no_privilege = 0x7f11009b;
        public static final int error__login__no_privilege__action = 0x7f11009c;
        public static final int error__login__otp_enforced = 0x7f11009d;
        public static final int error__login__otp_enforced__action = 0x7f11009e;
        public static final int error__login__otp_incorrect = 0x7f11009f;
        public static final int error__login__otp_incorrect__action = 0x7f1100a0;
        public static final int error__login__otp_required = 0x7f1100a1;
        public static final int error__login__otp_required__action = 0x7f1100a2;
        public static final int error__login__session_timeout = 0x7f1100a3;
        public static final int error__login__session_timeout__action = 0x7f1100a4;
        public static final int error__login__wrong_account_password = 0x7f1100a5;
        public static final int error__login__wrong_account_password__action = 0x7f1100a6;
        public static final int error__login__wrong_password = 0x7f1100a7;
        public static final int error__login__wrong_password__action = 0x7f1100a8;
        public static final int error_account_locked = 0x7f1100aa;
        public static final int error_bademail = 0x7f1100ac;
        public static final int error_certificate_is_replaced = 0x7f1100ad;
        public static final int error_character_threshold = 0x7f1100ae;
        public static final int error_conn_failed = 0x7f1100af;
        public static final int error_connect_fail = 0x7f1100b0;
        public static final int error_dest_no_path = 0x7f1100b7;
        public static final int error_dsm_package_not_found = 0x7f1100b8;
        public static final int error_dsm_related_package_not_found = 0x7f1100b9;
        public static final int error_empty_name = 0x7f1100ba;
        public static final int error_file_not_found = 0x7f1100bb;
        public static final int error_folder_in_destination_exist = 0x7f1100bc;
        public static final int error_invalid = 0x7f1100c0;
        public static final int error_max_tries = 0x7f1100c1;
        public static final int error_network_not_available = 0x7f1100c2;
        public static final int error_network_unavailable = 0x7f1100c3;
        public static final int error_privilege_not_enough = 0x7f1100cb;
        public static final int error_pwd_expired = 0x7f1100cc;
        public static final int error_pwd_must_change = 0x7f1100cd;
        public static final int error_quick_connect_not_enabled = 0x7f1100ce;
        public static final int error_reserved_name = 0x7f1100cf;
        public static final int error_ssl = 0x7f1100d1;
        public static final int error_system = 0x7f1100d2;
        public static final int error_timeout = 0x7f1100d3;
        public static final int error_tunnel_disabled = 0x7f1100d5;
        public static final int error_unknown = 0x7f1100d6;
        public static final int error_unpair_failed_confirm = 0x7f1100d7;
        public static final int error_with_code = 0x7f1100d9;
        public static final int file_download_path = 0x7f110100;
        public static final int find_ds = 0x7f110101;
        public static final int fingerprint = 0x7f110102;
        public static final int fingerprint_hint = 0x7f110103;
        public static final int fingerprint_not_recognized = 0x7f110104;
        public static final int fingerprint_success = 0x7f110105;
        public static final int fingerprint_unlock = 0x7f110106;
        public static final int history = 0x7f110111;
        public static final int information = 0x7f110116;
        public static final int internal_storage = 0x7f110118;
        public static final int ip_address_desc = 0x7f110119;
        public static final int loading = 0x7f110128;
        public static final int login_account = 0x7f110129;
        public static final int login_ds_in_lan = 0x7f11012a;
        public static final int login_password = 0x7f11012c;
        public static final int login_settings = 0x7f11012d;
        public static final int login_title = 0x7f11012e;
        public static final int logout_confirm = 0x7f11012f;
        public static final int logout_title = 0x7f110131;
        public static final int message_sdcard_restriction_after_4_4 = 0x7f110142;
        public static final int message_sdcard_restriction_after_4_4_for_dscloud = 0x7f110143;
        public static final int need_grant_permission = 0x7f11016c;
        public static final int new_folder_title = 0x7f11016f;
        public static final int no_ds_found = 0x7f110173;
        public static final int no_item_selected = 0x7f110174;
        public static final int no_network_connection = 0x7f110177;
        public static final int no_write_permission = 0x7f110178;
        public static final int num_of_item_selected = 0x7f110179;
        public static final int otp_code = 0x7f11017d;
        public static final int previous_page = 0x7f11018e;
        public static final int processing = 0x7f110193;
        public static final int refresh = 0x7f110197;
        public static final int remove_all = 0x7f11019a;
        public static final int remove_select = 0x7f1101a1;
        public static final int replace_certificate_confirm = 0x7f1101a5;
        public static final int save_ip_account = 0x7f1101a6;
        public static final int sdcard = 0x7f1101a7;
        public static final int security_settings = 0x7f1101ab;
        public static final int select_all = 0x7f1101ad;
        public static final int setting_login_information = 0x7f1101b5;
        public static final int settings = 0x7f1101b6;
        public static final int start_now = 0x7f1101c9;
        public static final int status = 0x7f1101ca;
        public static final int status_bar_notification_info_overflow = 0x7f1101cb;
        public static final int status_error_account_locked = 0x7f1101cc;
        public static final int status_error_pwd_expired = 0x7f1101cd;
        public static final int status_error_pwd_must_change = 0x7f1101ce;
        public static final int str_about = 0x7f1101d7;
        public static final int str_cancel = 0x7f1101f3;
        public static final int str_change_passcode = 0x7f1101fa;
        public static final int str_check_passcode = 0x7f1101fb;
        public static final int str_close_passcode = 0x7f1101fe;
        public static final int str_configure_passcode = 0x7f110200;
        public static final int str_confirm_passcode = 0x7f110204;
        public static final int str_done = 0x7f110211;
        public static final int str_enter_new_passcode = 0x7f110218;
        public static final int str_enter_old_passcode = 0x7f110219;
        public static final int str_faq = 0x7f11021e;
        public static final int str_feedback = 0x7f11021f;
        public static final int str_feedback_attach_log = 0x7f110220;
        public static final int str_feedback_attach_log_warning = 0x7f110221;
        public static final int str_feedback_contact = 0x7f110222;
        public static final int str_feedback_email = 0x7f110223;
        public static final int str_feedback_msg = 0x7f110224;
        public static final int str_feedback_privacy_warning = 0x7f110225;
        public static final int str_feedback_sent = 0x7f110226;
        public static final int str_help = 0x7f110239;
        public static final int str_invalid_url = 0x7f11023d;
        public static final int str_no = 0x7f11024a;
        public static final int str_ok = 0x7f110254;
        public static final int str_open_passcode = 0x7f110257;
        public static final int str_open_passcode_summary = 0x7f110258;
        public static final int str_passcode = 0x7f11025c;
        public static final int str_passcode_expiration = 0x7f11025d;
        public static final int str_passcode_expiration_10min = 0x7f11025e;
        public static final int str_passcode_expiration_1min = 0x7f11025f;
        public static final int str_passcode_expiration_2min = 0x7f110260;
        public static final int str_passcode_expiration_30min = 0x7f110261;
        public static final int str_passcode_expiration_5min = 0x7f110262;
        public static final int str_passcode_expiration_always = 0x7f110263;
        public static final int str_passcode_not_match = 0x7f110264;
        public static final int str_passcode_wrong = 0x7f110265;
        public static final int str_remember_me = 0x7f110285;
        public static final int str_support = 0x7f1102a3;
        public static final int str_whatsnew = 0x7f1102b7;
        public static final int str_wps_status_failed_query = 0x7f1102ba;
        public static final int str_yes = 0x7f1102bb;
        public static final int symbol_warn = 0x7f1102c0;
        public static final int trustdevice = 0x7f1102c9;
        public static final int use_fingerprint_to_unlock = 0x7f1102e1;
        public static final int use_password = 0x7f1102e2;
        public static final int verify_cetificate = 0x7f1102e4;
        public static final int version = 0x7f1102e5;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f12019c;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f12019d;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f12019e;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f12019f;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f1201a0;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f1201a1;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f1201a2;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f1201a3;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f1201a4;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f1201a5;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f12029f;
        public static final int Widget_Compat_NotificationActionText = 0x7f1202a0;

        private style() {}
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
                0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040182,
                0x7f040183, 0x7f040184
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f04017d, 0x7f040185, 0x7f040186,
                0x7f040187, 0x7f040417
        };

        private styleable() {}
    }
}

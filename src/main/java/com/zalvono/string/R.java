package com.zalvono.string;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int check_to_leave_toast = 0x7f110044;
        public static final int confirm_switch_account = 0x7f110055;
        public static final int download_task_finished = 0x7f11008a;
        public static final int enter_name = 0x7f110092;
        public static final int error = 0x7f110096;
        public static final int error_bademail = 0x7f1100ac;
        public static final int error_character_threshold = 0x7f1100ae;
        public static final int error_certificate_is_replaced = 0x7f1100ad;
        public static final int error_conn_failed = 0x7f1100af;
        public static final int error_connect_fail = 0x7f1100b0;
        public static final int error_connect_fail_network = 0x7f1100b1;
        public static final int error_connect_fail_network_qc = 0x7f1100b2;
        public static final int error_connect_fail_offline = 0x7f1100b3;
        public static final int error_connect_fail_relay_ds_offline = 0x7f1100b4;
        public static final int error_connect_fail_relay_qc_id_fail = 0x7f1100b5;
        public static final int error_dest_no_path = 0x7f1100b7;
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
        public static final int error_try_again_later = 0x7f1100d4;
        public static final int error_tunnel_disabled = 0x7f1100d5;
        public static final int error_unpair_failed_confirm = 0x7f1100d7;
        public static final int error_with_code = 0x7f1100d9;
        public static final int file_download_path = 0x7f110100;
        public static final int find_ds = 0x7f110101;
        public static final int history = 0x7f110111;
        public static final int loading = 0x7f110128;
        public static final int login_ds_in_lan = 0x7f11012a;
        public static final int login_settings = 0x7f11012d;
        public static final int login_title = 0x7f11012e;
        public static final int logout_confirm = 0x7f11012f;
        public static final int logout_title = 0x7f110131;
        public static final int message_disable_firebase = 0x7f110141;
        public static final int message_sdcard_restriction_after_4_4 = 0x7f110142;
        public static final int message_sdcard_restriction_after_4_4_for_dscloud = 0x7f110143;

        public static final int new_folder_title = 0x7f11016f;
        public static final int need_grant_permission = 0x7f11016c;

        public static final int no_ds_found = 0x7f110173;
        public static final int no_network_connection = 0x7f110177;
        public static final int num_of_item_selected = 0x7f110179;
        public static final int open_image_intent = 0x7f11017c;

        public static final int processing = 0x7f110193;
        public static final int refresh = 0x7f110197;

        public static final int version = 0x7f1102e5;

        public static final int account = 0x7f11001d;
        public static final int analytics_setting = 0x7f11002e;
        public static final int auto_login = 0x7f110032;
        public static final int delete_all_history = 0x7f110067;
        public static final int deselect_all = 0x7f110072;
        public static final int diskstation = 0x7f11007f;
        public static final int doc_support = 0x7f110082;
        public static final int document = 0x7f110083;
        public static final int dont_remind = 0x7f110085;
        public static final int fingerprint = 0x7f110102;
        public static final int fingerprint_hint = 0x7f110103;
        public static final int fingerprint_not_recognized = 0x7f110104;
        public static final int fingerprint_success = 0x7f110105;
        public static final int fingerprint_unlock = 0x7f110106;
        public static final int gdpr_eula_link = 0x7f110107;
        public static final int gdpr_privacy_link = 0x7f110108;
        public static final int information = 0x7f110116;
        public static final int internal_storage = 0x7f110118;
        public static final int ip_address_desc = 0x7f110119;
        public static final int login_account = 0x7f110129;
        public static final int login_password = 0x7f11012c;
        public static final int no_item_selected = 0x7f110174;
        public static final int no_write_permission = 0x7f110178;
        public static final int otp_code = 0x7f11017d;
        public static final int previous_page = 0x7f11018e;
        public static final int privacy_statement = 0x7f11018f;
        public static final int privacy_statement_link = 0x7f110190;
        public static final int replace_certificate_confirm = 0x7f1101a5;
        public static final int save_ip_account = 0x7f1101a6;
        public static final int sdcard = 0x7f1101a7;
        public static final int setting_login_information = 0x7f1101b5;
        public static final int settings = 0x7f1101b6;
        public static final int share_analytics = 0x7f1101c1;
        public static final int share_analytics_desc = 0x7f1101c2;
        public static final int software_information = 0x7f1101c6;
        public static final int status = 0x7f1101ca;
        public static final int str_about = 0x7f1101d7;
        public static final int str_cancel = 0x7f1101f3;
        public static final int str_change_passcode = 0x7f1101fa;
        public static final int str_check_passcode = 0x7f1101fb;
        public static final int str_close_passcode = 0x7f1101fe;
        public static final int str_configure_passcode = 0x7f110200;
        public static final int str_confirm_passcode = 0x7f110204;
        public static final int str_delete_selected_confirm = 0x7f11020b;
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
        public static final int str_gdpr_firebase_off_tip = 0x7f11022b;
        public static final int str_gdpr_tos_content = 0x7f11022f;
        public static final int str_gdpr_tos_content_firebase = 0x7f110231;
        public static final int str_gdpr_tos_content_accept_firebase = 0x7f110230;
        public static final int str_gdpr_tos_link = 0x7f110232;
        public static final int str_gdpr_tos_title = 0x7f110234;
        public static final int str_gdpr_tos_btn_accept = 0x7f11022c;
        public static final int str_gdpr_tos_btn_skip = 0x7f11022e;
        public static final int str_gdpr_tos_btn_agree = 0x7f11022d;
        public static final int str_gdpr_tos_scroll_down_btn = 0x7f110233;
        public static final int str_help = 0x7f110239;
        public static final int str_invalid_url = 0x7f11023d;
        public static final int str_login = 0x7f110244;
        public static final int str_login_address_ever_login = 0x7f110245;
        public static final int str_no = 0x7f11024a;
        public static final int str_off = 0x7f110253;
        public static final int str_ok = 0x7f110254;
        public static final int str_on = 0x7f110255;
        public static final int str_open_passcode = 0x7f110257;
        public static final int str_open_passcode_summary = 0x7f110258;
        public static final int str_passcode = 0x7f11025c;
        public static final int str_passcode_not_match = 0x7f110264;
        public static final int str_passcode_wrong = 0x7f110265;
        public static final int str_require_passcode = 0x7f110289;
        public static final int str_require_passcode_summary = 0x7f11028a;
        public static final int str_support = 0x7f1102a3;
        public static final int str_toast_passcode_set = 0x7f1102a8;
        public static final int str_toast_passcode_updated = 0x7f1102a9;
        public static final int str_use_other_account = 0x7f1102b0;
        public static final int str_whatsnew = 0x7f1102b7;
        public static final int str_wps_status_failed_query = 0x7f1102ba;
        public static final int str_yes = 0x7f1102bb;
        public static final int symbol_warn = 0x7f1102c0;
        public static final int title_analytics = 0x7f1102c5;
        public static final int verify_cetificate = 0x7f1102e4;
        public static final int visit_support_website = 0x7f1102e8;

        public static final int current_path = 0x7f110063;
        public static final int select_all = 0x7f1101ad;
        public static final int remove_all = 0x7f11019a;
        public static final int delete = 0x7f110065;
        public static final int str_or_replace = 0x7f11025a;
        public static final int str_https = 0x7f11023b;
        public static final int str_remember_me = 0x7f110285;
        public static final int start_now = 0x7f1101c9;
        public static final int remove_select = 0x7f1101a1;

        public static final int status_error_pwd_must_change = 0x7f1101ce;
        public static final int status_error_pwd_expired = 0x7f1101cd;
        public static final int status_error_account_locked = 0x7f1101cc;

        public static final int back_to_parent = 0x7f110035;
        public static final int use_biometric_to_unlock = 0x7f1102e0;
        public static final int use_fingerprint_to_unlock = 0x7f1102e1;
        public static final int use_password = 0x7f1102e2;
        public static final int biometric_unlock = 0x7f11003c;
        public static final int security_settings = 0x7f1101ab;
        public static final int str_passcode_expiration = 0x7f11025d;
        public static final int str_passcode_expiration_10min = 0x7f11025e;
        public static final int str_passcode_expiration_1min = 0x7f11025f;
        public static final int str_passcode_expiration_2min = 0x7f110260;
        public static final int str_passcode_expiration_30min = 0x7f110261;
        public static final int str_passcode_expiration_5min = 0x7f110262;
        public static final int str_passcode_expiration_always = 0x7f110263;
        public static final int err_captcha = 0x7f110094;

        public static final int error_dsm_package_not_found = 0x7f1100b8;
        public static final int error_dsm_related_package_not_found = 0x7f1100b9;
        public static final int error_account_locked = 0x7f1100aa;
        public static final int error_unknown = 0x7f1100d6;
        public static final int ext_err_agree_gdpr_first = 0x7f1100fd;

        public static final int error__login__otp_enforced = 0x7f11009d;
        public static final int error__login__otp_enforced__action = 0x7f11009e;
        public static final int error__login__max_tries = 0x7f110099;
        public static final int error__login__max_tries__action = 0x7f11009a;
        public static final int error__login__no_privilege = 0x7f11009b;
        public static final int error__login__no_privilege__action = 0x7f11009c;
        public static final int error__login__otp_incorrect = 0x7f11009f;
        public static final int error__login__otp_incorrect__action = 0x7f1100a0;
        public static final int error__login__otp_required = 0x7f1100a1;
        public static final int error__login__otp_required__action = 0x7f1100a2;
        public static final int error__login__auth_port_invalid = 0x7f110097;
        public static final int error__login__auth_port_invalid__action = 0x7f110098;
        public static final int error__login__wrong_account_password = 0x7f1100a5;
        public static final int error__login__wrong_account_password__action = 0x7f1100a6;
        public static final int error__login__wrong_password = 0x7f1100a7;
        public static final int error__login__wrong_password__action = 0x7f1100a8;
        public static final int error__login__session_timeout = 0x7f1100a3;
        public static final int error__login__session_timeout__action = 0x7f1100a4;

        public static final int error_account_disabled = 0x7f1100a9;

        public static final int trustdevice = 0x7f1102c9;
        public static final int connecting = 0x7f110057;
    }
}

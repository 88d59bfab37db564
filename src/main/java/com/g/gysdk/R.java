package com.g.gysdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int gy_anim_loading = 2130772010;
        public static int umcsdk_anim_loading = 2130772015;

        private anim() {
        }
    }

    public static final class attr {
        public static int gtGif = 2130903219;
        public static int gtGifViewStyle = 2130903220;
        public static int gtPaused = 2130903221;

        private attr() {
        }
    }

    public static final class dimen {
        public static int umcsdk_btn_height = 2131099823;
        public static int umcsdk_capaids_margin = 2131099824;
        public static int umcsdk_dimen_eight = 2131099825;
        public static int umcsdk_dimen_fifteen = 2131099826;
        public static int umcsdk_dimen_ten = 2131099827;
        public static int umcsdk_dimen_twenty = 2131099828;
        public static int umcsdk_font_eighteen = 2131099829;
        public static int umcsdk_font_eleven = 2131099830;
        public static int umcsdk_font_fourteen = 2131099831;
        public static int umcsdk_font_seventeen = 2131099832;
        public static int umcsdk_font_sixteen = 2131099833;
        public static int umcsdk_font_ten = 2131099834;
        public static int umcsdk_font_thirteen = 2131099835;
        public static int umcsdk_font_twenteen = 2131099836;
        public static int umcsdk_loginbtn_left = 2131099837;
        public static int umcsdk_loginbtn_margin = 2131099838;
        public static int umcsdk_min_width = 2131099839;
        public static int umcsdk_mobilelogo_margin = 2131099840;
        public static int umcsdk_padding_account = 2131099841;
        public static int umcsdk_padding_container = 2131099842;
        public static int umcsdk_server_checkbox_size = 2131099843;
        public static int umcsdk_server_clause_margin = 2131099844;
        public static int umcsdk_smscode_login_margin = 2131099845;
        public static int umcsdk_smscode_margin = 2131099846;
        public static int umcsdk_title_height = 2131099847;
        public static int umcsdk_version_margin = 2131099848;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int dialog_loading = 2131165379;
        public static int gy_load_dot_white = 2131165398;
        public static int gy_logo = 2131165399;
        public static int gy_one_login_bg = 2131165400;
        public static int gy_one_login_btn_normal = 2131165401;
        public static int gy_one_login_checked = 2131165402;
        public static int gy_one_login_ic_chevron_left_black = 2131165403;
        public static int gy_one_login_unchecked = 2131165404;
        public static int loading = 2131165413;
        public static int umcsdk_check_image = 2131165456;
        public static int umcsdk_exception_bg = 2131165457;
        public static int umcsdk_exception_icon = 2131165458;
        public static int umcsdk_get_smscode_btn_bg = 2131165459;
        public static int umcsdk_load_complete_w = 2131165460;
        public static int umcsdk_load_dot_white = 2131165461;
        public static int umcsdk_login_btn_bg = 2131165462;
        public static int umcsdk_login_btn_normal = 2131165463;
        public static int umcsdk_login_btn_press = 2131165464;
        public static int umcsdk_login_btn_unable = 2131165465;
        public static int umcsdk_mobile_logo = 2131165466;
        public static int umcsdk_return_bg = 2131165467;
        public static int umcsdk_shape_input = 2131165468;
        public static int umcsdk_sms_normal = 2131165469;
        public static int umcsdk_sms_press = 2131165470;
        public static int umcsdk_sms_unable = 2131165471;
        public static int umcsdk_toast_bg = 2131165472;
        public static int umcsdk_uncheck_image = 2131165473;

        private drawable() {
        }
    }

    public static final class id {
        public static int gy_e_login_animate_surface_view = 2131231007;
        public static int gy_e_login_bg_layout = 2131231008;
        public static int gy_e_login_brand = 2131231009;
        public static int gy_e_login_check = 2131231010;
        public static int gy_e_login_fr_nav = 2131231011;
        public static int gy_e_login_logo = 2131231012;
        public static int gy_e_login_main_layout = 2131231013;
        public static int gy_e_login_nav_back = 2131231014;
        public static int gy_e_login_nav_layout = 2131231015;
        public static int gy_e_login_nav_title = 2131231016;
        public static int gy_e_login_number_tv = 2131231017;
        public static int gy_e_login_param_tv = 2131231018;
        public static int gy_e_login_privacy_ll = 2131231019;
        public static int gy_e_login_submit_gif = 2131231020;
        public static int gy_e_login_submit_iv = 2131231021;
        public static int gy_e_login_submit_layout = 2131231022;
        public static int gy_e_login_submit_tv = 2131231023;
        public static int gy_e_login_switch_tv = 2131231024;
        public static int gy_e_login_web = 2131231025;
        public static int gy_e_login_web_bg_layout = 2131231026;

        private id() {
        }
    }

    public static final class layout {
        public static int gy_activity_e_login = 2131427430;
        public static int gy_activity_e_login_web = 2131427431;
        public static int gy_e_login_nav = 2131427432;
        public static int gy_progress_dialog = 2131427433;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int umcsdk_account_login = 2131690073;
        public static int umcsdk_account_name = 2131690074;
        public static int umcsdk_auto_login = 2131690075;
        public static int umcsdk_auto_login_ing = 2131690076;
        public static int umcsdk_capability = 2131690077;
        public static int umcsdk_capaids_text = 2131690078;
        public static int umcsdk_cmcc_wap = 2131690080;
        public static int umcsdk_cmcc_wifi = 2131690081;
        public static int umcsdk_get = 2131690082;
        public static int umcsdk_get_sms_code = 2131690083;
        public static int umcsdk_getphonenumber_timeout = 2131690084;
        public static int umcsdk_getsmscode_failure = 2131690085;
        public static int umcsdk_hint_passwd = 2131690086;
        public static int umcsdk_hint_username = 2131690087;
        public static int umcsdk_local_mobile = 2131690088;
        public static int umcsdk_login = 2131690089;
        public static int umcsdk_login_account_info_expire = 2131690090;
        public static int umcsdk_login_failure = 2131690091;
        public static int umcsdk_login_ing = 2131690092;
        public static int umcsdk_login_limit = 2131690093;
        public static int umcsdk_login_other_number = 2131690094;
        public static int umcsdk_login_owner_number = 2131690095;
        public static int umcsdk_login_success = 2131690096;
        public static int umcsdk_network_error = 2131690097;
        public static int umcsdk_oauth_version_name = 2131690098;
        public static int umcsdk_openapi_error = 2131690099;
        public static int umcsdk_other_wap = 2131690100;
        public static int umcsdk_other_wifi = 2131690101;
        public static int umcsdk_permission = 2131690102;
        public static int umcsdk_permission_no = 2131690103;
        public static int umcsdk_permission_ok = 2131690104;
        public static int umcsdk_permission_tips = 2131690105;
        public static int umcsdk_phonenumber_failure = 2131690106;
        public static int umcsdk_pref_about = 2131690107;
        public static int umcsdk_pref_item1 = 2131690108;
        public static int umcsdk_pref_item2 = 2131690109;
        public static int umcsdk_pref_value1 = 2131690110;
        public static int umcsdk_pref_value2 = 2131690111;
        public static int umcsdk_sms_login = 2131690112;
        public static int umcsdk_smscode_error = 2131690113;
        public static int umcsdk_smscode_wait_time = 2131690114;
        public static int umcsdk_smslogin_failure = 2131690115;
        public static int umcsdk_sure = 2131690116;
        public static int umcsdk_switch_account = 2131690117;
        public static int umcsdk_verify_identity = 2131690118;
        public static int umcsdk_version_name = 2131690119;

        private string() {
        }
    }

    public static final class style {
        public static int gtWidget_GifView = 2131755398;

        private style() {
        }
    }

    public static final class styleable {
        public static int gtCustomTheme_gtGifViewStyle = 0;
        public static int[] gtCustomTheme = {R.attr.gtGifViewStyle};
        public static int gtGifView_gtGif = 0;
        public static int gtGifView_gtPaused = 1;
        public static int[] gtGifView = {R.attr.gtGif, R.attr.gtPaused};

        private styleable() {
        }
    }
}

package com.melletia.app;

public final class R {
    private R() {}

    public static final class style {
        public static int Theme_Melletia = 2131820859;
        public static int Theme_Melletia_Splash = 2131820860;
        private style() {}
    }

    public static final class drawable {
        public static int melletia_logo = 2131230831;
        public static int melletia_splash_icon = 2131230832;
        public static int ic_launcher_background = 2131230924;
        public static int ic_launcher_foreground = 2131230925;
        public static int splash_logo = 2131230962;
        private drawable() {}
    }

    public static final class color {
        public static int melletia_accent = 2131099711;
        public static int melletia_bg_dark = 2131099712;
        public static int melletia_bg_light = 2131099713;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }

    public static final class font {
        public static int bricolage_grotesque = 2131296256;
        public static int fraunces = 2131296257;
        public static int fraunces_italic = 2131296258;
        private font() {}
    }

    public static final class string {
        public static int app_name = 2131755040;
        public static int app_tagline = 2131755041;
        public static int chat_action_attach = 2131755064;
        public static int chat_action_call_audio = 2131755065;
        public static int chat_action_call_video = 2131755066;
        public static int chat_action_ephemeral = 2131755067;
        public static int chat_action_pinned = 2131755068;
        public static int chat_action_search = 2131755069;
        public static int chat_action_share_location = 2131755070;
        public static int chat_conversation_fallback = 2131755071;
        public static int chat_empty_load_failed = 2131755072;
        public static int chat_empty_new_subtitle = 2131755073;
        public static int chat_empty_new_title = 2131755074;
        public static int chat_empty_no_results_subtitle = 2131755075;
        public static int chat_empty_no_results_title = 2131755076;
        public static int chat_pattern_detected_prefix = 2131755077;
        public static int chat_presence_last_seen_days = 2131755078;
        public static int chat_presence_last_seen_hours = 2131755079;
        public static int chat_presence_last_seen_minutes = 2131755080;
        public static int chat_presence_last_seen_recent = 2131755081;
        public static int chat_presence_offline = 2131755082;
        public static int chat_presence_online = 2131755083;
        public static int chat_subtitle_e2ee = 2131755084;
        public static int chat_subtitle_ephemeral = 2131755085;
        public static int chat_subtitle_typing = 2131755086;
        public static int chat_typing_many = 2131755087;
        public static int chat_typing_single = 2131755088;
        public static int chat_typing_two = 2131755089;
        public static int chat_view_limit_always = 2131755090;
        public static int chat_view_limit_description = 2131755091;
        public static int chat_view_limit_once = 2131755092;
        public static int chat_view_limit_title = 2131755093;
        public static int chat_view_limit_twice = 2131755094;
        public static int common_back = 2131755097;
        public static int common_cancel = 2131755098;
        public static int common_dash = 2131755099;
        public static int common_more = 2131755115;
        public static int common_send = 2131755117;
        public static int common_unknown_placeholder = 2131755120;

        public static int conference_action_host_controls = 2131755122;
        public static int conference_action_record = 2131755123;
        public static int conference_action_waiting_room = 2131755124;
        public static int conference_control_camera = 2131755125;
        public static int conference_control_hand = 2131755126;
        public static int conference_control_leave = 2131755127;
        public static int conference_control_mute = 2131755128;
        public static int conference_control_reactions = 2131755129;
        public static int conference_control_share_screen = 2131755130;
        public static int conference_control_unmute = 2131755131;
        public static int conference_participants_count = 2131755132;
        public static int conference_recording_on = 2131755133;
        public static int conference_screen_share_label = 2131755134;
        public static int conference_self_suffix = 2131755135;
        public static int conference_title_fallback = 2131755136;
        public static int feedback_cancel = 2131755201;
        public static int feedback_category_bug = 2131755202;
        public static int feedback_category_label = 2131755203;
        public static int feedback_category_other = 2131755204;
        public static int feedback_category_praise = 2131755205;
        public static int feedback_category_suggestion = 2131755206;
        public static int feedback_contact_email_label = 2131755207;
        public static int feedback_contact_email_placeholder = 2131755208;
        public static int feedback_dialog_subtitle = 2131755209;
        public static int feedback_dialog_title = 2131755210;
        public static int feedback_error_empty_message = 2131755211;
        public static int feedback_error_generic = 2131755212;
        public static int feedback_message_counter = 2131755213;
        public static int feedback_message_label = 2131755214;
        public static int feedback_message_placeholder = 2131755215;
        public static int feedback_sending = 2131755216;
        public static int feedback_settings_row_description = 2131755217;
        public static int feedback_settings_row_label = 2131755218;
        public static int feedback_submit = 2131755219;
        public static int feedback_success = 2131755220;

        public static int keys_default_export_filename = 2131755250;
        public static int keys_import_warning_cancel = 2131755251;
        public static int keys_import_warning_confirm = 2131755252;
        public static int keys_import_warning_message = 2131755253;
        public static int keys_import_warning_title = 2131755254;
        public static int keys_passphrase_confirm_export = 2131755255;
        public static int keys_passphrase_confirm_import = 2131755256;
        public static int keys_passphrase_dialog_export_title = 2131755257;
        public static int keys_passphrase_dialog_import_title = 2131755258;

        public static int ntfy_channel_calls = 2131755324;
        public static int ntfy_channel_conference = 2131755325;
        public static int ntfy_channel_messages = 2131755326;
        public static int ntfy_channel_persistent = 2131755327;
        public static int ntfy_channel_persistent_desc = 2131755328;
        public static int ntfy_default_title = 2131755329;
        public static int ntfy_persistent_text = 2131755330;
        public static int ntfy_persistent_title = 2131755331;

        public static int session_expired_toast = 2131755341;
        public static int settings_account_role_admin = 2131755346;
        public static int settings_account_role_label = 2131755347;
        public static int settings_account_role_member = 2131755348;
        public static int settings_account_user_id_label = 2131755349;
        public static int settings_admin_analytics_description = 2131755350;
        public static int settings_admin_analytics_label = 2131755351;
        public static int settings_admin_dashboard_description = 2131755352;
        public static int settings_admin_dashboard_label = 2131755353;
        public static int settings_admin_dev_portal_description = 2131755354;
        public static int settings_admin_dev_portal_label = 2131755355;
        public static int settings_admin_flags_description = 2131755356;
        public static int settings_admin_flags_label = 2131755357;
        public static int settings_admin_logs_description = 2131755358;
        public static int settings_admin_logs_label = 2131755359;
        public static int settings_admin_users_description = 2131755360;
        public static int settings_admin_users_label = 2131755361;
        public static int settings_app_phase_label = 2131755362;
        public static int settings_app_phase_value = 2131755363;
        public static int settings_app_server_label = 2131755364;
        public static int settings_app_server_value = 2131755365;
        public static int settings_app_version_format = 2131755366;
        public static int settings_app_version_label = 2131755367;
        public static int settings_billing_description = 2131755368;
        public static int settings_billing_label = 2131755369;
        public static int settings_data_backup_description = 2131755370;
        public static int settings_data_backup_label = 2131755371;
        public static int settings_data_restore_description = 2131755372;
        public static int settings_data_restore_label = 2131755373;
        public static int settings_debug_seed_description = 2131755374;
        public static int settings_debug_seed_label = 2131755375;
        public static int settings_debug_seed_running = 2131755376;
        public static int settings_dev_api_keys_description = 2131755377;
        public static int settings_dev_api_keys_label = 2131755378;
        public static int settings_dev_hub_description = 2131755379;
        public static int settings_dev_hub_label = 2131755380;
        public static int settings_dev_webhooks_description = 2131755381;
        public static int settings_dev_webhooks_label = 2131755382;
        public static int settings_keys_export_description = 2131755383;
        public static int settings_keys_export_label = 2131755384;
        public static int settings_keys_import_description = 2131755385;
        public static int settings_keys_import_label = 2131755386;
        public static int settings_logout = 2131755387;
        public static int settings_no_session = 2131755388;
        public static int settings_notif_lockscreen_description = 2131755389;
        public static int settings_notif_lockscreen_label = 2131755390;
        public static int settings_notif_push_description = 2131755391;
        public static int settings_notif_push_label = 2131755392;
        public static int settings_notif_sound_description = 2131755393;
        public static int settings_notif_sound_label = 2131755394;
        public static int settings_notif_vibration_description = 2131755395;
        public static int settings_notif_vibration_label = 2131755396;
        public static int settings_prefs_footer = 2131755397;
        public static int settings_priv_decoy_accounts_description = 2131755398;
        public static int settings_priv_decoy_accounts_label = 2131755399;
        public static int settings_priv_decoy_description = 2131755400;
        public static int settings_priv_decoy_label = 2131755401;
        public static int settings_priv_duress_description = 2131755402;
        public static int settings_priv_duress_label = 2131755403;
        public static int settings_priv_last_seen_description = 2131755404;
        public static int settings_priv_last_seen_label = 2131755405;
        public static int settings_priv_panic_description = 2131755406;
        public static int settings_priv_panic_label = 2131755407;
        public static int settings_priv_paranoid_description = 2131755408;
        public static int settings_priv_paranoid_label = 2131755409;
        public static int settings_priv_read_receipts_description = 2131755410;
        public static int settings_priv_read_receipts_label = 2131755411;
        public static int settings_priv_typing_description = 2131755412;
        public static int settings_priv_typing_label = 2131755413;
        public static int settings_profile_description = 2131755414;
        public static int settings_profile_label = 2131755415;
        public static int settings_search_label = 2131755416;
        public static int settings_search_placeholder = 2131755417;
        public static int settings_sec_2fa_disable_description = 2131755418;
        public static int settings_sec_2fa_disable_label = 2131755419;
        public static int settings_sec_2fa_enable_description = 2131755420;
        public static int settings_sec_2fa_enable_label = 2131755421;
        public static int settings_sec_devices_description = 2131755422;
        public static int settings_sec_devices_label = 2131755423;
        public static int settings_sec_paranoid_description = 2131755424;
        public static int settings_sec_paranoid_label = 2131755425;
        public static int settings_sec_sessions_description = 2131755426;
        public static int settings_sec_sessions_label = 2131755427;
        public static int settings_section_account = 2131755428;
        public static int settings_section_account_billing = 2131755429;
        public static int settings_section_admin = 2131755430;
        public static int settings_section_admin_advanced = 2131755431;
        public static int settings_section_app = 2131755432;
        public static int settings_section_data = 2131755433;
        public static int settings_section_debug = 2131755434;
        public static int settings_section_developer = 2131755435;
        public static int settings_section_notifications = 2131755436;
        public static int settings_section_privacy = 2131755437;
        public static int settings_section_security = 2131755438;
        public static int settings_section_theme = 2131755439;
        public static int settings_subtitle = 2131755440;
        public static int settings_theme_auto = 2131755441;
        public static int settings_theme_dark = 2131755442;
        public static int settings_theme_description = 2131755443;
        public static int settings_theme_label = 2131755444;
        public static int settings_theme_light = 2131755445;
        public static int settings_title = 2131755446;
        private string() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951618;
        private xml() {}
    }
}

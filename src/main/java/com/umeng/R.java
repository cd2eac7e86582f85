package com.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_audio_play_anim = 0x7f050023;
    }
    public static final class array {
        public static final int umeng_fb_contact_key_array = 0x7f0c0005;
        public static final int umeng_fb_contact_type_array = 0x7f0c0006;
    }
    public static final class color {
        public static final int tb_munion_item_force = 0x7f0f0080;
        public static final int umeng_fb_audo_dialog_bg = 0x7f0f0089;
        public static final int umeng_fb_gray = 0x7f0f008a;
        public static final int umeng_fb_lightblue = 0x7f0f008b;
        public static final int umeng_fb_line = 0x7f0f008c;
        public static final int umeng_fb_secondary_text_light = 0x7f0f008d;
        public static final int umeng_fb_white = 0x7f0f008e;
    }
    public static final class dimen {
        public static final int umeng_fb_item_content_size = 0x7f0a00d0;
        public static final int umeng_fb_item_height = 0x7f0a00d1;
        public static final int umeng_fb_item_line_height = 0x7f0a00d2;
        public static final int umeng_fb_item_time_size = 0x7f0a00d3;
        public static final int umeng_fb_record_btn_text_size = 0x7f0a00d4;
        public static final int umeng_fb_spinner_padding_left = 0x7f0a00d5;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200f7;
        public static final int tb_munion_icon = 0x7f02016f;
        public static final int tb_munion_item_selector = 0x7f020170;
        public static final int umeng_common_gradient_green = 0x7f02017d;
        public static final int umeng_common_gradient_orange = 0x7f02017e;
        public static final int umeng_common_gradient_red = 0x7f02017f;
        public static final int umeng_fb_action_replay = 0x7f020180;
        public static final int umeng_fb_arrow_right = 0x7f020181;
        public static final int umeng_fb_audio_dialog_cancel = 0x7f020182;
        public static final int umeng_fb_audio_dialog_content = 0x7f020183;
        public static final int umeng_fb_audio_play_01 = 0x7f020184;
        public static final int umeng_fb_audio_play_02 = 0x7f020185;
        public static final int umeng_fb_audio_play_03 = 0x7f020186;
        public static final int umeng_fb_audio_play_bg = 0x7f020187;
        public static final int umeng_fb_keyboard = 0x7f020188;
        public static final int umeng_fb_record = 0x7f020189;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f02018a;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f02018b;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f02018c;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f02018d;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f02018e;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f02018f;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f020190;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f020191;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f020192;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f020193;
        public static final int umeng_update_button_check_selector = 0x7f020194;
        public static final int umeng_update_button_close_bg_selector = 0x7f020195;
        public static final int umeng_update_button_ok_bg_focused = 0x7f020196;
        public static final int umeng_update_button_ok_bg_normal = 0x7f020197;
        public static final int umeng_update_button_ok_bg_selector = 0x7f020198;
        public static final int umeng_update_button_ok_bg_tap = 0x7f020199;
        public static final int umeng_update_close_bg_normal = 0x7f02019a;
        public static final int umeng_update_close_bg_tap = 0x7f02019b;
        public static final int umeng_update_dialog_bg = 0x7f02019c;
        public static final int umeng_update_title_bg = 0x7f02019d;
        public static final int umeng_update_wifi_disable = 0x7f02019e;
    }
    public static final class id {
        public static final int ad_image = 0x7f1001d2;
        public static final int fb_reply_item_view_line = 0x7f100203;
        public static final int fb_reply_item_view_tag = 0x7f100202;
        public static final int loading = 0x7f1001d6;
        public static final int progress_frame = 0x7f1001d4;
        public static final int promoter_frame = 0x7f1001d3;
        public static final int status_msg = 0x7f1001d5;
        public static final int umeng_common_icon_view = 0x7f1001e9;
        public static final int umeng_common_notification = 0x7f1001ed;
        public static final int umeng_common_notification_controller = 0x7f1001ea;
        public static final int umeng_common_progress_bar = 0x7f1001f0;
        public static final int umeng_common_progress_text = 0x7f1001ef;
        public static final int umeng_common_rich_notification_cancel = 0x7f1001ec;
        public static final int umeng_common_rich_notification_continue = 0x7f1001eb;
        public static final int umeng_common_title = 0x7f1001ee;
        public static final int umeng_fb_action_collapse = 0x7f1001f7;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv = 0x7f1001f5;
        public static final int umeng_fb_audio_dialog_count_down_tv = 0x7f1001f3;
        public static final int umeng_fb_audio_dialog_count_tv = 0x7f1001f4;
        public static final int umeng_fb_audio_dialog_layout = 0x7f1001f2;
        public static final int umeng_fb_contact_spinner = 0x7f1001fe;
        public static final int umeng_fb_contact_title = 0x7f1001f6;
        public static final int umeng_fb_container = 0x7f1001f1;
        public static final int umeng_fb_keyboard_tag_btn = 0x7f100204;
        public static final int umeng_fb_record_btn = 0x7f100205;
        public static final int umeng_fb_record_tag_btn = 0x7f100201;
        public static final int umeng_fb_reply_audio_duration = 0x7f100209;
        public static final int umeng_fb_reply_audio_layout = 0x7f100207;
        public static final int umeng_fb_reply_audio_play_anim = 0x7f100208;
        public static final int umeng_fb_reply_content = 0x7f10020c;
        public static final int umeng_fb_reply_content_layout = 0x7f100206;
        public static final int umeng_fb_reply_date = 0x7f10020a;
        public static final int umeng_fb_reply_item_view_line = 0x7f1001fd;
        public static final int umeng_fb_reply_item_view_tag = 0x7f1001fc;
        public static final int umeng_fb_reply_list = 0x7f1001fb;
        public static final int umeng_fb_resend = 0x7f10020b;
        public static final int umeng_fb_send_btn = 0x7f1001ff;
        public static final int umeng_fb_send_content = 0x7f100200;
        public static final int umeng_fb_send_layout = 0x7f1001f9;
        public static final int umeng_fb_spinnerTarget = 0x7f1001f8;
        public static final int umeng_fb_swipe_container = 0x7f1001fa;
        public static final int umeng_fb_welcome_info = 0x7f10020d;
        public static final int umeng_update_content = 0x7f100211;
        public static final int umeng_update_frame = 0x7f10020e;
        public static final int umeng_update_id_cancel = 0x7f100214;
        public static final int umeng_update_id_check = 0x7f100212;
        public static final int umeng_update_id_close = 0x7f100210;
        public static final int umeng_update_id_ignore = 0x7f100215;
        public static final int umeng_update_id_ok = 0x7f100213;
        public static final int umeng_update_wifi_indicator = 0x7f10020f;
    }
    public static final class layout {
        public static final int tb_munion_aditem = 0x7f0400ad;
        public static final int tb_munion_adview = 0x7f0400ae;
        public static final int umeng_common_download_notification = 0x7f0400b6;
        public static final int umeng_fb_activity_conversation = 0x7f0400b7;
        public static final int umeng_fb_audio_dialog = 0x7f0400b8;
        public static final int umeng_fb_contact = 0x7f0400b9;
        public static final int umeng_fb_contact_spinner = 0x7f0400ba;
        public static final int umeng_fb_fragment = 0x7f0400bb;
        public static final int umeng_fb_input_contact = 0x7f0400bc;
        public static final int umeng_fb_input_conversation = 0x7f0400bd;
        public static final int umeng_fb_input_conversation_audio = 0x7f0400be;
        public static final int umeng_fb_reply_item_audio = 0x7f0400bf;
        public static final int umeng_fb_reply_item_text = 0x7f0400c0;
        public static final int umeng_fb_welcome_item = 0x7f0400c1;
        public static final int umeng_update_dialog = 0x7f0400c2;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f0900b2;
        public static final int UMBreak_Network = 0x7f0900b3;
        public static final int UMDialog_InstallAPK = 0x7f0900b4;
        public static final int UMGprsCondition = 0x7f0900b5;
        public static final int UMIgnore = 0x7f0900b6;
        public static final int UMNewVersion = 0x7f0900b7;
        public static final int UMNotNow = 0x7f0900b8;
        public static final int UMTargetSize = 0x7f0900b9;
        public static final int UMToast_IsUpdating = 0x7f0900ba;
        public static final int UMUpdateCheck = 0x7f0900f0;
        public static final int UMUpdateContent = 0x7f0900bb;
        public static final int UMUpdateNow = 0x7f0900bc;
        public static final int UMUpdateSize = 0x7f0900bd;
        public static final int UMUpdateTitle = 0x7f0900be;
        public static final int app_name = 0x7f090047;
        public static final int tb_munion_tip_download_prefix = 0x7f090123;
        public static final int umeng_common_action_cancel = 0x7f0900bf;
        public static final int umeng_common_action_continue = 0x7f0900c0;
        public static final int umeng_common_action_info_exist = 0x7f0900c1;
        public static final int umeng_common_action_pause = 0x7f0900c2;
        public static final int umeng_common_download_failed = 0x7f0900c3;
        public static final int umeng_common_download_finish = 0x7f0900c4;
        public static final int umeng_common_download_notification_prefix = 0x7f0900c5;
        public static final int umeng_common_icon = 0x7f090129;
        public static final int umeng_common_info_interrupt = 0x7f0900c6;
        public static final int umeng_common_network_break_alert = 0x7f0900c7;
        public static final int umeng_common_patch_finish = 0x7f0900c8;
        public static final int umeng_common_pause_notification_prefix = 0x7f0900c9;
        public static final int umeng_common_silent_download_finish = 0x7f0900ca;
        public static final int umeng_common_start_download_notification = 0x7f0900cb;
        public static final int umeng_common_start_patch_notification = 0x7f0900cc;
        public static final int umeng_fb_back = 0x7f0900cd;
        public static final int umeng_fb_change_contact_title = 0x7f0900ce;
        public static final int umeng_fb_contact_email = 0x7f0900cf;
        public static final int umeng_fb_contact_info = 0x7f0900d0;
        public static final int umeng_fb_contact_info_hint = 0x7f0900d1;
        public static final int umeng_fb_contact_key_email = 0x7f0900d2;
        public static final int umeng_fb_contact_key_other = 0x7f0900d3;
        public static final int umeng_fb_contact_key_phone = 0x7f0900d4;
        public static final int umeng_fb_contact_key_qq = 0x7f0900d5;
        public static final int umeng_fb_contact_other = 0x7f0900d6;
        public static final int umeng_fb_contact_phone = 0x7f0900d7;
        public static final int umeng_fb_contact_qq = 0x7f0900d8;
        public static final int umeng_fb_contact_save = 0x7f0900d9;
        public static final int umeng_fb_count_down = 0x7f0900da;
        public static final int umeng_fb_feedback = 0x7f0900db;
        public static final int umeng_fb_no_record_permission = 0x7f0900dc;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f0900dd;
        public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f0900de;
        public static final int umeng_fb_notification_ticker_text = 0x7f0900df;
        public static final int umeng_fb_press_speech = 0x7f0900e0;
        public static final int umeng_fb_record_fail = 0x7f0900e1;
        public static final int umeng_fb_record_time_short = 0x7f0900e2;
        public static final int umeng_fb_release_cancel = 0x7f0900e3;
        public static final int umeng_fb_release_send = 0x7f0900e4;
        public static final int umeng_fb_reply_content_default = 0x7f0900e5;
        public static final int umeng_fb_send = 0x7f0900e6;
        public static final int umeng_fb_send_fail = 0x7f0900e7;
        public static final int umeng_fb_sending = 0x7f0900e8;
        public static final int umeng_fb_slide_up_cancel = 0x7f0900e9;
        public static final int umeng_fb_time_minutes_ago = 0x7f0900ea;
        public static final int umeng_fb_time_pre_year_format = 0x7f0900eb;
        public static final int umeng_fb_time_right_now = 0x7f0900ec;
        public static final int umeng_fb_time_this_year_format = 0x7f0900ed;
        public static final int umeng_fb_title = 0x7f0900ee;
        public static final int umeng_fb_write_contact_title = 0x7f0900ef;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b000c;
        public static final int AppTheme = 0x7f0b00a2;
        public static final int UmengFBSpeechStyle = 0x7f0b01b2;
    }
}

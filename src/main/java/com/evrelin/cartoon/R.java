package com.evrelin.cartoon;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int grid_item_thumb_height=0x7f040003;
        public static final int grid_item_thumb_width=0x7f040002;
        public static final int index_list_window_left=0x7f04000f;
        public static final int index_list_window_top=0x7f040010;
        public static final int introduction_catgory_scroll_margin_left=0x7f040008;
        public static final int introduction_catgory_scroll_margin_right=0x7f04000a;
        public static final int introduction_catgory_scroll_margin_top=0x7f040009;
        public static final int introduction_catgory_text_font=0x7f040011;
        public static final int introduction_custom_view_left=0x7f040012;
        public static final int introduction_custom_view_top=0x7f040013;
        public static final int introduction_image_height=0x7f040005;
        public static final int introduction_image_width=0x7f040004;
        public static final int introduction_index_button_margin_height=0x7f040007;
        public static final int introduction_index_button_margin_width=0x7f040006;
        public static final int introduction_index_table_margin_bottom=0x7f04000e;
        public static final int introduction_index_table_margin_left=0x7f04000b;
        public static final int introduction_index_table_margin_right=0x7f04000d;
        public static final int introduction_index_table_margin_top=0x7f04000c;
        public static final int video_limit_text_left=0x7f040014;
        public static final int video_limit_text_size=0x7f040016;
        public static final int video_limit_text_top=0x7f040015;
    }
    public static final class drawable {
        public static final int about_settings_btn=0x7f020000;
        public static final int about_settings_btn_normal=0x7f020001;
        public static final int about_settings_btn_selected=0x7f020002;
        public static final int feedback_bg=0x7f020003;
        public static final int feedback_bg_backup=0x7f020004;
        public static final int feedback_input_bg=0x7f020005;
        public static final int feedback_input_bg_backup=0x7f020006;
        public static final int feedback_label=0x7f020007;
        public static final int feedback_settings_btn=0x7f020008;
        public static final int feedback_settings_btn_normal=0x7f020009;
        public static final int feedback_settings_btn_selected=0x7f02000a;
        public static final int feedback_submit_button=0x7f02000b;
        public static final int fold_btn_bg=0x7f02000c;
        public static final int grid_item_continue_play=0x7f02000d;
        public static final int homebtn=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int image_bg=0x7f020010;
        public static final int index_catgory_btn=0x7f020011;
        public static final int index_catgory_btn_normal=0x7f020012;
        public static final int index_catgory_btn_selected=0x7f020013;
        public static final int index_list_background=0x7f020014;
        public static final int index_list_bg=0x7f020015;
        public static final int indexplay=0x7f020016;
        public static final int intro_image_bg=0x7f020017;
        public static final int intro_image_bg_back=0x7f020018;
        public static final int intro_play=0x7f020019;
        public static final int introduction_bg=0x7f02001a;
        public static final int itemplay=0x7f02001b;
        public static final int kumi_configure_color=0x7f02004b;
        public static final int kumi_description_color=0x7f02004a;
        public static final int kumi_logo=0x7f02001c;
        public static final int kumi_title_color=0x7f020049;
        public static final int limited_count_background=0x7f02001d;
        public static final int list_even_bg=0x7f02001e;
        public static final int list_odd_bg=0x7f02001f;
        public static final int list_view_background=0x7f020020;
        public static final int list_view_recommend_button=0x7f020021;
        public static final int list_view_search_button=0x7f020022;
        public static final int list_view_settings_button=0x7f020023;
        public static final int no_limited_background=0x7f020024;
        public static final int nothumb=0x7f020025;
        public static final int player_title_bg=0x7f020026;
        public static final int recommend_label=0x7f020027;
        public static final int search_bg=0x7f020028;
        public static final int search_button=0x7f020029;
        public static final int search_noresult=0x7f02002a;
        public static final int search_result_label_bg=0x7f02002b;
        public static final int search_text_bg=0x7f02002c;
        public static final int segments_center_normal=0x7f02002d;
        public static final int segments_center_selected=0x7f02002e;
        public static final int segments_left_normal=0x7f02002f;
        public static final int segments_left_selected=0x7f020030;
        public static final int segments_right_normal=0x7f020031;
        public static final int segments_right_selected=0x7f020032;
        public static final int select_index_button=0x7f020033;
        public static final int settings_bg=0x7f020034;
        public static final int trans_bg=0x7f02004c;
        public static final int unfold_btn_bg=0x7f020035;
        public static final int update_bg=0x7f020036;
        public static final int video_ages_center_btn=0x7f020037;
        public static final int video_ages_left_btn=0x7f020038;
        public static final int video_ages_right_btn=0x7f020039;
        public static final int video_ages_settings_bg=0x7f02003a;
        public static final int video_back_btn=0x7f02003b;
        public static final int video_config_btn_normal=0x7f02003c;
        public static final int video_config_btn_selected=0x7f02003d;
        public static final int video_limit_center_btn=0x7f02003e;
        public static final int video_limit_center_btn_normal=0x7f02003f;
        public static final int video_limit_center_btn_selected=0x7f020040;
        public static final int video_limit_left_btn=0x7f020041;
        public static final int video_limit_left_btn_normal=0x7f020042;
        public static final int video_limit_left_btn_selected=0x7f020043;
        public static final int video_limit_right_btn=0x7f020044;
        public static final int video_limit_right_btn_normal=0x7f020045;
        public static final int video_limit_right_btn_selected=0x7f020046;
        public static final int video_limit_settings_bg=0x7f020047;
        public static final int video_settings_btn=0x7f020048;
    }
    public static final class id {
        public static final int about_kumi_text_id=0x7f09003c;
        public static final int action_settings=0x7f09003e;
        public static final int cartoon_grid_item_age_id=0x7f09000c;
        public static final int cartoon_grid_item_favor_id=0x7f09000d;
        public static final int cartoon_grid_item_language_id=0x7f09000b;
        public static final int cartoon_grid_item_play_button_id=0x7f09000e;
        public static final int cartoon_grid_item_thumb_id=0x7f090008;
        public static final int cartoon_grid_item_title_id=0x7f09000a;
        public static final int cartoon_grid_item_update_id=0x7f090009;
        public static final int feedback_input_id=0x7f09003a;
        public static final int feedback_layout_id=0x7f090039;
        public static final int feedback_submit_button_id=0x7f09003b;
        public static final int index_list_id=0x7f09003d;
        public static final int introduction_desc_id=0x7f090019;
        public static final int introduction_home_button_id=0x7f090010;
        public static final int introduction_image_id=0x7f090015;
        public static final int introduction_infos_id=0x7f090018;
        public static final int introduction_main_layout_id=0x7f09000f;
        public static final int introduction_play_button_id=0x7f09001a;
        public static final int introduction_title_id=0x7f090016;
        public static final int introduction_upgradeto_id=0x7f090017;
        public static final int introduction_view_limit_id=0x7f090011;
        public static final int introduction_view_recommend_id=0x7f090014;
        public static final int introduction_view_search_id=0x7f090012;
        public static final int introduction_view_settings_id=0x7f090013;
        public static final int list_view_grid_id=0x7f090005;
        public static final int list_view_in_progress_id=0x7f090006;
        public static final int list_view_limit_id=0x7f090001;
        public static final int list_view_logo_id=0x7f090000;
        public static final int list_view_recommend_id=0x7f090004;
        public static final int list_view_search_id=0x7f090002;
        public static final int list_view_settings_id=0x7f090003;
        public static final int list_view_version_id=0x7f090007;
        public static final int player_layout_id=0x7f09001b;
        public static final int player_title_back_button_id=0x7f09001d;
        public static final int player_title_select_button_id=0x7f09001e;
        public static final int player_title_text_id=0x7f09001f;
        public static final int player_webview_id=0x7f09001c;
        public static final int search_home_button_id=0x7f090020;
        public static final int search_view_noresult_id=0x7f090027;
        public static final int search_view_recommend_id=0x7f090024;
        public static final int search_view_recommend_logo=0x7f090026;
        public static final int search_view_result_grid_id=0x7f090028;
        public static final int search_view_result_label_id=0x7f090025;
        public static final int search_view_search_button_id=0x7f090022;
        public static final int search_view_search_text_id=0x7f090021;
        public static final int search_view_settings_id=0x7f090023;
        public static final int settings_about_button_id=0x7f09002e;
        public static final int settings_feedback_button_id=0x7f09002d;
        public static final int settings_home_button_id=0x7f090029;
        public static final int settings_recommend_id=0x7f09002a;
        public static final int settings_score_button_id=0x7f09002b;
        public static final int settings_video_config_button_id=0x7f09002c;
        public static final int video_config_all_btn_id=0x7f090036;
        public static final int video_config_five_btn_id=0x7f090035;
        public static final int video_config_four_btn_id=0x7f090034;
        public static final int video_config_layout_id=0x7f09002f;
        public static final int video_config_nolimit_btn_id=0x7f090030;
        public static final int video_config_onlyone_btn_id=0x7f090031;
        public static final int video_config_preschool_btn_id=0x7f090037;
        public static final int video_config_school_btn_id=0x7f090038;
        public static final int video_config_three_btn_id=0x7f090033;
        public static final int video_config_two_btn_id=0x7f090032;
    }
    public static final class integer {
        public static final int grid_total_visible_count=0x7f050000;
        public static final int index_table_columes=0x7f050001;
        public static final int index_table_lines=0x7f050002;
    }
    public static final class layout {
        public static final int cartoon_droid_layout=0x7f030000;
        public static final int cartoon_grid_item_layout=0x7f030001;
        public static final int cartoon_introduction_layout=0x7f030002;
        public static final int cartoon_player_layout=0x7f030003;
        public static final int cartoon_player_title_layout=0x7f030004;
        public static final int cartoon_search_layout=0x7f030005;
        public static final int cartoon_settings_layout=0x7f030006;
        public static final int index_list_layout=0x7f030007;
    }
    public static final class menu {
        public static final int kumi_cartoon_droid=0x7f080000;
    }
    public static final class string {
        public static final int about_kumi=0x7f06000e;
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int in_progress_info=0x7f060004;
        public static final int no_network_connection_toast=0x7f060003;
        public static final int video_config_all=0x7f06000b;
        public static final int video_config_five=0x7f06000a;
        public static final int video_config_four=0x7f060009;
        public static final int video_config_nolimit=0x7f060005;
        public static final int video_config_onlyone=0x7f060006;
        public static final int video_config_preschool=0x7f06000c;
        public static final int video_config_school=0x7f06000d;
        public static final int video_config_three=0x7f060008;
        public static final int video_config_two=0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}

package com.htc.AddProgramWidget;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
        public static final int slide_in_left = 2130968578;
        public static final int slide_in_right = 2130968579;
        public static final int slide_out_left = 2130968580;
        public static final int slide_out_right = 2130968581;
    }

    public static final class array {
        public static final int extra_wallpapers = 2131099648;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int all_item_background = 2131034117;
        public static final int bb_textbg_disable = 2131034125;
        public static final int bb_textbg_normal = 2131034123;
        public static final int bb_textbg_press = 2131034124;
        public static final int bb_textcolor_disable = 2131034122;
        public static final int bb_textcolor_normal = 2131034120;
        public static final int bb_textcolor_press = 2131034121;
        public static final int bright_text_dark_focused = 2131034133;
        public static final int bright_text_white_focused = 2131034134;
        public static final int btn_text_shadow = 2131034119;
        public static final int bubble_dark_background = 2131034114;
        public static final int cell_layout_available_boundary_color = 2131034129;
        public static final int cell_layout_drop_cell_color = 2131034130;
        public static final int cell_layout_occupied_area_color = 2131034128;
        public static final int delete_color_filter = 2131034115;
        public static final int gadget_error_color = 2131034116;
        public static final int grid_dark_background = 2131034113;
        public static final int grid_light_background = 2131034127;
        public static final int list_light_background = 2131034126;
        public static final int scrollbar = 2131034131;
        public static final int titlebar_text_color = 2131034132;
        public static final int variation_background = 2131034118;
        public static final int window_background = 2131034112;
    }

    public static final class dimen {
        public static final int addtohome_listed_tv_layout_height = 2131230749;
        public static final int addtohome_listed_tv_padding_bottom = 2131230752;
        public static final int addtohome_listed_tv_padding_drawable = 2131230753;
        public static final int addtohome_listed_tv_padding_left = 2131230750;
        public static final int addtohome_listed_tv_padding_top = 2131230751;
        public static final int addtohome_listed_tv_textsize = 2131230754;
        public static final int application_boxed_tv_layout_height = 2131230739;
        public static final int application_boxed_tv_padding_bottom = 2131230741;
        public static final int application_boxed_tv_padding_top = 2131230740;
        public static final int application_boxed_tv_textsize = 2131230742;
        public static final int application_listed_tv_layout_height = 2131230743;
        public static final int application_listed_tv_padding_bottom = 2131230746;
        public static final int application_listed_tv_padding_drawable = 2131230747;
        public static final int application_listed_tv_padding_left = 2131230744;
        public static final int application_listed_tv_padding_top = 2131230745;
        public static final int application_listed_tv_textsize = 2131230748;
        public static final int button_bar_height = 2131230730;
        public static final int button_bar_margin = 2131230731;
        public static final int button_bar_mid_drawable_padding = 2131230735;
        public static final int button_bar_mid_padding_bottom = 2131230733;
        public static final int button_bar_mid_padding_right = 2131230734;
        public static final int button_bar_textsize = 2131230732;
        public static final int button_bar_touch_height = 2131230737;
        public static final int button_bar_touch_width = 2131230736;
        public static final int first_use_hint_down_height = 2131230775;
        public static final int first_use_hint_down_padding_left = 2131230776;
        public static final int first_use_hint_down_padding_right = 2131230777;
        public static final int first_use_hint_down_padding_top = 2131230778;
        public static final int first_use_hint_down_width = 2131230774;
        public static final int first_use_hint_parent_down_padding_top = 2131230773;
        public static final int first_use_hint_parent_up_padding_left = 2131230767;
        public static final int first_use_hint_up_height = 2131230769;
        public static final int first_use_hint_up_padding_left = 2131230770;
        public static final int first_use_hint_up_padding_right = 2131230771;
        public static final int first_use_hint_up_padding_top = 2131230772;
        public static final int first_use_hint_up_width = 2131230768;
        public static final int launcher_aagv_vertical_spacing = 2131230738;
        public static final int launcher_control_height = 2131230727;
        public static final int launcher_hv_layout_height = 2131230757;
        public static final int launcher_hv_textsize = 2131230758;
        public static final int launcher_scrollbar_height = 2131230728;
        public static final int launcher_sd_bottom_offset = 2131230756;
        public static final int launcher_sd_top_offset = 2131230755;
        public static final int scrollbar_tip_height = 2131230729;
        public static final int variation_button_height = 2131230766;
        public static final int variation_button_next = 2131230763;
        public static final int variation_button_previous = 2131230761;
        public static final int variation_button_select = 2131230762;
        public static final int variation_image_switcher_height = 2131230759;
        public static final int variation_item_view_height = 2131230764;
        public static final int variation_item_view_weight = 2131230765;
        public static final int variation_text_size = 2131230760;
        public static final int workspace_icon_text_size = 2131230726;
        public static final int workspace_screen_cl_cell_height = 2131230721;
        public static final int workspace_screen_cl_cell_width = 2131230720;
        public static final int workspace_screen_cl_long_axis_end_padding = 2131230723;
        public static final int workspace_screen_cl_long_axis_start_padding = 2131230722;
        public static final int workspace_screen_cl_short_axis_end_padding = 2131230725;
        public static final int workspace_screen_cl_short_axis_start_padding = 2131230724;
    }

    public static final class drawable {
        public static final int bb_btn_left = 2130837504;
        public static final int bb_btn_middle = 2130837505;
        public static final int bb_btn_right = 2130837506;
        public static final int common_more_rest = 2130837507;
        public static final int common_more_selected = 2130837508;
        public static final int icon = 2130837509;
        public static final int icon_next_on = 2130837510;
        public static final int icon_next_rest = 2130837511;
        public static final int icon_prev_on = 2130837512;
        public static final int icon_prev_rest = 2130837513;
        public static final int l_icon_next_on = 2130837514;
        public static final int l_icon_next_rest = 2130837515;
        public static final int l_icon_prev_on = 2130837516;
        public static final int l_icon_prev_rest = 2130837517;
        public static final int l_icon_select_on = 2130837518;
        public static final int l_icon_select_rest = 2130837519;
        public static final int list_item_right_btn = 2130837520;
        public static final int select_left_btn = 2130837521;
        public static final int select_middle_icon = 2130837522;
        public static final int select_right_btn = 2130837523;
    }

    public static final class id {
        public static final int buttons = 2131361809;
        public static final int control = 2131361808;
        public static final int frame_layout = 2131361801;
        public static final int gallery = 2131361811;
        public static final int image_options = 2131361807;
        public static final int left_btn = 2131361802;
        public static final int linetwo_text = 2131361803;
        public static final int middle_btn_content = 2131361797;
        public static final int middle_btn_text = 2131361798;
        public static final int program_layout = 2131361793;
        public static final int program_list = 2131361795;
        public static final int program_list_main = 2131361792;
        public static final int right_btn = 2131361806;
        public static final int select_left_btn = 2131361799;
        public static final int select_middle_btn = 2131361796;
        public static final int select_right_btn = 2131361800;
        public static final int set = 2131361812;
        public static final int text_down = 2131361805;
        public static final int text_up = 2131361804;
        public static final int title = 2131361794;
        public static final int wallpaper = 2131361810;
    }

    public static final class integer {
        public static final int add_view_fade_in_duration = 2131165184;
        public static final int add_view_fade_out_down_duration = 2131165185;
    }

    public static final class layout {
        public static final int add_list_item = 2130903040;
        public static final int add_list_title = 2130903041;
        public static final int launcheractivity = 2130903042;
        public static final int variation_button_bar = 2130903043;
        public static final int variation_options = 2130903044;
        public static final int wallpaper_chooser = 2130903045;
        public static final int wallpaper_item = 2130903046;
    }

    public static final class string {
        public static final int ap_version_id = 2131296256;
        public static final int app_name = 2131296258;
        public static final int dialog_title_warning = 2131296263;
        public static final int hello = 2131296257;
        public static final int htc_group_c_gadget = 2131296260;
        public static final int htc_group_htc_gadget = 2131296259;
        public static final int out_of_space = 2131296268;
        public static final int pick_wallpaper = 2131296261;
        public static final int wallpaper_instructions = 2131296262;
        public static final int wrong_message_device_disk_full = 2131296264;
        public static final int wrong_message_no_wallpaper = 2131296265;
        public static final int variation_option_select = 2131296266;
        public static final int variation_option_select_text = 2131296267;
        public static final int variation_no_room_title = 2131296269;
        public static final int variation_no_room_content = 2131296270;
        public static final int variation_no_room_button = 2131296271;
    }
}

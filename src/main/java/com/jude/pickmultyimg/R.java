package com.jude.pickmultyimg;

public final class R {

    public static final class anim {
        public static final int checkbox_animation = 2130968577;
        public static final int loading_animation = 2130968582;
    }

    public static final class color {
        public static final int alphawhite = 2131165220;
        public static final int white = 2131165184;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
    }

    public static final class drawable {
        public static final int btn_bg = 2130837532;
        public static final int checkbox = 2130837551;
        public static final int directory_bottom = 2130837785;
        public static final int directory_indicator = 2130837786;
        public static final int ic_empty = 2130837918;
        public static final int ic_stub = 2130837928;
        public static final int loading = 2130838036;
        public static final int select_normal = 2130838088;
        public static final int select_press = 2130838089;
    }

    public static final class id {
        public static final int action_settings = 2131493522;
        public static final int detail_all = 2131493068;
        public static final int detail_checkbox = 2131493480;
        public static final int detail_confirm = 2131493069;
        public static final int detail_linear = 2131493047;
        public static final int detail_path = 2131492914;
        public static final int detail_thumb = 2131493479;
        public static final int detail_title = 2131492913;
        public static final int directory_count = 2131493477;
        public static final int directory_list = 2131492915;
        public static final int directory_name = 2131493478;
        public static final int directory_thumb = 2131493476;
        public static final int dialog_view = 2131493292;
        public static final int gridview = 2131492878;
        public static final int img = 2131493293;
        public static final int list_count = 2131493475;
        public static final int list_name = 2131493474;
        public static final int list_thumb = 2131493473;
        public static final int thumb_gridview = 2131493048;
        public static final int tipTextView = 2131493294;
    }

    public static final class layout {
        public static final int activity_directory = 2130903044;
        public static final int activity_main = 2130903051;
        public static final int activity_thumb = 2130903073;
        public static final int loading_dialog = 2130903129;
        public static final int view_layout_directory_item = 2130903156;
        public static final int view_layout_imgdirectory_item = 2130903157;
        public static final int view_layout_imgthumb_item = 2130903158;
    }

    public static final class menu {
        public static final int main = 2131689472;
    }

    public static final class string {
        public static final int action_settings = 2131230722;
        public static final int app_name = 2131230721;
        public static final int hello_world = 2131230723;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int loading_dialog = 2131427337;
    }
}

package com.privotix.malebranche;

public final class R {
    public static final class anim {
        public static final int slide_in_down = 2130968576;
        public static final int slide_in_left = 2130968577;
        public static final int slide_in_right = 2130968578;
        public static final int slide_out_down = 2130968579;
        public static final int slide_out_left = 2130968580;
        public static final int slide_out_right = 2130968581;
        public static final int splash_dismiss = 2130968582;
    }

    public static final class color {
        public static final int nav_item_background = 2131296256;
    }

    public static final class dimen {
        public static final int form_button_separator_height = 2131361801;
        public static final int form_field_padding_bottom = 2131361797;
        public static final int form_field_padding_left = 2131361798;
        public static final int form_field_padding_right = 2131361799;
        public static final int form_field_padding_top = 2131361796;
        public static final int form_field_separator_height = 2131361800;
        public static final int ic_contextual = 2131361794;
        public static final int ic_menu = 2131361795;
        public static final int menu_item_height = 2131361792;
        public static final int menu_item_padding = 2131361793;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837515;
        public static final int splash = 2130837519;
    }

    public static final class id {
        public static final int email_text = 2131099665;
        public static final int login_button = 2131099667;
        public static final int nav_item_icon = 2131099672;
        public static final int nav_item_label = 2131099673;
        public static final int nav_open_indicator = 2131099674;
        public static final int password_text = 2131099666;
        public static final int splash = 2131099659;
    }

    public static final class integer {
        public static final int splash_display_milliseconds = 2131427328;
    }

    public static final class layout {
        public static final int login = 2130903046;
        public static final int nav_item = 2130903048;
        public static final int splash = 2130903050;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int email_hint = 2131165185;
        public static final int generic_error = 2131165190;
        public static final int invalid_field_message = 2131165188;
        public static final int login = 2131165187;
        public static final int network_unavailable = 2131165189;
        public static final int ok = 2131165191;
        public static final int password_hint = 2131165186;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230728;
        public static final int AppTheme = 2131230729;
    }
}

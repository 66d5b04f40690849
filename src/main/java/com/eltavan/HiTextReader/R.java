package com.eltavan.HiTextReader;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_window3=0x7f020000;
        public static final int arrow_left=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int bar_bg=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int book_1=0x7f020005;
        public static final int book_2=0x7f020006;
        public static final int button_close=0x7f020007;
        public static final int button_next=0x7f020008;
        public static final int button_play=0x7f020009;
        public static final int button_prev=0x7f02000a;
        public static final int button_selpage=0x7f02000b;
        public static final int button_setting=0x7f02000c;
        public static final int button_stop=0x7f02000d;
        public static final int close_1=0x7f02000e;
        public static final int close_2=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int next_1=0x7f020011;
        public static final int next_2=0x7f020012;
        public static final int play2_1=0x7f020013;
        public static final int play2_2=0x7f020014;
        public static final int prev_1=0x7f020015;
        public static final int prev_2=0x7f020016;
        public static final int setting_1=0x7f020017;
        public static final int setting_2=0x7f020018;
        public static final int stop2_1=0x7f020019;
        public static final int stop2_2=0x7f02001a;
        public static final int vgr_active=0x7f02001b;
        public static final int vgr_left=0x7f02001c;
        public static final int vgr_right=0x7f02001d;
        public static final int vgr_tap=0x7f02001e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int searchdlg=0x7f030001;
        public static final int selpagedialog=0x7f030002;
        public static final int settingdialog=0x7f030003;
        public static final int textreader=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int blank=0x7f050010;
        public static final int cancel=0x7f050004;
        public static final int cant_open_file=0x7f050007;
        public static final int default_page_num=0x7f050006;
        public static final int error=0x7f050002;
        public static final int fast=0x7f05000b;
        public static final int hello=0x7f050000;
        public static final int network_not_ready=0x7f050011;
        public static final int normal=0x7f05000a;
        public static final int off=0x7f05000e;
        public static final int ok=0x7f050003;
        public static final int on=0x7f05000d;
        public static final int scrolling_speed=0x7f050009;
        public static final int select_page=0x7f050005;
        public static final int setting_page=0x7f050008;
        public static final int size=0x7f05000f;
        public static final int slow=0x7f05000c;
    }
    public static final class style {
        public static final int Theme=0x7f060000;
        public static final int Theme_Wallpaper=0x7f060001;
    }
    public static final class color {
        public static final int default_background_color=0x7f040000;
        public static final int wall_background_color=0x7f040001;
    }
    public static final class id {
        public static final int ImageView_R1A=0x7f070008;
        public static final int ImageView_R1B=0x7f07000a;
        public static final int ImageView_R2A=0x7f07000d;
        public static final int ImageView_R2B=0x7f07000f;
        public static final int ImageView_R3A=0x7f070012;
        public static final int ImageView_R3B=0x7f070014;
        public static final int RelativeLayout01=0x7f070000;
        public static final int RelativeLayout_R1=0x7f070007;
        public static final int RelativeLayout_R2=0x7f07000b;
        public static final int RelativeLayout_R3=0x7f070010;
        public static final int TextView01=0x7f070001;
        public static final int TextView02=0x7f07000c;
        public static final int TextView03=0x7f070011;
        public static final int TextView_R1=0x7f070009;
        public static final int TextView_R2=0x7f07000e;
        public static final int TextView_R3=0x7f070013;
        public static final int TextView_filename=0x7f07001d;
        public static final int TextView_pagenum=0x7f07001e;
        public static final int TitleTextView=0x7f070005;
        public static final int clo=0x7f070006;
        public static final int icon_active=0x7f070016;
        public static final int icon_left=0x7f070018;
        public static final int icon_right=0x7f070019;
        public static final int icon_tap=0x7f070017;
        public static final int relativeLayout1=0x7f07001c;
        public static final int search_dlg_btn_cancel=0x7f070004;
        public static final int search_dlg_btn_confirm=0x7f070003;
        public static final int search_dlg_edit_search=0x7f070002;
        public static final int view_setting_button=0x7f070021;
        public static final int viewtxt_auto_scroll_button=0x7f07001f;
        public static final int viewtxt_main_view=0x7f070015;
        public static final int viewtxt_next_button=0x7f07001b;
        public static final int viewtxt_pre_button=0x7f07001a;
        public static final int viewtxt_sel_page_button=0x7f070020;
    }
}

package com.cylalor.android.media;

public final class R {
    public static final class anim {
        public static final int left_to_right=0x7f040000;
        public static final int right_to_left=0x7f040001;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f07001b;
        public static final int actionbar_background_item_pressed_end=0x7f07001d;
        public static final int actionbar_background_item_pressed_start=0x7f07001c;
        public static final int actionbar_background_start=0x7f07001a;
        public static final int actionbar_separator=0x7f070018;
        public static final int actionbar_title=0x7f070019;
        public static final int episode_detail_label_color=0x7f070024;
        public static final int expedition_red=0x7f070021;
        public static final int profile_content_bg=0x7f070022;
        public static final int profile_content_title_bg=0x7f070023;
        public static final int transparent_darkgrey=0x7f07001e;
        public static final int transparent_grey=0x7f07001f;
        public static final int transparent_slate=0x7f070020;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f06001a;
        public static final int actionbar_item_height=0x7f06001b;
        public static final int actionbar_item_width=0x7f06001c;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020000;
        public static final int actionbar_background=0x7f020001;
        public static final int actionbar_btn=0x7f020002;
        public static final int actionbar_btn_normal=0x7f020003;
        public static final int actionbar_btn_pressed=0x7f020004;
        public static final int amazon_search_small=0x7f020005;
        public static final int episodes=0x7f020032;
        public static final int episodes_active=0x7f020033;
        public static final int episodes_active_old=0x7f020034;
        public static final int heart=0x7f02004a;
        public static final int heart_active=0x7f02004b;
        public static final int hearted=0x7f02004c;
        public static final int ic_launcher=0x7f02004e;
        public static final int pause=0x7f020053;
        public static final int progressbar=0x7f020058;
        public static final int progressbar_blue=0x7f020059;
        public static final int ratingstars=0x7f02005c;
        public static final int recent=0x7f02005d;
        public static final int recent_active=0x7f02005e;
        public static final int seek_thumb_normal=0x7f020060;
        public static final int seek_thumb_pressed=0x7f020061;
        public static final int settings=0x7f020064;
        public static final int share=0x7f020065;
        public static final int slider_thumb=0x7f020066;
        public static final int slider_track=0x7f020067;
        public static final int star=0x7f020068;
        public static final int star_empty=0x7f020069;
        public static final int star_half=0x7f02006a;
        public static final int twitter=0x7f020072;
        public static final int twitter_active=0x7f020073;
        public static final int unhearted=0x7f020075;
    }
    public static final class id {
        public static final int actionbar_actions=0x7f050017;
        public static final int actionbar_home=0x7f050012;
        public static final int actionbar_home_bg=0x7f050014;
        public static final int actionbar_home_btn=0x7f050015;
        public static final int actionbar_home_is_back=0x7f050016;
        public static final int actionbar_home_logo=0x7f050013;
        public static final int actionbar_item=0x7f05001a;
        public static final int actionbar_progress=0x7f050018;
        public static final int actionbar_title=0x7f050019;
        public static final int screen=0x7f050011;
    }
    public static final class layout {
        public static final int actionbar=0x7f030001;
        public static final int actionbar_item=0x7f030002;
        public static final int main=0x7f03002e;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f08001c;
        public static final int app_name=0x7f08001b;
        public static final int com_crashlytics_android_build_id=0x7f080019;
        public static final int hello=0x7f08001a;
    }
    public static final class style {
        public static final int ActionBar=0x7f09000e;
        public static final int ActionBarHomeItem=0x7f090010;
        public static final int ActionBarHomeLogo=0x7f090011;
        public static final int ActionBarItem=0x7f09000f;
        public static final int ActionBarProgressBar=0x7f090012;
        public static final int CustomDialogTheme=0x7f09000b;
        public static final int CustomTabWidget=0x7f09000a;
        public static final int CustomTabWidgetText=0x7f09000c;
        public static final int CustomTheme=0x7f090009;
        public static final int Theme_Transparent=0x7f09000d;
        public static final int boldText=0x7f090007;
        public static final int regularText=0x7f090008;
    }
}

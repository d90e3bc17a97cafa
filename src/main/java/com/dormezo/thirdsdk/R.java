package com.dormezo.thirdsdk;

public final class R {
    public static final class color {
        public static final int api_group_bottom_border=0x7f050005;
        public static final int api_group_title_text=0x7f050004;
        public static final int api_item_bg=0x7f050009;
        public static final int api_item_label=0x7f050007;
        public static final int api_item_name=0x7f050008;
        public static final int api_list_bg=0x7f050006;
        public static final int copyright_info=0x7f050003;
        public static final int log_content_bg=0x7f05000d;
        public static final int log_title_text=0x7f05000c;
        public static final int login_hint_text=0x7f050002;
        public static final int main_bg=0x7f050000;
        public static final int main_title_text=0x7f050001;
        public static final int pay_text=0x7f05000e;
        public static final int status_hint_text=0x7f05000b;
        public static final int status_publish_text_bg=0x7f05000a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020014;
        public static final int logo_douban=0x7f0200ba;
        public static final int logo_dropbox=0x7f0200bb;
        public static final int logo_email=0x7f0200bc;
        public static final int logo_evernote=0x7f0200bd;
        public static final int logo_facebook=0x7f0200be;
        public static final int logo_flickr=0x7f0200bf;
        public static final int logo_foursquare=0x7f0200c0;
        public static final int logo_googleplus=0x7f0200c1;
        public static final int logo_instagram=0x7f0200c2;
        public static final int logo_kaixin=0x7f0200c3;
        public static final int logo_line=0x7f0200c4;
        public static final int logo_linkedin=0x7f0200c5;
        public static final int logo_mingdao=0x7f0200c6;
        public static final int logo_neteasemicroblog=0x7f0200c7;
        public static final int logo_pinterest=0x7f0200c8;
        public static final int logo_qq=0x7f0200c9;
        public static final int logo_qzone=0x7f0200ca;
        public static final int logo_renren=0x7f0200cb;
        public static final int logo_shortmessage=0x7f0200cc;
        public static final int logo_sinaweibo=0x7f0200cd;
        public static final int logo_sohumicroblog=0x7f0200ce;
        public static final int logo_sohusuishenkan=0x7f0200cf;
        public static final int logo_tencentweibo=0x7f0200d0;
        public static final int logo_tumblr=0x7f0200d1;
        public static final int logo_twitter=0x7f0200d2;
        public static final int logo_vkontakte=0x7f0200d3;
        public static final int logo_wechat=0x7f0200d4;
        public static final int logo_wechatfavorite=0x7f0200d5;
        public static final int logo_wechatmoments=0x7f0200d6;
        public static final int logo_yixin=0x7f0200d7;
        public static final int logo_yixinmoments=0x7f0200d8;
        public static final int logo_youdao=0x7f0200d9;
        public static final int renren_edit_text_bg=0x7f020106;
    }
    public static final class id {
        public static final int action_settings=0x7f0902c0;
        public static final int editText=0x7f090013;
        public static final int gridview=0x7f09000b;
        public static final int item_image=0x7f0900ea;
        public static final int item_text=0x7f0900eb;
        public static final int putShareUrl=0x7f090014;
        public static final int RelativeLayout_Item=0x7f0900e9;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
        public static final int activity_renrenshare=0x7f030003;
        public static final int le_activity_menu=0x7f03003c;
        public static final int le_activity_menu_item=0x7f03003d;
    }
    public static final class menu {
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
        public static final int renren_demo_status_hint=0x7f070004;
        public static final int response_result=0x7f070006;
        public static final int status_label=0x7f070003;
        public static final int status_pub_button=0x7f070005;
        public static final int status_pub_title=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}

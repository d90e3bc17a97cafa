package com.dormezo.pulltorefresh.library;

public final class R {
    public static final class anim {
        public static final int loading_animation=0x7f040003;
        public static final int slide_in_from_bottom=0x7f04000d;
        public static final int slide_in_from_top=0x7f04000e;
        public static final int slide_left_in=0x7f04000f;
        public static final int slide_left_out=0x7f040010;
        public static final int slide_out_to_bottom=0x7f040011;
        public static final int slide_out_to_top=0x7f040012;
        public static final int slide_right_in=0x7f040013;
        public static final int slide_right_out=0x7f040014;
    }
    public static final class attr {
        public static final int frameDrawable=0x7f01001b;
        
        public static final int max=0x7f010018;
        
        public static final int ptrAdapterViewBackground=0x7f010010;
        
        public static final int ptrAnimationStyle=0x7f01000c;
        
        public static final int ptrDrawable=0x7f010006;
        
        public static final int ptrDrawableBottom=0x7f010012;
        
        public static final int ptrDrawableEnd=0x7f010008;
        
        public static final int ptrDrawableStart=0x7f010007;
        
        public static final int ptrDrawableTop=0x7f010011;
        
        public static final int ptrHeaderBackground=0x7f010001;
        
        public static final int ptrHeaderSubTextColor=0x7f010003;
        
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        
        public static final int ptrHeaderTextColor=0x7f010002;
        
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        
        public static final int ptrMode=0x7f010004;
        
        public static final int ptrOverScroll=0x7f010009;
        
        public static final int ptrRefreshableViewBackground=0x7f010000;
        
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        
        public static final int ptrShowIndicator=0x7f010005;
        
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        
        public static final int roundColor=0x7f010013;
        
        public static final int roundProgressColor=0x7f010014;
        
        public static final int roundWidth=0x7f010015;
        
        public static final int textColor=0x7f010016;
        
        public static final int textSize=0x7f010017;
        
        public static final int textIsDisplayable=0x7f010019;
        
        public static final int style=0x7f01001a;
        
        public static final int stateDrawable=0x7f01001c;
        
        public static final int stateMaskDrawable=0x7f01001d;
        
        public static final int sliderDrawable=0x7f01001e;
        
        public static final int withTextInterval=0x7f01001f;
    }
    public static final class color {
        public static final int bgColor=0x7f05001d;
        public static final int black=0x7f050010;
        public static final int border_line=0x7f05001e;
        public static final int color_tip=0x7f050015;
        public static final int created_by_other=0x7f050019;
        public static final int created_by_self=0x7f05001a;
        public static final int gray_tip=0x7f050018;
        public static final int green=0x7f05001f;
        public static final int light_bule=0x7f050021;
        public static final int light_green=0x7f050020;
        public static final int listTitle=0x7f050013;
        public static final int list_item_color=0x7f05001b;
        public static final int red=0x7f05000f;
        public static final int region=0x7f050012;
        public static final int siliver=0x7f050022;
        public static final int text=0x7f050014;
        public static final int textColor=0x7f05001c;
        public static final int title_sliver=0x7f050017;
        public static final int transparent=0x7f050016;
        public static final int white=0x7f050011;
    }
    public static final class dimen {
        public static final int header_footer_internal_padding=0x7f060007;
        public static final int header_footer_left_right_padding=0x7f060005;
        public static final int header_footer_top_bottom_padding=0x7f060006;
        public static final int indicator_corner_radius=0x7f060003;
        public static final int indicator_internal_padding=0x7f060004;
        public static final int indicator_right_padding=0x7f060002;
    }
    public static final class drawable {
        public static final int back_normal=0x7f020000;
        public static final int back_select=0x7f020001;
        public static final int bg_green_circle_smic=0x7f020002;
        public static final int book_desk=0x7f020003;
        public static final int color_progress02=0x7f020009;
        public static final int comment_head=0x7f02000a;
        public static final int consume_divider=0x7f02000b;
        public static final int consume_divider_row=0x7f02000c;
        public static final int custom_progress_bar=0x7f02000d;
        public static final int default_indicator_arrow=0x7f02000e;
        public static final int default_indicator_rotate=0x7f02000f;
        public static final int h_line=0x7f020010;
        public static final int head=0x7f020011;
        public static final int head_back=0x7f020012;
        public static final int head_search=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int ic_pulltorefresh_arrow=0x7f020015;
        public static final int indicator_bg_bottom=0x7f020017;
        public static final int indicator_bg_top=0x7f020018;
        public static final int loading=0x7f0200a6;
        public static final int loading_0=0x7f0200a7;
        public static final int loading_1=0x7f0200a8;
        public static final int loading_2=0x7f0200a9;
        public static final int loading_3=0x7f0200aa;
        public static final int loading_4=0x7f0200ab;
        public static final int loading_5=0x7f0200ac;
        public static final int loading_6=0x7f0200ad;
        public static final int loading_7=0x7f0200ae;
        public static final int loading_progress01=0x7f0200b8;
        public static final int loading_progress02=0x7f0200b9;
        public static final int msp_demo_title=0x7f0200da;
        public static final int msp_demo_title_bg=0x7f0200db;
        public static final int msp_icon=0x7f0200dc;
        public static final int next_normal=0x7f0200dd;
        public static final int next_select=0x7f0200de;
        public static final int personal_circle=0x7f0200f2;
        public static final int preference_center_normal=0x7f0200f4;
        public static final int preference_center_pressed=0x7f0200f5;
        public static final int preference_center_selected=0x7f0200f6;
        public static final int preference_complete_normal=0x7f0200f7;
        public static final int preference_complete_pressed=0x7f0200f8;
        public static final int preference_complete_selected=0x7f0200f9;
        public static final int preference_footer_normal=0x7f0200fa;
        public static final int preference_footer_pressed=0x7f0200fb;
        public static final int preference_footer_selected=0x7f0200fc;
        public static final int preference_header_normal=0x7f0200fd;
        public static final int preference_header_pressed=0x7f0200fe;
        public static final int preference_header_selected=0x7f0200ff;
        public static final int progressbg=0x7f020103;
        public static final int pull_to_refresh_arrow=0x7f020104;
        public static final int selector_preference_center=0x7f020107;
        public static final int selector_preference_complete=0x7f020108;
        public static final int selector_preference_footer=0x7f020109;
        public static final int selector_preference_header=0x7f02010a;
        public static final int selector_switch_slider=0x7f02010b;
        public static final int selector_switch_state=0x7f02010c;
        public static final int store_menu=0x7f020114;
        public static final int store_menu_background=0x7f020115;
        public static final int switch_frame=0x7f020116;
        public static final int switch_slider_disable=0x7f020117;
        public static final int switch_slider_normal=0x7f020118;
        public static final int switch_state_disable=0x7f020119;
        public static final int switch_state_mask=0x7f02011a;
        public static final int switch_state_normal=0x7f02011b;
        public static final int time_content=0x7f02011d;
        public static final int time_line=0x7f02011e;
        public static final int time_point=0x7f02011f;
        public static final int timeline_content=0x7f020120;
        public static final int timeline_green=0x7f020121;
        public static final int timeline_month_day=0x7f020122;
        public static final int timeline_year=0x7f020123;
    }
    public static final class id {
        public static final int arrow=0x7f090179;
        public static final int both=0x7f090003;
        public static final int btn1=0x7f0900f2;
        public static final int btn2=0x7f0900f3;
        public static final int btn3=0x7f0900f4;
        public static final int btn4=0x7f0900f5;
        public static final int check=0x7f090126;
        public static final int dialog_view=0x7f0900fd;
        public static final int disabled=0x7f090000;
        public static final int fl_inner=0x7f09017a;
        public static final int flip=0x7f090008;
        public static final int fragment=0x7f090127;
        public static final int gridview=0x7f09000b;
        public static final int head_arrowImageView=0x7f0900ee;
        public static final int head_contentLayout=0x7f0900ed;
        public static final int head_lastUpdatedTextView=0x7f0900f1;
        public static final int head_progressBar=0x7f0900ef;
        public static final int head_tipsTextView=0x7f0900f0;
        public static final int imageView1=0x7f090171;
        public static final int img=0x7f0900fe;
        public static final int lastUpdate=0x7f090178;
        public static final int layout=0x7f090175;
        public static final int left=0x7f09001f;
        public static final int loadFull=0x7f0900f9;
        public static final int loading=0x7f0900fc;
        public static final int manualOnly=0x7f090004;
        public static final int more=0x7f0900fb;
        public static final int native_booklist=0x7f0900ec;
        public static final int noData=0x7f0900fa;
        public static final int pay=0x7f090125;
        public static final int product_price=0x7f090124;
        public static final int product_subject=0x7f090123;
        public static final int pullDownFromTop=0x7f090005;
        public static final int pullFromEnd=0x7f090002;
        public static final int pullFromStart=0x7f090001;
        public static final int pullUpFromBottom=0x7f090006;
        public static final int right=0x7f090020;
        public static final int rotate=0x7f090007;
        public static final int scrollview=0x7f09000d;
        public static final int switch_main_1=0x7f09019b;
        public static final int switch_main_2=0x7f09019c;
        public static final int switch_main_3=0x7f09019d;
        public static final int switch_main_4=0x7f09019e;
        public static final int switch_main_5=0x7f09019f;
        public static final int switch_main_6=0x7f0901a0;
        public static final int switch_main_7=0x7f0901a1;
        public static final int switch_main_8=0x7f0901a2;
        public static final int tip=0x7f090177;
        public static final int tipTextView=0x7f0900ff;
        public static final int tv_content=0x7f0901a8;
        public static final int tv_day=0x7f0901a6;
        public static final int tv_head=0x7f090021;
        public static final int tv_month=0x7f0901a5;
        public static final int tv_title=0x7f090042;
        public static final int tv_year=0x7f0901a7;
        public static final int webview=0x7f09000c;

        public static final int pull_to_refresh_image=0x7f09017b;
        public static final int pull_to_refresh_progress=0x7f09017c;
        public static final int pull_to_refresh_sub_text=0x7f09017e;
        public static final int pull_to_refresh_text=0x7f09017d;
        public static final int refreshing=0x7f090176;
        public static final int tv_progress_message=0x7f090172;
        public static final int progressBar1=0x7f090173;
        public static final int tv_progress_content=0x7f090174;

        public static final int STROKE=0x7f090009;
        public static final int FILL=0x7f09000a;

    }
    public static final class layout {
        public static final int le_nativebooklist=0x7f03003e;
        public static final int le_refresh_head=0x7f03003f;
        public static final int list_popwin=0x7f030040;
        public static final int listview_footer=0x7f030042;
        public static final int loading_layout=0x7f030043;
        public static final int pay_external=0x7f03004c;
        public static final int pay_main=0x7f03004d;
        public static final int progress_dialog_layout=0x7f030059;
        public static final int pull_to_refresh_header_horizontal=0x7f03005b;
        public static final int pull_to_refresh_header_vertical=0x7f03005c;
        public static final int switchbutton=0x7f030061;
        public static final int time_item=0x7f030063;

        public static final int pull_to_refresh_header=0x7f03005a;
        public static final int headview=0x7f03000a;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
        public static final int pull_to_refresh_pull_label=0x7f070008;
        public static final int pull_to_refresh_release_label=0x7f070009;
        public static final int pull_to_refresh_refreshing_label=0x7f07000a;

        public static final int pull_to_refresh_from_bottom_pull_label=0x7f07000b;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f07000c;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f07000d;

        public static final int release_to_refresh=0x7f07000f;

        public static final int pull_to_refresh=0x7f07000e;

        public static final int lastUpdateTime=0x7f070010;
        public static final int load_full=0x7f070011;
        public static final int no_data=0x7f070012;
        public static final int more=0x7f070013;
        public static final int d=0x7f070014;
    }
    public static final class style {
        public static final int A1_Font=0x7f080002;
        public static final int dialog=0x7f080003;
        public static final int item=0x7f080006;
        public static final int progress_dialog2=0x7f080005;
        public static final int customProgressBar=0x7f080007;
        public static final int loading_dialog2=0x7f080004;
    }
    public static final class styleable {
        public static final int[] PullToRefresh={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011, 0x7f010012, 0x7f010024,
			0x7f010025, 0x7f010026, 0x7f010027
		};
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;

        public static final int[] RoundProgressBar={
			0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
			0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
		};
        public static final int RoundProgressBar_max=5;
        public static final int RoundProgressBar_roundColor=0;
        public static final int RoundProgressBar_roundProgressColor=1;
        public static final int RoundProgressBar_roundWidth=2;
        public static final int RoundProgressBar_style=7;
        public static final int RoundProgressBar_textColor=3;
        public static final int RoundProgressBar_textIsDisplayable=6;
        public static final int RoundProgressBar_textSize=4;
        public static final int[] SwitchButton={
			0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
			0x7f01001f
		};
        public static final int SwitchButton_frameDrawable=0;
        public static final int SwitchButton_sliderDrawable=3;
        public static final int SwitchButton_stateDrawable=1;
        public static final int SwitchButton_stateMaskDrawable=2;
        public static final int SwitchButton_withTextInterval=4;
    }
}

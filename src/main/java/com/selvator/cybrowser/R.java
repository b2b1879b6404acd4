package com.selvator.cybrowser;

public final class R {
    public static final class anim {
        public static final int in_toptobottom=0x7f040000;
        public static final int out_bottomtotop=0x7f040001;
        public static final int pages_remove=0x7f040002;
        public static final int push_left_in=0x7f040003;
        public static final int push_left_out=0x7f040004;
        public static final int push_right_in=0x7f040005;
        public static final int push_right_out=0x7f040006;
    }
    public static final class array {
        public static final int popup_menu=0x7f090000;
        public static final int searchEntries=0x7f090001;
        public static final int searchEntryValues=0x7f090002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int white_grey=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int btn=0x7f020001;
        public static final int default_favicon=0x7f020002;
        public static final int down_ing_pause=0x7f020003;
        public static final int down_ing_resume=0x7f020004;
        public static final int edittext_refresh_shape=0x7f020005;
        public static final int edittext_shape=0x7f020006;
        public static final int file_doc=0x7f020007;
        public static final int file_folder=0x7f020008;
        public static final int findwords_cancle_and_down_ing_delete=0x7f020009;
        public static final int findwords_left=0x7f02000a;
        public static final int findwords_right=0x7f02000b;
        public static final int first_page_add_item=0x7f02000c;
        public static final int gridview_item_selector=0x7f02000d;
        public static final int guide_0=0x7f02000e;
        public static final int guide_1=0x7f02000f;
        public static final int guide_2=0x7f020010;
        public static final int guide_3=0x7f020011;
        public static final int guide_indicator=0x7f020012;
        public static final int guide_indicator_focused=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int launch=0x7f020015;
        public static final int logo=0x7f020016;
        public static final int main_background=0x7f020017;
        public static final int mkdir_and_pageadd=0x7f020018;
        public static final int option=0x7f020019;
        public static final int page_action_reload=0x7f02001a;
        public static final int page_action_stop=0x7f02001b;
        public static final int pages=0x7f02001c;
        public static final int pop_item_color_bg=0x7f02001d;
        public static final int set_as_default_dir=0x7f02001e;
        public static final int titlebar_background=0x7f02001f;
    }
    public static final class id {
        public static final int add_galleryPages=0x7f0b0049;
        public static final int back=0x7f0b0034;
        public static final int bookmarkEmpty=0x7f0b0047;
        public static final int browseBox=0x7f0b0005;
        public static final int buttomBtns=0x7f0b0029;
        public static final int captureCancle=0x7f0b0011;
        public static final int captureResultImg=0x7f0b000e;
        public static final int captureSave=0x7f0b000f;
        public static final int captureShare=0x7f0b0010;
        public static final int checkBoxCache=0x7f0b0013;
        public static final int checkBoxCookies=0x7f0b0014;
        public static final int checkBoxFormData=0x7f0b0015;
        public static final int checkBoxHistory=0x7f0b0012;
        public static final int confirm_firstpage_add=0x7f0b0039;
        public static final int currentDir=0x7f0b0030;
        public static final int dirBtns=0x7f0b0031;
        public static final int downloadDoneFileFinishTime=0x7f0b001e;
        public static final int downloadDoneFileName=0x7f0b001c;
        public static final int downloadDoneFilePath=0x7f0b001f;
        public static final int downloadDoneFileSize=0x7f0b001d;
        public static final int downloadDoneFileUrl=0x7f0b0020;
        public static final int downloadDoneImg=0x7f0b001b;
        public static final int downloadIngDelete=0x7f0b002a;
        public static final int downloadIngFileName=0x7f0b0024;
        public static final int downloadIngLinearLayout=0x7f0b0022;
        public static final int downloadIngPause=0x7f0b002b;
        public static final int downloadIngProgress=0x7f0b0027;
        public static final int downloadIngProgressBar=0x7f0b0028;
        public static final int downloadIngResume=0x7f0b002c;
        public static final int downloadIngScrollView=0x7f0b0021;
        public static final int downloadIngSize=0x7f0b0025;
        public static final int downloadList=0x7f0b001a;
        public static final int downloadOptionTabhost=0x7f0b002d;
        public static final int ex_listview=0x7f0b0035;
        public static final int faviconHistoryAndBookmark=0x7f0b0042;
        public static final int favicon_firstPage=0x7f0b003c;
        public static final int favicon_firstPage_empty=0x7f0b003f;
        public static final int fileName=0x7f0b0016;
        public static final int filePosition=0x7f0b0017;
        public static final int fileSize=0x7f0b0018;
        public static final int fileTime=0x7f0b0019;
        public static final int fileitemImg=0x7f0b002e;
        public static final int fileitemInfo=0x7f0b002f;
        public static final int findwordsBar=0x7f0b0006;
        public static final int findwordsCancle=0x7f0b0007;
        public static final int findwordsEdit=0x7f0b000b;
        public static final int findwordsLeft=0x7f0b0009;
        public static final int findwordsRight=0x7f0b000a;
        public static final int findwordsRsult=0x7f0b000c;
        public static final int firstpageAddTabhost=0x7f0b003b;
        public static final int firstpageAddTop=0x7f0b0037;
        public static final int galleryPages=0x7f0b0048;
        public static final int gridViewFirstPage=0x7f0b0036;
        public static final int guidePages=0x7f0b0040;
        public static final int historyAndBookmarkListView=0x7f0b0045;
        public static final int historyEmpty=0x7f0b0046;
        public static final int midProgress=0x7f0b0026;
        public static final int mkdir=0x7f0b0032;
        public static final int option=0x7f0b0002;
        public static final int pageAction=0x7f0b0004;
        public static final int pages=0x7f0b0003;
        public static final int popupMenu=0x7f0b004a;
        public static final int result_top=0x7f0b0008;
        public static final int setAsDefaultDir=0x7f0b0033;
        public static final int shouldDisplay=0x7f0b004b;
        public static final int titleBar=0x7f0b0000;
        public static final int titleHistoryAndBookmark=0x7f0b0043;
        public static final int title_firstPage=0x7f0b003d;
        public static final int title_firstpage_add=0x7f0b0038;
        public static final int topTV=0x7f0b0023;
        public static final int urlHistoryAndBookmark=0x7f0b0044;
        public static final int url_firstPage=0x7f0b003e;
        public static final int url_firstpage_add=0x7f0b003a;
        public static final int viewFlipper=0x7f0b000d;
        public static final int viewGroup=0x7f0b0041;
        public static final int webTitle=0x7f0b0001;
    }
    public static final class layout {
        public static final int activity_cy=0x7f030000;
        public static final int capture=0x7f030001;
        public static final int clear_history=0x7f030002;
        public static final int details=0x7f030003;
        public static final int download_done=0x7f030004;
        public static final int download_done_ing_empty=0x7f030005;
        public static final int download_done_list_item=0x7f030006;
        public static final int download_ing_list=0x7f030007;
        public static final int download_ing_list_item=0x7f030008;
        public static final int download_option=0x7f030009;
        public static final int file_item=0x7f03000a;
        public static final int file_list=0x7f03000b;
        public static final int firstpage=0x7f03000c;
        public static final int firstpage_add=0x7f03000d;
        public static final int firstpage_item=0x7f03000e;
        public static final int firstpage_item_empty=0x7f03000f;
        public static final int guide=0x7f030010;
        public static final int history_bookmark_item=0x7f030011;
        public static final int history_bookmark_list=0x7f030012;
        public static final int item01=0x7f030013;
        public static final int item02=0x7f030014;
        public static final int item03=0x7f030015;
        public static final int item04=0x7f030016;
        public static final int item05_finish=0x7f030017;
        public static final int pages_view=0x7f030018;
        public static final int pop=0x7f030019;
        public static final int pop_item=0x7f03001a;
        public static final int pop_item_bg=0x7f03001b;
        public static final int sd_unmounted=0x7f03001c;
        public static final int start_blank=0x7f03001d;
        public static final int start_launch=0x7f03001e;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AnimationFade=0x7f0a0000;
        public static final int AppBaseTheme=0x7f0a0001;
        public static final int AppTheme=0x7f0a0002;
    }
    public static final class xml {
        public static final int settings=0x7f050000;
    }
}

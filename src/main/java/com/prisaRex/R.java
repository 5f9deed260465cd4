package com.prisaRex;

public final class R {
    public static final class anim {
        public static final int appear_from_left=0x7f040000;
        public static final int appear_from_right=0x7f040001;
        public static final int disappear_to_left=0x7f040002;
        public static final int disappear_to_right=0x7f040003;
        public static final int fade_in=0x7f040004;
        public static final int fade_out=0x7f040005;
        public static final int grow_from_middle=0x7f040006;
        public static final int shrink_to_middle=0x7f040007;
    }
    public static final class array {
        public static final int pref_viewmode_list=0x7f0a0000;
        public static final int pref_viewmode_values=0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class color {
        public static final int app_background=0x7f080005;
        public static final int bar=0x7f080001;
        public static final int canvas=0x7f080000;
        public static final int dark_red=0x7f080007;
        public static final int day_background=0x7f08000c;
        public static final int file_list_background=0x7f080003;
        public static final int file_list_titlebar_background=0x7f080004;
        public static final int light_red=0x7f080006;
        public static final int main_screen_background=0x7f080002;
        public static final int nastelgia_red=0x7f080009;
        public static final int nostelgia=0x7f080008;
        public static final int tab_indicator_text=0x7f08000d;
        public static final int text_tab_selected=0x7f08000a;
        public static final int text_tab_unselected=0x7f08000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        public static final int corner_radius=0x7f090002;
        public static final int tab_space=0x7f090004;
        public static final int tab_space_plus1=0x7f090005;
        public static final int tab_space_top=0x7f090003;
    }
    public static final class drawable {
        public static final int prisarex_small=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int arrow_left=0x7f020002;
        public static final int arrow_right=0x7f020003;
        public static final int bookscase=0x7f020004;
        public static final int btn_default_pressed=0x7f020005;
        public static final int btn_default_selected=0x7f020006;
        public static final int btn_default_transparent=0x7f020007;
        public static final int btn_default_transparent_normal=0x7f020008;
        public static final int busy=0x7f020009;
        public static final int darkdenim3=0x7f02000a;
        public static final int device_external=0x7f02000b;
        public static final int doc_delete=0x7f02000c;
        public static final int dragdrop=0x7f02000d;
        public static final int edit=0x7f02000e;
        public static final int exit=0x7f02000f;
        public static final int expandingimg_background=0x7f020010;
        public static final int folder_search=0x7f020011;
        public static final int folder_with_file=0x7f020012;
        public static final int folder_with_file64x64=0x7f020013;
        public static final int folder_with_file96x96=0x7f020014;
        public static final int fullscreen=0x7f020015;
        public static final int gradient_bg=0x7f020016;
        public static final int gradient_bg_hover=0x7f020017;
        public static final int image_bg=0x7f020018;
        public static final int left_arrow=0x7f020019;
        public static final int list_selector=0x7f02001a;
        public static final int main=0x7f02001b;
        public static final int main_image800x600=0x7f02001c;
        public static final int mode_change=0x7f02001d;
        public static final int mode_change_ver2=0x7f02001e;
        public static final int new_paragraph=0x7f02001f;
        public static final int page_num=0x7f020020;
        public static final int pdf_icon128x128=0x7f020021;
        public static final int pdf_icon72x72=0x7f020022;
        public static final int play=0x7f020023;
        public static final int right_arrow1=0x7f020024;
        public static final int selection2=0x7f020025;
        public static final int share=0x7f020026;
        public static final int slider=0x7f020027;
        public static final int sortable3=0x7f020028;
        public static final int system_preferences=0x7f020029;
        public static final int tab_focus=0x7f02002a;
        public static final int tab_indicator=0x7f02002b;
        public static final int tab_press=0x7f02002c;
        public static final int tab_selected=0x7f02002d;
        public static final int tab_unselected=0x7f02002e;
        public static final int tiled_background=0x7f02002f;
        public static final int under_construction2=0x7f020030;
    }
    public static final class id {
        public static final int HtmlViewer=0x01020001;
        public static final int LinearLayout1=0x7f0c001d;
        public static final int ad=0x7f0c001c;
        public static final int author=0x7f0c000c;
        public static final int blackline=0x7f0c001b;
        public static final int bookcaseList=0x7f0c0014;
        public static final int bookcaseRelativeLayout=0x7f0c0013;
        public static final int bookcase_list_row_root=0x7f0c0007;
        public static final int buttons=0x7f0c001e;
        public static final int colorline=0x7f0c001a;
        public static final int currentpage=0x7f0c0029;
        public static final int delete=0x7f0c0011;
        public static final int download_file_name=0x7f0c0002;
        public static final int download_percent=0x7f0c0001;
        public static final int expandmenu=0x7f0c000f;
        public static final int expandmenuarrow=0x7f0c0010;
        public static final int files_entry_fileicon=0x7f0c0015;
        public static final int files_entry_filename=0x7f0c0016;
        public static final int icon=0x7f0c0017;
        public static final int imageButton1=0x7f0c001f;
        public static final int imageButton2=0x7f0c0020;
        public static final int imageButton3=0x7f0c0021;
        public static final int imageButton4=0x7f0c0022;
        public static final int imageButton5=0x7f0c0023;
        public static final int imageButton6=0x7f0c0024;
        public static final int imageButton7=0x7f0c0025;
        public static final int imageView1=0x7f0c0004;
        public static final int linearLayout2=0x7f0c0028;
        public static final int list_image=0x7f0c0009;
        public static final int mainImage=0x7f0c0006;
        public static final int maininfo=0x7f0c000a;
        public static final int maxpage=0x7f0c002b;
        public static final int next=0x7f0c0026;
        public static final int page=0x7f0c000e;
        public static final int pageseeker=0x7f0c002a;
        public static final int pdf_title=0x7f0c000b;
        public static final int prev=0x7f0c0027;
        public static final int progressBar1=0x7f0c0000;
        public static final int readDate=0x7f0c000d;
        public static final int share=0x7f0c0012;
        public static final int tablayout=0x7f0c0019;
        public static final int textView1=0x7f0c0005;
        public static final int textView2=0x7f0c0003;
        public static final int thumbnail=0x7f0c0008;
        public static final int title=0x7f0c0018;
        public static final int viewer_container=0x01020000;
    }
    public static final class layout {
        public static final int activity_http_download=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int bookcase_list_row=0x7f030002;
        public static final int bookcase_list_row_expand_menu=0x7f030003;
        public static final int bookcase_main=0x7f030004;
        public static final int files_entry=0x7f030005;
        public static final int htmlviewer_layout=0x7f030006;
        public static final int maintab_curationpdf_layout=0x7f030007;
        public static final int picker_entry=0x7f030008;
        public static final int pref_instroudctionviewer=0x7f030009;
        public static final int tab_indicator=0x7f03000a;
        public static final int tabview_main=0x7f03000b;
        public static final int viewer_editor_overlay_ui=0x7f03000c;
        public static final int viewer_general_overlay_ui=0x7f03000d;
    }
    public static final class string {
        public static final int BinaryCheckFailed=0x7f06001f;
        public static final int CheckUnAvailable=0x7f06001d;
        public static final int ExternalStorageNotAvailable=0x7f06001e;
        public static final int FileNotAvailable=0x7f060022;
        public static final int Load_Error_MSG1=0x7f060024;
        public static final int Load_Error_MSG2=0x7f060025;
        public static final int Loading_dialog_msg=0x7f06000c;
        public static final int Loading_dialog_title=0x7f06000b;
        public static final int NetworkNotAvailable=0x7f060023;
        public static final int Not_Correctly_PDF_File_Error_MSG=0x7f060026;
        public static final int Not_Correctly_Password_Error_MSG=0x7f060028;
        public static final int Not_Correctly_Path_Error_MSG=0x7f060029;
        public static final int Not_Correctly_Syntax_Error_MSG=0x7f060027;
        public static final int PDFfileUnAvailable=0x7f060021;
        public static final int StorageNotEnoughSize=0x7f060020;
        public static final int app_name=0x7f060001;
        public static final int attachment_copied=0x7f060018;
        public static final int checkUseEditor=0x7f06001b;
        public static final int confirm=0x7f060017;
        public static final int delete=0x7f060015;
        public static final int error=0x7f060016;
        public static final int exit=0x7f060013;
        public static final int files_entry_title=0x7f060005;
        public static final int ga_trackingId=0x7f060000;
        public static final int http_link_open=0x7f060019;
        public static final int init=0x7f060014;
        public static final int input_password=0x7f06001a;
        public static final int introduction_viewer=0x7f060037;
        public static final int main_screen=0x7f060004;
        public static final int no_media_warning=0x7f060003;
        public static final int page=0x7f060011;
        public static final int pref_backgroundcolor_key=0x7f060039;
        public static final int pref_color_default=0x7f060033;
        public static final int pref_font_default=0x7f060032;
        public static final int pref_fontsize_key=0x7f06003a;
        public static final int pref_header_editor=0x7f060036;
        public static final int pref_header_font=0x7f060031;
        public static final int pref_header_general=0x7f06002e;
        public static final int pref_header_report=0x7f060034;
        public static final int pref_header_viewer_enviroment=0x7f060035;
        public static final int pref_ues_editor_key=0x7f06003b;
        public static final int pref_use_aloha_editor_key=0x7f06003c;
        public static final int pref_viewmode_default=0x7f060030;
        public static final int pref_viewmode_key=0x7f060038;
        public static final int pref_viewmode_title=0x7f06002f;
        public static final int prevPath=0x7f060006;
        public static final int recently_read=0x7f060010;
        public static final int retry=0x7f060012;
        public static final int searchPDF_dialog_msg=0x7f06000e;
        public static final int searchPDF_dialog_title=0x7f06000d;
        public static final int tab_1=0x7f060007;
        public static final int tab_2=0x7f060008;
        public static final int tab_3=0x7f060009;
        public static final int tab_4=0x7f06000a;
        public static final int thisisfirstpage=0x7f06002b;
        public static final int thisislastpage=0x7f06002c;
        public static final int title_activity_main=0x7f060002;
        public static final int title_activity_settings=0x7f06002d;
        public static final int unexpected_exception=0x7f06000f;
        public static final int useAge_TextReflow=0x7f06002a;
        public static final int useinReflow=0x7f06001c;
    }
    public static final class style {
        public static final int LightTabWidget=0x7f0b0002;
        public static final int MyLightTheme=0x7f0b0006;
        public static final int MyLightTheme_NoShadow=0x7f0b0007;
        public static final int NewDialog=0x7f0b0004;
        public static final int Theme_NoBackground_NoTitle=0x7f0b0005;
        public static final int file_list_theme=0x7f0b0001;
        public static final int main_screen_theme=0x7f0b0000;
        public static final int myButton=0x7f0b0003;
    }
    public static final class xml {
        public static final int pref_general=0x7f050000;
        public static final int pref_header=0x7f050001;
        public static final int pref_report=0x7f050002;
        public static final int pref_viewer_editor=0x7f050003;
        public static final int pref_viewer_enviroment=0x7f050004;
    }
}

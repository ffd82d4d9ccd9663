package pl.obrilin.printer;

public final class R {
    public static final class animator {
        public static final int info=0x7f040000;
    }
    public static final class array {
        public static final int dith_slider_summaries=0x7f090003;
        public static final int dither_mode_labels=0x7f090001;
        public static final int dither_mode_values=0x7f090002;
        public static final int preset_labels=0x7f090004;
        public static final int preset_values=0x7f090005;
        public static final int tres_slider_summaries=0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int busy_indicator = 0x7f060003;
        public static final int button_normal = 0x7f060004;
        public static final int button_pressed = 0x7f060005;
        public static final int canvas = 0x7f060000;
        public static final int page_indicator = 0x7f060002;
        public static final int seek_progress = 0x7f06000c;
        public static final int seek_thumb = 0x7f06000b;
        public static final int text_border_focused = 0x7f06000a;
        public static final int text_border_normal = 0x7f060008;
        public static final int text_border_pressed = 0x7f060009;
        public static final int text_normal = 0x7f060006;
        public static final int text_pressed = 0x7f060007;
        public static final int toolbar = 0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int busy = 0x7f020000;
        public static final int button = 0x7f020001;
        public static final int darkdenim3 = 0x7f020002;
        public static final int help = 0x7f020003;
        public static final int ic_launcher = 0x7f020004;
        public static final int page_num = 0x7f020005;
        public static final int print = 0x7f020006;
        public static final int rounded_button = 0x7f020007;
        public static final int search = 0x7f020008;
        public static final int seek_progress = 0x7f020009;
        public static final int seek_thumb = 0x7f02000a;
        public static final int settings = 0x7f02000b;
        public static final int test = 0x7f02000c;
        public static final int test2 = 0x7f02000d;
        public static final int tiled_background = 0x7f02000e;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f0c000b;
        public static final int action_settings=0x7f0c001d;
        public static final int actionbar_done=0x7f0c0000;
        public static final int button_scan=0x7f0c0007;
        public static final int checkBox_item=0x7f0c000a;
        public static final int checkBox_master=0x7f0c000c;
        public static final int gridView_item=0x7f0c000e;
        public static final int group1=0x7f0c0019;
        public static final int icon=0x7f0c0011;
        public static final int imageButton1=0x7f0c0013;
        public static final int image_item=0x7f0c0008;
        public static final int insecure_connect_scan=0x7f0c001b;
        public static final int item_delete=0x7f0c0018;
        public static final int menu_settings=0x7f0c001c;
        public static final int name=0x7f0c0012;
        public static final int new_devices=0x7f0c0006;
        public static final int page=0x7f0c0010;
        public static final int paired_devices=0x7f0c0004;
        public static final int print=0x7f0c001a;
        public static final int slider_preference_label=0x7f0c0016;
        public static final int slider_preference_layout=0x7f0c0015;
        public static final int slider_preference_seekbar=0x7f0c0017;
        public static final int text_item=0x7f0c0009;
        public static final int title=0x7f0c000f;
        public static final int title_left_text=0x7f0c0001;
        public static final int title_new_devices=0x7f0c0005;
        public static final int title_paired_devices=0x7f0c0003;
        public static final int title_right_text=0x7f0c0002;
        public static final int view1=0x7f0c000d;
        public static final int webview=0x7f0c0014;
    }
    public static final class layout {
        public static final int activity_printer_test=0x7f030000;
        public static final int custom_action_bar=0x7f030001;
        public static final int custom_title=0x7f030002;
        public static final int device_list=0x7f030003;
        public static final int device_name=0x7f030004;
        public static final int list_item=0x7f030005;
        public static final int main=0x7f030006;
        public static final int message=0x7f030007;
        public static final int outline_entry=0x7f030008;
        public static final int picker_entry=0x7f030009;
        public static final int preflayout=0x7f03000a;
        public static final int print_button_layout=0x7f03000b;
        public static final int print_dialog=0x7f03000c;
        public static final int slider_preference_dialog=0x7f03000d;
        public static final int textentry=0x7f03000e;
    }
    public static final class menu {
        public static final int contextual_action_menu=0x7f0b0000;
        public static final int option_menu=0x7f0b0001;
        public static final int printer_test=0x7f0b0002;
    }
    public static final class string {
        public static final int accept=0x7f08002e;
        public static final int action_settings=0x7f080002;
        public static final int app_name=0x7f080001;
        public static final int autoLineEnd_title=0x7f08004b;
        public static final int autoLine_title=0x7f080049;
        public static final int blurRadius_title=0x7f08004e;
        public static final int bt_not_enabled_leaving=0x7f080005;
        public static final int button_scan=0x7f08000f;
        public static final int cancel=0x7f080014;
        public static final int cannot_open_buffer=0x7f080027;
        public static final int cannot_open_file_Path=0x7f080026;
        public static final int check_all=0x7f08003b;
        public static final int choose_value=0x7f08002a;
        public static final int copy=0x7f080018;
        public static final int copy_text=0x7f08002f;
        public static final int copy_text_to_the_clipboard=0x7f08002c;
        public static final int delete=0x7f08001a;
        public static final int discoverable=0x7f080013;
        public static final int dismiss=0x7f080020;
        public static final int dith_slider_default=0x7f080046;
        public static final int dith_slider_message=0x7f080047;
        public static final int dith_slider_title=0x7f080045;
        public static final int ditherLevel=0x7f08003e;
        public static final int dither_mode_title=0x7f08004c;
        public static final int edit_annotations=0x7f08001d;
        public static final int fill_out_text_field=0x7f080028;
        public static final int format_currently_not_supported=0x7f080030;
        public static final int halftoneRadius_title=0x7f08004f;
        public static final int highlight=0x7f08001b;
        public static final int ink=0x7f08001e;
        public static final int insecure_connect=0x7f080011;
        public static final int insecure_disconnect=0x7f080012;
        public static final int maxBytes=0x7f080039;
        public static final int maxBytes_title=0x7f08003a;
        public static final int menu_settings=0x7f080038;
        public static final int more=0x7f08002d;
        public static final int no=0x7f080023;
        public static final int none_found=0x7f08000c;
        public static final int none_paired=0x7f08000b;
        public static final int not_connected=0x7f080004;
        public static final int not_supported=0x7f08002b;
        public static final int okay=0x7f080029;
        public static final int parent_directory=0x7f080021;
        public static final int pauseLine_title=0x7f08004a;
        public static final int pdfQuality_title=0x7f080050;
        public static final int picker_title_App_Ver_Dir=0x7f080015;
        public static final int pref_advanced=0x7f08004d;
        public static final int pref_compress_summary=0x7f080036;
        public static final int pref_compress_title=0x7f080035;
        public static final int pref_dither_summary=0x7f080034;
        public static final int pref_dither_title=0x7f080033;
        public static final int pref_info=0x7f080052;
        public static final int pref_no_preview_title=0x7f080048;
        public static final int pref_preview=0x7f08003c;
        public static final int pref_printer_setting=0x7f080037;
        public static final int pref_real_preview_title=0x7f08003d;
        public static final int pref_serpentine_summary=0x7f080041;
        public static final int pref_serpentine_title=0x7f080040;
        public static final int preset_title=0x7f080051;
        public static final int print=0x7f080010;
        public static final int print_failed=0x7f080024;
        public static final int save=0x7f08001f;
        public static final int scanning=0x7f080009;
        public static final int search=0x7f080017;
        public static final int select=0x7f080016;
        public static final int select_device=0x7f08000a;
        public static final int select_text=0x7f080025;
        public static final int send=0x7f080003;
        public static final int strike_out=0x7f080019;
        public static final int title_connected_to=0x7f080007;
        public static final int title_connecting=0x7f080006;
        public static final int title_not_connected=0x7f080008;
        public static final int title_other_devices=0x7f08000e;
        public static final int title_paired_devices=0x7f08000d;
        public static final int toggle_reflow_mode=0x7f080031;
        public static final int tres_slider_default=0x7f080043;
        public static final int tres_slider_message=0x7f080044;
        public static final int tres_slider_title=0x7f080042;
        public static final int treshold=0x7f08003f;
        public static final int underline=0x7f08001c;
        public static final int version=0x7f080032;
        public static final int versionName=0x7f080000;
        public static final int yes=0x7f080022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] SliderPreference = {
            0x010101e9
        };
        public static final int SliderPreference_android_summary = 0;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}

package com.sonyericsson.j2;

public final class R {
    public static final class attr {
        public static final int altLink=0x7f010002;
        public static final int dragndrop_background=0x7f010006;
        public static final int expanded_height=0x7f010004;
        public static final int filter=0x7f010001;
        public static final int grabber=0x7f010005;
        public static final int icon=0x7f010000;
        public static final int normal_height=0x7f010003;
        public static final int remove_mode=0x7f010007;
    }
    public static final class string {
        public static final int about_accessory_item=0x7f060021;
        public static final int about_accessory_title=0x7f060022;
        public static final int accessory_bluetooth_address_pref=0x7f06000f;
        public static final int accessory_bluetooth_address_title=0x7f060042;
        public static final int app_name=0x7f060001;
        public static final int bundled_firmare_version=0x7f060002;
        public static final int button_scan=0x7f060049;
        public static final int call_notify_pref_key=0x7f06000a;
        public static final int connected_notification_content=0x7f060013;
        public static final int connected_ticker_text=0x7f060011;
        public static final int disconnected_notification_content=0x7f060014;
        public static final int disconnected_ticker_text=0x7f060012;
        public static final int display_as_application=0x7f06001e;
        public static final int display_as_widget=0x7f06001d;
        public static final int enable_aea_pref_key=0x7f060005;
        public static final int enable_app_pref_key=0x7f060008;
        public static final int enable_tts_aea_pref_key=0x7f06000d;
        public static final int enable_tts_pref_key=0x7f06000c;
        public static final int enable_widget_pref_key=0x7f060007;
        public static final int enter_dfu_mode_pref_key=0x7f06000b;
        public static final int extension_disabled=0x7f060018;
        public static final int extension_download=0x7f060019;
        public static final int extension_enabled=0x7f060017;
        public static final int extension_general_settings_custom_settings=0x7f06001c;
        public static final int extension_general_settings_summary=0x7f06001b;
        public static final int extensions=0x7f060015;
        public static final int extensions_preference_screen=0x7f06001a;
        public static final int extensions_summary=0x7f060016;
        public static final int firmware=0x7f060023;
        public static final int firmware_version_accessory_title=0x7f060024;
        public static final int firmware_version_accessory_unknown=0x7f060025;
        public static final int firmware_version_hostapp_title=0x7f060026;
        public static final int fota_completed=0x7f060038;
        public static final int fota_connecting=0x7f060035;
        public static final int fota_dialog_title=0x7f060033;
        public static final int fota_downloading=0x7f060036;
        public static final int fota_interrupted=0x7f060039;
        public static final int fota_make_sure=0x7f06003c;
        public static final int fota_make_sure_content=0x7f06003d;
        public static final int fota_not_needed=0x7f06003e;
        public static final int fota_please_wait=0x7f060037;
        public static final int fota_preparing=0x7f060034;
        public static final int fota_recommendation=0x7f06003b;
        public static final int fota_version=0x7f06003a;
        public static final int hello=0x7f060000;
        public static final int language_speech_engine_pref=0x7f06000e;
        public static final int lwm_upgrade_text=0x7f060041;
        public static final int lwm_upgrade_title=0x7f060040;
        public static final int new_events_extension_name=0x7f06002d;
        public static final int no_control_apps_available=0x7f06002a;
        public static final int no_widgets_available=0x7f060029;
        public static final int none_found=0x7f060046;
        public static final int none_paired=0x7f060045;
        public static final int notify=0x7f060030;
        public static final int notify_pref_key2=0x7f060009;
        public static final int notify_summary=0x7f060031;
        public static final int permission_display_group_label=0x7f060004;
        public static final int permission_display_label=0x7f060003;
        public static final int popup_update=0x7f06003f;
        public static final int scanning=0x7f060043;
        public static final int search_for_applications=0x7f060032;
        public static final int select_device=0x7f060044;
        public static final int show_in_new_event_flow=0x7f06002e;
        public static final int show_in_new_event_flow_key=0x7f060006;
        public static final int show_in_new_event_flow_summary=0x7f06002f;
        public static final int sort_applications=0x7f060020;
        public static final int sort_widgets=0x7f06001f;
        public static final int started_ticker_text=0x7f060010;
        public static final int title_other_devices=0x7f060048;
        public static final int title_paired_devices=0x7f060047;
        public static final int update_accessory=0x7f06002b;
        public static final int update_accessory_summary=0x7f06002c;
        public static final int widget_no_events=0x7f060027;
        public static final int widget_not_configured=0x7f060028;
    }
    public static final class array {
        public static final int listSelectKeyTTS=0x7f070000;
        public static final int listSelectKeyTTSValues=0x7f070001;
    }
    public static final class styleable {
        public static final int[] IconPreference = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int IconPreference_altLink = 2;
        public static final int IconPreference_filter = 1;
        public static final int IconPreference_icon = 0;
        public static final int[] TouchListView = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int TouchListView_dragndrop_background = 3;
        public static final int TouchListView_expanded_height = 1;
        public static final int TouchListView_grabber = 2;
        public static final int TouchListView_normal_height = 0;
        public static final int TouchListView_remove_mode = 4;
    }
    public static final class layout {
        public static final int custom_title=0x7f030001;
        public static final int debug_double_knock_preferences=0x7f030002;
        public static final int device_list=0x7f030003;
        public static final int device_name=0x7f030004;
        public static final int fota_completed=0x7f030008;
        public static final int fota_interrupted=0x7f030009;
        public static final int fota_make_sure=0x7f03000a;
        public static final int fota_not_needed=0x7f03000b;
        public static final int fota_notification=0x7f03000c;
        public static final int fota_progress=0x7f03000d;
        public static final int fota_recommended=0x7f03000e;
        public static final int image=0x7f030011;
        public static final int main=0x7f030013;
        public static final int preference_icon=0x7f030017;
        public static final int preference_item=0x7f030018;
    }
    public static final class xml {
        public static final int debug_preferences=0x7f040000;
        public static final int extensions_preferences=0x7f040002;
        public static final int firmware_preferences=0x7f040003;
        public static final int prelisted_extensions=0x7f040004;
        public static final int prelisted_extensions_play_now=0x7f040005;
        public static final int sort_aea_preferences=0x7f040006;
        public static final int tlv_row=0x7f040007;
    }
    public static final class drawable {
        public static final int grabber=0x7f02001a;
        public static final int missing_source_icon=0x7f02001e;
        public static final int newman_hostapp_calendar_icn=0x7f020024;
        public static final int newman_hostapp_email_icn=0x7f020025;
        public static final int newman_hostapp_fb_icn=0x7f020026;
        public static final int newman_hostapp_find_phone_icn=0x7f020027;
        public static final int newman_hostapp_messaging_icn=0x7f020028;
        public static final int newman_hostapp_missed_call_icn=0x7f020029;
        public static final int newman_hostapp_music_icn=0x7f02002a;
        public static final int newman_hostapp_phone_icn=0x7f02002b;
        public static final int newman_hostapp_phonebook_icn=0x7f02002c;
        public static final int newman_hostapp_twitter_icn=0x7f02002f;
        public static final int newman_hostapp_weather_icn=0x7f020030;
    }
    public static final class id {
        public static final int btnGetVals=0x7f08001a;
        public static final int btnPostNewEvent=0x7f080044;
        public static final int btnPreferences=0x7f080041;
        public static final int btnSetVals=0x7f08001b;
        public static final int btnStartService=0x7f080042;
        public static final int btnStopService=0x7f080043;
        public static final int button_scan=0x7f080020;
        public static final int checkBoxEnableDoubleKnock=0x7f080019;
        public static final int downloadProgressBar=0x7f080032;
        public static final int fling=0x7f080001;
        public static final int fotaAccessoryName=0x7f08002a;
        public static final int fotaAccessoryVersion=0x7f08002b;
        public static final int icon=0x7f08004a;
        public static final int image=0x7f08002e;
        public static final int imageView1=0x7f08003e;
        public static final int label=0x7f080055;
        public static final int layout=0x7f08002d;
        public static final int linearLayout1=0x7f080008;
        public static final int linearLayout2=0x7f080009;
        public static final int new_devices=0x7f08001f;
        public static final int none=0x7f080000;
        public static final int paired_devices=0x7f08001d;
        public static final int progess=0x7f080030;
        public static final int slide=0x7f080002;
        public static final int slideLeft=0x7f080004;
        public static final int slideRight=0x7f080003;
        public static final int statusTextView=0x7f080031;
        public static final int tapCfg=0x7f08000a;
        public static final int tapCfgNewVal=0x7f08000c;
        public static final int tapCfgSetVal=0x7f08000b;
        public static final int tapThs=0x7f08000d;
        public static final int tapThsNewVal=0x7f08000f;
        public static final int tapThsSetVal=0x7f08000e;
        public static final int textView2=0x7f080028;
        public static final int textView4=0x7f08002c;
        public static final int textView5=0x7f080029;
        public static final int timeLatency=0x7f080013;
        public static final int timeLatencyNewVal=0x7f080015;
        public static final int timeLatencySetVal=0x7f080014;
        public static final int timeLimit=0x7f080010;
        public static final int timeLimitNewVal=0x7f080012;
        public static final int timeLimitSetVal=0x7f080011;
        public static final int timeWindow=0x7f080016;
        public static final int timeWindowNewVal=0x7f080018;
        public static final int timeWindowSetVal=0x7f080017;
        public static final int title=0x7f08002f;
        public static final int title_left_text=0x7f080006;
        public static final int title_new_devices=0x7f08001e;
        public static final int title_paired_devices=0x7f08001c;
        public static final int title_right_text=0x7f080007;
        public static final int tlvrow_layout=0x7f080054;
    }
    public static final class style {
        public static final int NotificationText=0x7f090000;
        public static final int NotificationTitle=0x7f090001;
    }
}

package com.telsarix.maxdialerplus;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int grow_from_bottom=0x7f040002;
        public static final int grow_from_bottomleft_to_topright=0x7f040003;
        public static final int grow_from_top=0x7f040004;
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        public static final int shrink_from_bottom=0x7f040006;
        public static final int shrink_from_bottomright_to_topleft=0x7f040007;
        public static final int shrink_from_top=0x7f040008;
        public static final int shrink_from_topright_to_bottomleft=0x7f040009;
        public static final int translation=0x7f04000a;
    }
    public static final class array {
        public static final int syncOptimization=0x7f060000;
        public static final int syncOptimizationValues=0x7f060001;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int barDarkColor=0x7f070009;
        public static final int barLightColor=0x7f07000b;
        public static final int barMeduimColor=0x7f07000a;
        public static final int black_overlay=0x7f070000;
        public static final int listViewBg=0x7f070005;
        public static final int msgColor=0x7f070002;
        public static final int sendDarkColor=0x7f070008;
        public static final int sendLightColor=0x7f070006;
        public static final int sendMeduimColor=0x7f070007;
        public static final int textColor=0x7f070001;
        public static final int textFieldColor=0x7f070003;
        public static final int textShadow=0x7f070004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int accept_call=0x7f020000;
        public static final int addcall=0x7f020001;
        public static final int addcontact=0x7f020002;
        public static final int arroe_login=0x7f020003;
        public static final int arrow_down=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int bg=0x7f020006;
        public static final int bg_dialpad=0x7f020007;
        public static final int btn_call_pressed=0x7f020008;
        public static final int button_eight=0x7f020009;
        public static final int button_five=0x7f02000a;
        public static final int button_four=0x7f02000b;
        public static final int button_hash=0x7f02000c;
        public static final int button_nine=0x7f02000d;
        public static final int button_one=0x7f02000e;
        public static final int button_seven=0x7f02000f;
        public static final int button_six=0x7f020010;
        public static final int button_star=0x7f020011;
        public static final int button_state=0x7f020012;
        public static final int button_three=0x7f020013;
        public static final int button_two=0x7f020014;
        public static final int button_zero=0x7f020015;
        public static final int call=0x7f020016;
        public static final int call_group=0x7f020017;
        public static final int caller_icon=0x7f020018;
        public static final int calling=0x7f020019;
        public static final int calllog=0x7f02001a;
        public static final int cdr=0x7f02001b;
        public static final int chat=0x7f02001c;
        public static final int checkbox=0x7f02001d;
        public static final int checkbox_background=0x7f02001e;
        public static final int checkbox_label_background=0x7f02001f;
        public static final int checkbox_off_background=0x7f020020;
        public static final int checkbox_off_background_focus_yellow=0x7f020021;
        public static final int checkbox_on_background=0x7f020022;
        public static final int checkbox_on_background_focus_yellow=0x7f020023;
        public static final int contacts=0x7f020024;
        public static final int dark_action_settings=0x7f020025;
        public static final int delete=0x7f020026;
        public static final int dial=0x7f020027;
        public static final int dial_num_pound_wht=0x7f020028;
        public static final int dial_num_star_wht=0x7f020029;
        public static final int edittext_background=0x7f02002a;
        public static final int eight=0x7f02002b;
        public static final int endcall=0x7f02002c;
        public static final int erase=0x7f02002d;
        public static final int exit=0x7f02002e;
        public static final int five=0x7f02002f;
        public static final int footer_bg=0x7f020030;
        public static final int four=0x7f020031;
        public static final int green=0x7f020032;
        public static final int grip_left=0x7f020033;
        public static final int grip_right=0x7f020034;
        public static final int hash=0x7f020035;
        public static final int headding=0x7f020036;
        public static final int hold=0x7f020037;
        public static final int holded=0x7f020038;
        public static final int ic_launcher=0x7f020039;
        public static final int ideale=0x7f02003a;
        public static final int incomming_call_icon=0x7f02003b;
        public static final int keypad=0x7f02003c;
        public static final int list_divider=0x7f02003d;
        public static final int login_button=0x7f02003e;
        public static final int login_icon=0x7f02003f;
        public static final int login_textbox=0x7f020040;
        public static final int logoaction=0x7f020041;
        public static final int message=0x7f020042;
        public static final int message_bar=0x7f020043;
        public static final int message_field=0x7f020044;
        public static final int mute=0x7f020045;
        public static final int muted=0x7f020046;
        public static final int mutee=0x7f020047;
        public static final int nine=0x7f020048;
        public static final int offline=0x7f020049;
        public static final int one=0x7f02004a;
        public static final int one_clkd=0x7f02004b;
        public static final int online=0x7f02004c;
        public static final int opcode_icon=0x7f02004d;
        public static final int orange=0x7f02004e;
        public static final int overflow=0x7f02004f;
        public static final int password_icon=0x7f020050;
        public static final int quickaction_bottom_frame=0x7f020051;
        public static final int quickaction_slider_btn_on=0x7f020052;
        public static final int quickaction_slider_btn_pressed=0x7f020053;
        public static final int quickaction_slider_btn_selected=0x7f020054;
        public static final int quickaction_top_frame=0x7f020055;
        public static final int received=0x7f020056;
        public static final int received_background=0x7f020057;
        public static final int rect_text_background=0x7f020058;
        public static final int reject_call=0x7f020059;
        public static final int send_button=0x7f02005a;
        public static final int settings=0x7f02005b;
        public static final int seven=0x7f02005c;
        public static final int shape=0x7f02005d;
        public static final int six=0x7f02005e;
        public static final int slider_background=0x7f02005f;
        public static final int social_person=0x7f020060;
        public static final int speaker=0x7f020061;
        public static final int speakerloud=0x7f020062;
        public static final int speech_bubble_green=0x7f020063;
        public static final int speech_bubble_orange=0x7f020064;
        public static final int start_logo=0x7f020065;
        public static final int status_online=0x7f020066;
        public static final int textbox_bg=0x7f020067;
        public static final int three=0x7f020068;
        public static final int tick=0x7f020069;
        public static final int transparent=0x7f02006a;
        public static final int two=0x7f02006b;
        public static final int user_name=0x7f02006c;
        public static final int video_chat=0x7f02006d;
        public static final int x=0x7f02006e;
        public static final int zero=0x7f02006f;
    }
    public static final class id {
        public static final int Num_layout=0x7f0c001d;
        public static final int action_settings=0x7f0c0046;
        public static final int action_signout=0x7f0c0047;
        public static final int afterDialRow=0x7f0c0009;
        public static final int autologin=0x7f0c003f;
        public static final int backDelete=0x7f0c001b;
        public static final int balance=0x7f0c0018;
        public static final int beforeDialRow=0x7f0c0030;
        public static final int bottom_write_bar=0x7f0c0041;
        public static final int callTimer=0x7f0c0006;
        public static final int call_accept=0x7f0c0014;
        public static final int call_conf=0x7f0c000d;
        public static final int call_his=0x7f0c0031;
        public static final int call_hold=0x7f0c0007;
        public static final int call_hold1=0x7f0c000c;
        public static final int call_loud=0x7f0c0008;
        public static final int call_loud1=0x7f0c000b;
        public static final int call_mute=0x7f0c000a;
        public static final int call_reject=0x7f0c0015;
        public static final int clear=0x7f0c0037;
        public static final int dailedNumber=0x7f0c001a;
        public static final int diallerNumber=0x7f0c0002;
        public static final int done=0x7f0c0036;
        public static final int firstDialRow=0x7f0c001e;
        public static final int footer=0x7f0c0033;
        public static final int fourthDialRow=0x7f0c002a;
        public static final int imageButton1=0x7f0c003b;
        public static final int imageButton2=0x7f0c003a;
        public static final int imageView1=0x7f0c0011;
        public static final int incommingCall=0x7f0c0012;
        public static final int incommingCallNumber=0x7f0c0013;
        public static final int list_view=0x7f0c0016;
        public static final int logo=0x7f0c000f;
        public static final int logo1=0x7f0c0000;
        public static final int menu=0x7f0c0034;
        public static final int message_text=0x7f0c0038;
        public static final int name=0x7f0c000e;
        public static final int num_eight=0x7f0c0028;
        public static final int num_five=0x7f0c0024;
        public static final int num_four=0x7f0c0023;
        public static final int num_hash=0x7f0c002d;
        public static final int num_nine=0x7f0c0029;
        public static final int num_one=0x7f0c001f;
        public static final int num_seven=0x7f0c0027;
        public static final int num_six=0x7f0c0025;
        public static final int num_star=0x7f0c002b;
        public static final int num_three=0x7f0c0021;
        public static final int num_two=0x7f0c0020;
        public static final int num_zero=0x7f0c002c;
        public static final int number=0x7f0c0010;
        public static final int opButton=0x7f0c0045;
        public static final int opTxt=0x7f0c0044;
        public static final int parent=0x7f0c0017;
        public static final int password=0x7f0c003e;
        public static final int phNumber=0x7f0c0035;
        public static final int pho_contacts=0x7f0c0001;
        public static final int phone_dial=0x7f0c002e;
        public static final int phone_end=0x7f0c002f;
        public static final int secondDialRow=0x7f0c0022;
        public static final int settings=0x7f0c0032;
        public static final int signinButton=0x7f0c0040;
        public static final int statusMsg=0x7f0c0005;
        public static final int statusTime=0x7f0c0004;
        public static final int tableRow1=0x7f0c0019;
        public static final int tableRow2=0x7f0c001c;
        public static final int text=0x7f0c0042;
        public static final int textView1=0x7f0c0039;
        public static final int thirdDialRow=0x7f0c0026;
        public static final int userNumber=0x7f0c0003;
        public static final int username=0x7f0c003d;
        public static final int version=0x7f0c0043;
        public static final int versioncode=0x7f0c003c;
    }
    public static final class layout {
        public static final int actionbar_layout=0x7f030000;
        public static final int activity_aftercall=0x7f030001;
        public static final int activity_callloglist=0x7f030002;
        public static final int activity_incoming_call=0x7f030003;
        public static final int activity_listview=0x7f030004;
        public static final int activity_main=0x7f030005;
        public static final int activity_phonebook=0x7f030006;
        public static final int calllog_header=0x7f030007;
        public static final int im_row=0x7f030008;
        public static final int incoming_screen=0x7f030009;
        public static final int login=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int startactivity=0x7f03000c;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int accept_button=0x7f090030;
        public static final int action_autologin=0x7f09004d;
        public static final int action_exit=0x7f090015;
        public static final int action_help=0x7f090014;
        public static final int action_reset=0x7f09004c;
        public static final int action_settings=0x7f090013;
        public static final int action_signout=0x7f09004e;
        public static final int addContact=0x7f090039;
        public static final int alert_exit_message=0x7f090017;
        public static final int alert_exit_title=0x7f090016;
        public static final int app_name=0x7f090012;
        public static final int balance=0x7f090038;
        public static final int but_addContact=0x7f090036;
        public static final int but_contacts=0x7f090035;
        public static final int but_dial=0x7f090032;
        public static final int but_eight=0x7f090025;
        public static final int but_end=0x7f090033;
        public static final int but_five=0x7f090021;
        public static final int but_four=0x7f090020;
        public static final int but_hash=0x7f090029;
        public static final int but_history=0x7f090034;
        public static final int but_nine=0x7f090026;
        public static final int but_one=0x7f09001d;
        public static final int but_settings=0x7f090037;
        public static final int but_seven=0x7f090024;
        public static final int but_six=0x7f090023;
        public static final int but_star=0x7f090028;
        public static final int but_three=0x7f09001f;
        public static final int but_two=0x7f09001e;
        public static final int but_zero=0x7f090027;
        public static final int call_timer=0x7f09001b;
        public static final int clear=0x7f09004b;
        public static final int dailer_call=0x7f090019;
        public static final int dummy_content=0x7f090031;
        public static final int email=0x7f09003c;
        public static final int fname=0x7f09003a;
        public static final int hello_world=0x7f090018;
        public static final int incoming_call=0x7f090047;
        public static final int lname=0x7f09003b;
        public static final int login=0x7f090040;
        public static final int main_empty_list=0x7f090045;
        public static final int menu_cancel=0x7f090042;
        public static final int menu_done=0x7f090041;
        public static final int name=0x7f090049;
        public static final int newMsg=0x7f090043;
        public static final int num_btn_desc_call=0x7f09002c;
        public static final int num_btn_desc_dual=0x7f09002e;
        public static final int num_btn_desc_hash=0x7f09002b;
        public static final int num_btn_desc_people=0x7f09002d;
        public static final int num_btn_desc_star=0x7f09002a;
        public static final int number=0x7f09004a;
        public static final int opTxt=0x7f090022;
        public static final int password=0x7f09003e;
        public static final int phno=0x7f09003d;
        public static final int phone_hint=0x7f09001c;
        public static final int pref_echo_key=0x7f090001;
        public static final int pref_echo_off_summary=0x7f09000c;
        public static final int pref_echo_on_summary=0x7f09000d;
        public static final int pref_echo_summary=0x7f090004;
        public static final int pref_echo_title=0x7f090008;
        public static final int pref_gaint_key=0x7f090003;
        public static final int pref_gaint_off_summary=0x7f090010;
        public static final int pref_gaint_on_summary=0x7f090011;
        public static final int pref_gaint_summary=0x7f090007;
        public static final int pref_gaint_title=0x7f09000b;
        public static final int pref_noise_key=0x7f090002;
        public static final int pref_noise_off_summary=0x7f09000e;
        public static final int pref_noise_on_summary=0x7f09000f;
        public static final int pref_noise_summary=0x7f090005;
        public static final int pref_noise_title=0x7f090009;
        public static final int pref_optimization_key=0x7f090000;
        public static final int pref_optimization_summary=0x7f090006;
        public static final int pref_optimization_title=0x7f09000a;
        public static final int reject_button=0x7f09002f;
        public static final int sendMsg=0x7f090044;
        public static final int status_connecting=0x7f09001a;
        public static final int submit=0x7f090048;
        public static final int user_number=0x7f090046;
        public static final int username=0x7f09003f;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f0a0004;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0002;
        public static final int AppTheme1=0x7f0a0003;
        public static final int FullscreenTheme=0x7f0a0005;
        public static final int MainActivityTheme=0x7f0a0001;
        public static final int MyCustomTheme=0x7f0a0006;
        public static final int MyCustomTheme_OverFlow=0x7f0a0007;
        public static final int ButtonBar=0x7f0a0008;
        public static final int ButtonBarButton=0x7f0a0009;
        public static final int FullscreenActionBarStyle=0x7f0a000f;
        public static final int Animations=0x7f0a000a;
        public static final int Animations_GrowFromBottom=0x7f0a000b;
        public static final int Animations_GrowFromTop=0x7f0a000c;
        public static final int Animations_PopDownMenu=0x7f0a000d;
        public static final int Animations_PopUpMenu=0x7f0a000e;
    }
    public static final class styleable {
        /** 
           <p>This symbol is the offset where the {@link com.telsarix.maxdialerplus.R.attr#buttonBarButtonStyle}
           attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        /** 
           <p>This symbol is the offset where the {@link com.telsarix.maxdialerplus.R.attr#buttonBarStyle}
           attribute's value can be found in the {@link #ButtonBarContainerTheme} array.
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        /** Attributes that can be used with a ButtonBarContainerTheme.
           @see #ButtonBarContainerTheme_buttonBarButtonStyle
           @see #ButtonBarContainerTheme_buttonBarStyle
         */
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
    }
    public static final class xml {
        public static final int setting_preference=0x7f050000;
    }
}

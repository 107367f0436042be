package pelravel.pac;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int cfn_logo=0x7f020000;
        public static final int cfn_logo2=0x7f020001;
        public static final int cfn_logo3=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f080018;
        public static final int ac_input=0x7f08001c;
        public static final int ac_label=0x7f08001b;
        public static final int ac_lay=0x7f08001a;
        public static final int imageView1=0x7f080019;
        public static final int acc_label=0x7f080001;
        public static final int acc_text=0x7f080002;
        public static final int action_settings=0x7f080034;
        public static final int back_b=0x7f080012;
        public static final int car=0x7f08000b;
        public static final int car_text=0x7f08000c;
        public static final int change_b=0x7f080011;
        public static final int data_label=0x7f080025;
        public static final int driver=0x7f080024;
        public static final int driver_label=0x7f080023;
        public static final int end_b=0x7f080031;
        public static final int id=0x7f080014;
        public static final int input_text=0x7f080015;
        public static final int lat_data=0x7f080027;
        public static final int lat_label=0x7f080026;
        public static final int layout_root=0x7f080013;
        public static final int linearLayout1=0x7f080022;
        public static final int lng_data=0x7f080029;
        public static final int lng_label=0x7f080028;
        public static final int login_b=0x7f080020;
        public static final int login_lay=0x7f08001f;
        public static final int logo=0x7f080032;
        public static final int mail_label=0x7f080005;
        public static final int mail_text=0x7f080006;
        public static final int message_label=0x7f080000;
        public static final int mode1=0x7f08002d;
        public static final int mode2=0x7f08002e;
        public static final int pas_view=0x7f08001d;
        public static final int pass=0x7f080016;
        public static final int pass_input=0x7f08001e;
        public static final int pass_label=0x7f080003;
        public static final int pass_text=0x7f080017;
        public static final int pass_text2=0x7f080004;
        public static final int people_label=0x7f08000f;
        public static final int people_label2=0x7f08000d;
        public static final int people_text=0x7f08000e;
        public static final int r_female=0x7f08000a;
        public static final int r_mail=0x7f080009;
        public static final int r_mode=0x7f080008;
        public static final int regist_b=0x7f080010;
        public static final int sex_label=0x7f080007;
        public static final int share_message_label=0x7f08002f;
        public static final int share_mode_label=0x7f08002c;
        public static final int sign_b=0x7f080021;
        public static final int start_b=0x7f080030;
        public static final int status_label=0x7f08002a;
        public static final int status_text=0x7f08002b;
        public static final int text=0x7f080033;
    }
    public static final class layout {
        public static final int add_driver_lay=0x7f030000;
        public static final int l_add_driver_lay=0x7f030001;
        public static final int login_lay=0x7f030002;
        public static final int login_view_lay=0x7f030003;
        public static final int pelravel_lay=0x7f030004;
        public static final int splash_lay=0x7f030005;
    }
    public static final class menu {
        public static final int pelravel_main=0x7f070000;
    }
    public static final class string {
        public static final int account=0x7f05000a;
        public static final int action_settings=0x7f050002;
        public static final int address=0x7f05000c;
        public static final int app_name=0x7f050000;
        public static final int back=0x7f050013;
        public static final int change=0x7f050007;
        public static final int change_fin=0x7f050014;
        public static final int data_label=0x7f05001e;
        public static final int destination_label=0x7f05001b;
        public static final int driver=0x7f050018;
        public static final int driver_label=0x7f050017;
        public static final int end=0x7f05001d;
        public static final int failure=0x7f050011;
        public static final int female=0x7f05000f;
        public static final int hello_world=0x7f050001;
        public static final int input_text=0x7f050009;
        public static final int lat_data=0x7f050020;
        public static final int lat_label=0x7f05001f;
        public static final int lng_data=0x7f050022;
        public static final int lng_label=0x7f050021;
        public static final int login=0x7f050003;
        public static final int logout=0x7f050004;
        public static final int male=0x7f05000e;
        public static final int message1=0x7f050012;
        public static final int mode1=0x7f050025;
        public static final int mode2=0x7f050026;
        public static final int operation_failure=0x7f050016;
        public static final int passward=0x7f05000b;
        public static final int presents=0x7f050008;
        public static final int regist=0x7f050006;
        public static final int regist_fin=0x7f050015;
        public static final int request_label=0x7f050019;
        public static final int request_label2=0x7f05001a;
        public static final int sex=0x7f05000d;
        public static final int share_message=0x7f050024;
        public static final int share_mode_label=0x7f050023;
        public static final int signup=0x7f050005;
        public static final int start=0x7f05001c;
        public static final int success=0x7f050010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}

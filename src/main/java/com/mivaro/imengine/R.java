package com.mivaro.imengine;

public final class R {
    /**
     * Generated resource id. Refer to it by name, not by its number.
     */
    public static final class drawable {
        public static final int ic_launcher = 0x7f020134;
    }

    /**
     * Fields declared without a value are blank finals. Each must be assigned exactly once in the
     * static block below; a missing or duplicate assignment fails compilation. Because they are not
     * compile-time constants, other classes read them at run time. The fields with initializers are
     * constants and get inlined into callers, so changing those requires recompiling the callers.
     */
    public static final class string {
        public static final int account_forbidden_error = 0x7f06001f;
        public static final int account_server_error_code_10000;
        public static final int account_server_error_code_10001 = 0x7f060016;
        public static final int account_server_error_code_10002;
        public static final int account_server_error_code_10003;
        public static final int account_server_error_code_10004;
        public static final int account_server_error_code_10005;
        public static final int account_server_error_code_10006;
        public static final int account_server_error_code_10007;
        public static final int account_server_error_code_10008;
        public static final int account_server_error_code_10009;
        public static final int account_server_error_code_2000;
        public static final int account_server_error_code_2001;
        public static final int account_server_error_code_2002 = 0x7f060008;
        public static final int account_server_error_code_2010;
        public static final int account_server_error_code_2020;
        public static final int account_server_error_code_2030;
        public static final int account_server_error_code_2031;
        public static final int account_server_error_code_2110;
        public static final int account_server_error_code_2111;
        public static final int account_server_error_code_2300;
        public static final int account_server_error_code_5350;
        public static final int account_server_error_code_7001;
        public static final int account_server_error_code_9000;
        public static final int account_server_http_error;
        public static final int account_server_protocol_error;
        public static final int account_server_response_error;
        public static final int account_server_unreachable;
        public static final int app_name = 0x7f060000;
        public static final int error_login_forbidden;
        public static final int internal_server_error;
        public static final int login_server_client_version_too_low;
        public static final int my_friend;
        public static final int offline_file_mail_ng;
        public static final int offline_file_mail_ok;
        public static final int word_show_not_show_one;
        public static final int word_show_not_show_three;
        public static final int word_show_not_show_two;

        static {
            // Assigns each blank final declared above exactly once. Keep these names in step with the
            // declarations.
            account_server_error_code_10000 = 0x7f060015;
            account_server_error_code_10002 = 0x7f060017;
            account_server_error_code_10003 = 0x7f060018;
            account_server_error_code_10004 = 0x7f060019;
            account_server_error_code_10005 = 0x7f06001a;
            account_server_error_code_10006 = 0x7f06001b;
            account_server_error_code_10007 = 0x7f06001c;
            account_server_error_code_10008 = 0x7f06001d;
            account_server_error_code_10009 = 0x7f06001e;
            account_server_error_code_2000 = 0x7f060009;
            account_server_error_code_2001 = 0x7f060007;
            account_server_error_code_2010 = 0x7f06000a;
            account_server_error_code_2020 = 0x7f06000b;
            account_server_error_code_2030 = 0x7f06000c;
            account_server_error_code_2031 = 0x7f060013;
            account_server_error_code_2110 = 0x7f06000e;
            account_server_error_code_2111 = 0x7f06000f;
            account_server_error_code_2300 = 0x7f060012;
            account_server_error_code_5350 = 0x7f06000d;
            account_server_error_code_7001 = 0x7f060011;
            account_server_error_code_9000 = 0x7f060010;
            account_server_http_error = 0x7f060005;
            account_server_protocol_error = 0x7f060004;
            account_server_response_error = 0x7f060006;
            account_server_unreachable = 0x7f060003;
            error_login_forbidden = 0x7f060002;
            internal_server_error = 0x7f060001;
            login_server_client_version_too_low = 0x7f060014;
            my_friend = 0x7f060023;
            offline_file_mail_ng = 0x7f060025;
            offline_file_mail_ok = 0x7f060024;
            word_show_not_show_one = 0x7f060020;
            word_show_not_show_three = 0x7f060022;
            word_show_not_show_two = 0x7f060021;
        }
    }

    public static final class style {
        /**
         * Generated theme ids. Refer to them by name.
         */
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}

package com.privotix.caronte;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02000b;
    }
    public static final class raw {
        public static final int db=0x7f050000;
        public static final int urls=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int authority=0x7f070009;
        public static final int server_url=0x7f070008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080008;
        public static final int AppTheme=0x7f080009;
    }
}

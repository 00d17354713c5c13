package com.galdezo.bt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int tween=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int layout_main=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int ad_server_url=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int hello=0x7f050001;
    }
}

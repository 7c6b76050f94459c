package com.sonyericsson.extras.liveware.aef;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class layout{
        public static final int main=0x7f030013;
    }
    public static final class string{
		public static final int hello=0x7f060000;
        public static final int app_name=0x7f060001;
    }

}

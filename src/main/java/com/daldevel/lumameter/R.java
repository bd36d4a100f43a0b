package com.daldevel.lumameter;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_luma = 0x7f010000;
        public static int ic_luma_background = 0x7f010001;
        public static int ic_luma_foreground = 0x7f010002;
        public static int ic_luma_monochrome = 0x7f010003;

        private drawable() {
        }
    }

    public static final class font {
        public static int pretendard_bold = 0x7f020000;
        public static int pretendard_regular = 0x7f020001;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;

        private mipmap() {
        }
    }

    public static final class style {
        public static int LumaTheme = 0x7f040000;

        private style() {
        }
    }
}

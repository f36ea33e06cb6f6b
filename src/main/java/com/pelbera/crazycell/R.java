package com.pelbera.crazycell;

public final class R {

    private R() {
    }

    public static final class mipmap {

        public static final int app_icon = 0x7f0d0000;
        public static final int app_icon_round = 0x7f0d0001;
        public static final int ic_launcher_foreground = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class string {

        public static final int app_name = 0x7f0f0020;

        private string() {
        }
    }


    public static final class style {

        public static final int UnityThemeSelector = 0x7f10013a;
        public static final int UnityThemeSelector_Translucent = 0x7f10013b;
        public static final int BaseUnityTheme = 0x7f1000a5;

        private style() {
        }
    }
}

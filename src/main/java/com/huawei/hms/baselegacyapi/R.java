package com.huawei.hms.baselegacyapi;

public final class R {
    private R() {
    }

    public static final class string {
        public static int hms_apk_not_installed_hints = 2131820670;
        public static int hms_bindfaildlg_message = 2131820671;
        public static int hms_bindfaildlg_title = 2131820672;
        public static int hms_confirm = 2131820673;
        public static int hms_is_spoof = 2131820674;
        public static int hms_spoof_hints = 2131820676;

        private string() {
        }
    }

    public static final class layout {
        public static int activity_endisable_service = 2131492892;

        private layout() {
        }
    }

    public static final class id {
        public static int enable_service_text = 2131296470;

        private id() {
        }
    }

    public static final class color {
        public static int emui_color_gray_1 = 2131099798;
        public static int emui_color_gray_10 = 2131099799;
        public static int emui_color_gray_7 = 2131099800;

        private color() {
        }
    }

    public static final class style {
        public static int Base_Translucent = 2131886376;

        private style() {
        }
    }
}

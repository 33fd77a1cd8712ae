package com.wh.chvoxlib;

public final class R {
    private R() {
    }

    public final static class color {
        public static final int colorAccent = 0x7f060058;
        public static final int colorPrimary = 0x7f06005b;
        public static final int colorPrimaryDark = 0x7f06005c;

        private color() {
        }
    }

    public final static class drawable {
        public static final int ic_launcher_background = 0x7f0800d7;
        public static final int ic_launcher_foreground = 0x7f0800d8;

        private drawable() {
        }
    }

    public final static class id {
        public static final int btnAudio = 0x7f090072;

        private id() {
        }
    }

    public final static class layout {
        public static final int activity_main = 0x7f0c0041;

        private layout() {
        }
    }

    public final static class mipmap {
        public static final int ic_launcher = 0x7f0d0085;
        public static final int ic_launcher_round = 0x7f0d0086;

        private mipmap() {
        }
    }

    public final static class string {
        public static final int app_name = 0x7f10002a;

        private string() {
        }
    }

    public final static class style {
        public static final int AppTheme = 0x7f11000b;

        private style() {
        }
    }

}

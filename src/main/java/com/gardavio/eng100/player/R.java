package com.gardavio.eng100.player;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099736;
        public static final int colorPrimary = 2131099739;
        public static final int colorPrimaryDark = 2131099740;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230935;
        public static final int ic_launcher_foreground = 2131230936;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558533;
        public static final int ic_launcher_round = 2131558534;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755050;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820555;

        private style() {
        }
    }
}

package androidx.browser;

public final class R {

    public static final class attr {
        private attr() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        public static final int a = 2131099731;
        public static final int b = 2131099732;

        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class layout {
        public static final int a = 2131427365;

        private layout() {
        }
    }

    private R() {
    }

    public static final class string {
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        private styleable() {
        }
    }

    public static final class id {
        public static final int a = 2131230811;
        public static final int b = 2131230812;

        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }
}

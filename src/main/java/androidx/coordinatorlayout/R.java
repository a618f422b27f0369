package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static final int a = 2130903207;

        private attr() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class id {
        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class layout {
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
        public static final int a = 2131624441;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] a = {2130903331, 2130903473};
        public static final int b = 0;
        public static final int c = 1;
        public static final int[] d = {16842931, 2130903336, 2130903337, 2130903338, 2130903341, 2130903342, 2130903343};
        public static final int e = 0;
        public static final int f = 1;
        public static final int g = 2;
        public static final int h = 3;
        public static final int i = 4;
        public static final int j = 5;
        public static final int k = 6;

        private styleable() {
        }
    }
}

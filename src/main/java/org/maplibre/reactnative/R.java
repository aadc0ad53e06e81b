package org.maplibre.reactnative;

public final class R {
    private R() {
    }

    public static final class  drawable {
        public static int default_marker = 2131231120;
        public static int empty = 2131231130;
        public static int empty_drawable = 2131231131;

        private drawable() {
        }
    }
}

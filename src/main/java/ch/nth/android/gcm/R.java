package ch.nth.android.gcm;

/**
 * Keeps references of google play services
 *
 */
public final class R {
    private R() { /* empty */ }

    public static final class attr {
        private attr() { /* empty */ }

        public static final int circleCrop = 2130968696;
        public static final int imageAspectRatio = 2130968837;
        public static final int imageAspectRatioAdjust = 2130968838;
    }

    public static final class id {
        private id() { /* empty */ }

        public static final int adjust_height = 2131296285;
        public static final int adjust_width = 2131296286;
        public static final int none = 2131296428;
    }

    public static final class integer {
        private integer() { /* empty */ }

        public static final int google_play_services_version = 2131361800;
    }

    public static final class string {
        private string() { /* empty */ }

        public static final int common_google_play_services_unknown_issue = 2131558476;

    }

    public static final class styleable {
        private styleable() { /* empty */ }

        public static final int[] LoadingImageView = {
                R.attr.circleCrop,
                R.attr.imageAspectRatio,
                R.attr.imageAspectRatioAdjust
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
}

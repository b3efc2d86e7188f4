package it.gcacace.android.socialbuttons;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int fbannotation = 0x7f030137;
        public static final int fbhideIfZero = 0x7f030138;
        public static final int fbsharesUrl = 0x7f030139;
        public static final int fbtype = 0x7f03013a;
        public static final int twannotation = 0x7f0302af;
        public static final int twhideIfZero = 0x7f0302b0;
        public static final int twsharesPrefix = 0x7f0302b1;
        public static final int twsharesSuffix = 0x7f0302b2;
        public static final int twsharesUrl = 0x7f0302b3;
        public static final int twtype = 0x7f0302b4;
    }

    public static final class color {
        private color() {
        }

        public static final int fb_like_cloud_text = 0x7f050086;
        public static final int fb_like_text = 0x7f050087;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_baloon_normal = 0x7f07008e;
        public static final int bg_button_facebook_medium = 0x7f07008f;
        public static final int bg_button_facebook_medium_n = 0x7f070090;
        public static final int bg_button_facebook_medium_p = 0x7f070091;
        public static final int bg_button_facebook_n = 0x7f070092;
        public static final int bg_button_facebook_normal = 0x7f070093;
        public static final int bg_button_facebook_normal_n = 0x7f070094;
        public static final int bg_button_facebook_normal_p = 0x7f070095;
        public static final int bg_button_facebook_p = 0x7f070096;
        public static final int bg_button_twitter_n = 0x7f070097;
        public static final int bg_button_twitter_normal = 0x7f070098;
        public static final int bg_button_twitter_normal_n = 0x7f070099;
        public static final int bg_button_twitter_normal_p = 0x7f07009a;
        public static final int bg_button_twitter_p = 0x7f07009b;
        public static final int bg_cloud_facebook_medium = 0x7f07009c;
        public static final int facebook = 0x7f07015c;
        public static final int icon_fb = 0x7f07022c;
        public static final int icon_like_normal = 0x7f07022e;
        public static final int icon_twitter_normal = 0x7f070231;
        public static final int twitter = 0x7f0702e2;
    }

    public static final class id {
        private id() {
        }

        public static final int bubble = 0x7f08007f;
        public static final int bubble_onload = 0x7f080080;
        public static final int divider = 0x7f080102;
        public static final int fb_like = 0x7f08011a;
        public static final int fb_like_cloud = 0x7f08011b;
        public static final int fb_like_cloud_progress = 0x7f08011d;
        public static final int fb_like_cloud_text = 0x7f08011e;
        public static final int medium = 0x7f08017b;
        public static final int none = 0x7f0801c9;
        public static final int normal = 0x7f0801ca;
    }

    public static final class layout {
        private layout() {
        }

        public static final int button_facebook_medium = 0x7f0b0026;
        public static final int button_facebook_normal = 0x7f0b0027;
        public static final int button_twitter_normal = 0x7f0b002a;
    }

    public static final class string {
        private string() {
        }

        public static final int fb_like = 0x7f0e00a8;
        public static final int fb_like_failed = 0x7f0e00a9;
        public static final int fb_like_thousands = 0x7f0e00aa;
    }

    public static final class style {
        private style() {
        }

        public static final int FbLikeButtonCloudTextMedium = 0x7f0f00d7;
        public static final int FbLikeButtonCloudTextNormal = 0x7f0f00d8;
        public static final int FbLikeButtonTextMedium = 0x7f0f00d9;
        public static final int FbLikeButtonTextNormal = 0x7f0f00da;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FacebookSharesButton = {
                0x7f030137, 0x7f030138, 0x7f030139, 0x7f03013a
        };
        public static final int FacebookSharesButton_fbannotation = 0;
        public static final int FacebookSharesButton_fbhideIfZero = 1;
        public static final int FacebookSharesButton_fbsharesUrl = 2;
        public static final int FacebookSharesButton_fbtype = 3;
        public static final int[] TwitterSharesButton = {
                0x7f0302af, 0x7f0302b0, 0x7f0302b1, 0x7f0302b2, 0x7f0302b3, 0x7f0302b4
        };
        public static final int TwitterSharesButton_twannotation = 0;
        public static final int TwitterSharesButton_twhideIfZero = 1;
        public static final int TwitterSharesButton_twsharesPrefix = 2;
        public static final int TwitterSharesButton_twsharesSuffix = 3;
        public static final int TwitterSharesButton_twsharesUrl = 4;
        public static final int TwitterSharesButton_twtype = 5;
    }
}

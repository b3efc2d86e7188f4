package im.ene.toro.exoplayer2;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int fastforward_increment = 0x7f030136;
        public static final int layoutManager = 0x7f030181;
        public static final int resize_mode = 0x7f0301f7;
        public static final int reverseLayout = 0x7f0301f8;
        public static final int rewind_increment = 0x7f0301f9;
        public static final int show_timeout = 0x7f030217;
        public static final int spanCount = 0x7f03021e;
        public static final int stackFromEnd = 0x7f030224;
        public static final int tx2_resizeMode = 0x7f0302b5;
        public static final int tx2_surfaceType = 0x7f0302b6;
        public static final int use_controller = 0x7f0302b9;
        public static final int use_texture_view = 0x7f0302ba;
    }

    public static final class bool {
        private bool() {
        }

        public static final int use_texture_view = 0x7f040005;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600e6;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0600e7;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600e8;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int exo_controls_fastforward = 0x7f070154;
        public static final int exo_controls_next = 0x7f070155;
        public static final int exo_controls_pause = 0x7f070156;
        public static final int exo_controls_play = 0x7f070157;
        public static final int exo_controls_previous = 0x7f070158;
        public static final int exo_controls_rewind = 0x7f070159;
    }

    public static final class id {
        private id() {
        }

        public static final int Default = 0x7f080002;
        public static final int SurfaceView = 0x7f08000c;
        public static final int TextureView = 0x7f08000d;
        public static final int auto = 0x7f08006b;
        public static final int control = 0x7f0800de;
        public static final int ffwd = 0x7f080122;
        public static final int fit = 0x7f080128;
        public static final int fixedHeight = 0x7f08012a;
        public static final int fixedWidth = 0x7f08012b;
        public static final int fixed_height = 0x7f08012c;
        public static final int fixed_width = 0x7f08012d;
        public static final int item_touch_helper_previous_elevation = 0x7f08015a;
        public static final int mediacontroller_progress = 0x7f08017a;
        public static final int next = 0x7f0801c4;
        public static final int play = 0x7f0801e1;
        public static final int prev = 0x7f0801e7;
        public static final int rew = 0x7f0801fb;
        public static final int shutter = 0x7f080223;
        public static final int subtitles = 0x7f080244;
        public static final int time = 0x7f080274;
        public static final int time_current = 0x7f080276;
        public static final int video_frame = 0x7f0802b1;
    }

    public static final class layout {
        private layout() {
        }

        public static final int exo_playback_control_view = 0x7f0b0046;
        public static final int exo_simple_player_view = 0x7f0b0047;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0e0021;
        public static final int error_drm_not_supported = 0x7f0e0097;
        public static final int error_drm_unknown = 0x7f0e0098;
        public static final int error_drm_unsupported_scheme = 0x7f0e0099;
        public static final int exo_controls_fastforward_description = 0x7f0e009b;
        public static final int exo_controls_next_description = 0x7f0e009c;
        public static final int exo_controls_pause_description = 0x7f0e009d;
        public static final int exo_controls_play_description = 0x7f0e009e;
        public static final int exo_controls_previous_description = 0x7f0e009f;
        public static final int exo_controls_rewind_description = 0x7f0e00a0;
        public static final int exo_controls_stop_description = 0x7f0e00a1;
    }

    public static final class style {
        private style() {
        }

        public static final int ExoMediaButton = 0x7f0f00d2;
        public static final int ExoMediaButton_FastForward = 0x7f0f00d3;
        public static final int ExoMediaButton_Next = 0x7f0f00d4;
        public static final int ExoMediaButton_Previous = 0x7f0f00d5;
        public static final int ExoMediaButton_Rewind = 0x7f0f00d6;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AspectRatioFrameLayout = {
                0x7f0301f7
        };
        public static final int AspectRatioFrameLayout_resize_mode = 0;
        public static final int[] ExoVideoView = {
                0x7f0302b5, 0x7f0302b6
        };
        public static final int ExoVideoView_tx2_resizeMode = 0;
        public static final int ExoVideoView_tx2_surfaceType = 1;
        public static final int[] PlaybackControlView = {
                0x7f030136, 0x7f0301f9, 0x7f030217
        };
        public static final int PlaybackControlView_fastforward_increment = 0;
        public static final int PlaybackControlView_rewind_increment = 1;
        public static final int PlaybackControlView_show_timeout = 2;
        public static final int[] RecyclerView = {
                android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, 0x7f030131, 0x7f030132,
                0x7f030133, 0x7f030134, 0x7f030135, 0x7f030181, 0x7f0301f8, 0x7f03021e, 0x7f030224
        };
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] SimpleExoPlayerView = {
                0x7f030136, 0x7f0301f7, 0x7f0301f9, 0x7f030217, 0x7f0302b9, 0x7f0302ba
        };
        public static final int SimpleExoPlayerView_fastforward_increment = 0;
        public static final int SimpleExoPlayerView_resize_mode = 1;
        public static final int SimpleExoPlayerView_rewind_increment = 2;
        public static final int SimpleExoPlayerView_show_timeout = 3;
        public static final int SimpleExoPlayerView_use_controller = 4;
        public static final int SimpleExoPlayerView_use_texture_view = 5;
    }
}

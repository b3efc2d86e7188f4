package im.ene.toro.exoplayer2;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Stand-in for Toro's ExoVideoView: a FrameLayout with a TextureView that an ExoPlayer 2 plays the
 * media into. The view takes the video's aspect ratio by the resize mode (layout attribute
 * tx2_resizeMode): 0 fits inside the given size, 1 keeps the width, 2 keeps the height. The player is
 * created when the media is first prepared or started; its states and errors go to the callback.
 */
public class ExoVideoView extends FrameLayout {

    private final TextureView surface;
    private ExoPlayer player;
    private Uri media;
    private long startPosition;
    private float volume = 1f;
    private int resizeMode;
    private float aspectRatio;
    private PlayerCallback callback;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (callback != null) callback.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (callback != null) callback.onPlayerError(error);
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            aspectRatio = size.height == 0 ? 0 : size.width * size.pixelWidthHeightRatio / size.height;
            requestLayout();
        }
    };

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExoVideoView);
        resizeMode = a.getInt(R.styleable.ExoVideoView_tx2_resizeMode, 0);
        a.recycle();
        surface = new TextureView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode == 1 || (resizeMode == 0 && (height == 0 || width < height * aspectRatio))) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Another media releases the player and starts from the beginning. */
    public void setMedia(Uri uri) {
        if (!uri.equals(media)) {
            releasePlayer();
            media = uri;
            startPosition = 0;
        }
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public void preparePlayer(boolean playWhenReady) {
        if (media == null) return;
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(surface);
            player.addListener(listener);
            player.setVolume(volume);
            player.setMediaItem(MediaItem.fromUri(media), startPosition);
        }
        player.setPlayWhenReady(playWhenReady);
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
    }

    /** Frees the player; preparing again resumes where it was. */
    public void releasePlayer() {
        if (player != null) {
            startPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    public void start() {
        preparePlayer(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    /** Stops loading and goes back to the beginning; starting again prepares the media anew. */
    public void stop() {
        if (player != null) {
            player.stop();
            player.seekTo(0);
        }
    }

    public void seekTo(long position) {
        if (player != null) player.seekTo(position);
        else startPosition = position;
    }

    public long getCurrentPosition() {
        return player == null ? startPosition : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    public int getBufferPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume);
    }
}

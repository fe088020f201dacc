/*
 * Stand-in for ExoPlayer (not served here at the version the service calls): the player.
 * It hands the playing on to android.media.MediaPlayer: prepare opens the source (an asset:/// Uri
 * is read from the app's assets), and listeners get onTimelineChanged and STATE_BUFFERING, then
 * STATE_READY when prepared, STATE_ENDED at completion, and onPlayerError when it fails.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer(Context context)
    {
        this.context = context;
    }

    @Override
    public void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource)
    {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                onReady();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                // A seek from the end buffers again, and is ready once it is done.
                if (playbackState == STATE_BUFFERING)
                    onReady();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });

        for (EventListener listener : listeners)
            listener.onTimelineChanged(null, null, 0);
        setState(STATE_BUFFERING);

        // Only an ExtractorMediaSource works here, and any other MediaSource fails the cast with a
        // ClassCastException, unlike ExoPlayer, which prepares any MediaSource.
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        try
        {
            if ("asset".equals(uri.getScheme()))
            {
                AssetFileDescriptor fd = context.getAssets().openFd(uri.getPath().substring(1));
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            else
                mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            // As ExoPlayer does, errors reach the listeners later, on the main looper.
            final Exception cause = e;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    fail(cause);
                }
            });
        }
    }

    private void onReady()
    {
        if (playWhenReady)
            mediaPlayer.start();
        setState(STATE_READY);
    }

    private void setState(int state)
    {
        playbackState = state;
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void fail(Exception cause)
    {
        playbackState = STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener listener : listeners)
            listener.onPlayerError(error);
    }

    private boolean isPrepared()
    {
        return mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady)
    {
        // Listeners hear nothing of this change in this stub, unlike ExoPlayer, which reports it
        // through onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && playbackState == STATE_READY)
        {
            if (playWhenReady)
                mediaPlayer.start();
            else if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
    }

    @Override
    public boolean getPlayWhenReady()
    {
        return playWhenReady;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs)
    {
        // A seek before preparation is dropped in this stub, unlike ExoPlayer, which keeps it and
        // starts from that position once prepared.
        if (!isPrepared())
            return;
        if (playbackState == STATE_ENDED)
            setState(STATE_BUFFERING);
        mediaPlayer.seekTo((int) positionMs);
    }

    @Override
    public int getCurrentWindowIndex()
    {
        return 0;
    }

    @Override
    public long getDuration()
    {
        // An unknown duration gives 0 in this stub, unlike ExoPlayer, which gives C.TIME_UNSET.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition()
    {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void stop()
    {
        if (isPrepared())
            mediaPlayer.stop();
        // Listeners are not told of the move to idle here, unlike ExoPlayer, which reports
        // STATE_IDLE through onPlayerStateChanged.
        playbackState = STATE_IDLE;
    }

    @Override
    public void release()
    {
        releaseMediaPlayer();
        listeners.clear();
    }

    private void releaseMediaPlayer()
    {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        playbackState = STATE_IDLE;
    }
}

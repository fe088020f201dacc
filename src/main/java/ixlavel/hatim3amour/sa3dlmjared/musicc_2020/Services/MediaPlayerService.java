/*
 * Plays one audio source at a time with ExoPlayer inside a started Android service, driven by
 * intents from startAction that carry an action plus a stream name and URL. onStartCommand copies
 * the name and URL into static fields. PLAY then requests audio focus, takes a Wi-Fi lock, builds
 * the player and its listener on first use, and prepares a new source only when the URL changed or
 * no player existed. Player events, errors and a 500 ms position loop reach the app as local
 * broadcasts, and an incoming seek broadcast moves the player. The public static flags are shared
 * state that commands and the listener update; on Android O and later a media session turns
 * transport controls into the same broadcasts.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

/**
 * Audio focus changes come back through onAudioFocusChange, which sends this service PAUSE or PLAY
 * commands rather than touching the player directly.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private final String MY_TAG = "mytag";
    /**
     * Extra keys written by startAction and read back in onStartCommand.
     */
    private static final String STREAM_NAME_PARAMETER = "parameter_stream_name";
    private static final String STREAM_URL_PARAMETER = "parameter_stream_url";
    /**
     * Command actions handled in onStartCommand; PLAY, PAUSE, STOP, PREVIOUS and NEXT are also
     * used as local broadcast actions to tell the app about events.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String FROM_RECORDING_PLAYER = "from_recording_player";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_STOP = "action_stop";
    /**
     * Only received as a local broadcast by seekbarBroadcastReceiver, never as a service command;
     * its payload is a position in whole seconds.
     */
    public static final String ACION_SEEK_TO = "action_seek_to";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_NOTIF_STOP = "notif_action_stop";

    public static final String ACTION_BUFFERING_TIME = "action_buffering_time";
    /**
     * Event broadcasts: LOADED on STATE_READY, BUFFERING on STATE_BUFFERING, ERROR when preparing
     * or playback fails.
     */
    public static final String ACTION_LOADED = "action_loaded";
    public static final String ACTION_BUFFERING = "action_buffering";
    public static final String ACTION_ERROR = "action_error";

    /**
     * Extra key for the string payload: seconds for seek and position broadcasts, null for plain
     * event broadcasts.
     */
    public static final String ACION_PAYLOAD = "action_payload";



    private static final int NOTIFICATION_TAG = 2;
    /**
     * Action of the periodic position broadcast, whose "total" and payload extras are both whole
     * seconds as strings.
     */
    public static final String ACTION_CURRENT_POS = "action_current_pos";
    /**
     * Last name and URL seen in any command; kept static so they survive between commands and are
     * reused when the service sends itself PAUSE, PLAY or STOP.
     */
    public static String streamName = "";
    public static String streamURL = "";

    /**
     * isPlaying turns true on STATE_READY and false on end, buffering, timeline change, error and
     * STOP, and it keeps the position loop alive; isPaused is set by PAUSE and STOP and cleared by
     * PLAY, and it stops STATE_READY from restarting playback.
     */
    public static boolean isPlaying = false;
    public static boolean isPaused = false;
    /**
     * Set on STATE_READY: playingRecording is true when the URL starts with "file:" or equals
     * FROM_RECORDING_PLAYER; for any other URL the recording index is reset to -1.
     */
    public static boolean playingRecording = false;
    public static int currentPlayinRecording = -1;

    public static int currentSurahIndex = 1;
    private ExoPlayer exoPlayer;
    private MediaController mController;
    /**
     * Recorded on focus loss as whether the player was set to play, so a later focus gain resumes
     * only what was actually playing.
     */
    private boolean shouldResumeAfterInterruption;
    private AudioManager mAudioManager;
    private WifiManager.WifiLock wifiLock;
    private MediaSession mSession;
    boolean playerStoped;
    Handler handlerPlayerPosition;
    /**
     * isRepeatOn is read at STATE_ENDED to loop the current item instead of asking for the next
     * one.
     */
    public static boolean isShuffleOn,isRepeatOn;

    public static String totalVersus="0";
    public static List<String> surahList;

    public MediaPlayerService() {
    }

    /**
     * Binding is not offered; returning null means clients can only drive the service through
     * startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null name or URL is put as a null extra, which onStartCommand reads as null and then keeps
     * the stored static value.
     */
    public static void startAction(Context context, String action, String name, String url) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra(STREAM_NAME_PARAMETER, name);
        intent.putExtra(STREAM_URL_PARAMETER, url);
        context.startService(intent);
    }

    /**
     * Sends the action in-process through LocalBroadcastManager; the payload may be null.
     */
    private void broadcastAction(String action, String payload) {
        Intent i = new Intent(action);
        i.putExtra(ACION_PAYLOAD, payload);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    LocalBroadcastManager broadcastManager;
    /**
     * The payload is seconds and is multiplied by 1000: "42" seeks to 42000 ms in the current
     * window. An empty payload is ignored, while a null or non-numeric payload throws inside the
     * outer try and the seek is skipped.
     */
    BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            Log.d(MY_TAG, "Seekbar progress received");
            try {
                if (!i.getStringExtra(ACION_PAYLOAD).equals("")) {
                    if (exoPlayer != null) {
                        long position = Long.parseLong(i.getStringExtra(ACION_PAYLOAD));
                        try {
                            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), position * 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        boolean streamChanged = false;
        // The media session is built once, and only on O and later, before any command is handled,
        // because the transport-control block at the end of this method calls mController.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mSession == null) {
                initMediaSessions();
            }
        }
        // The seek receiver is registered each time a command arrives, and onDestroy unregisters
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACION_SEEK_TO);
        broadcastManager.registerReceiver(seekbarBroadcastReceiver, intentFilter);
        Log.d(MY_TAG, "ACION_SEEK_TO is registered");

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            // With no player yet, a source must be prepared even when the URL matches the stored
            // one.
            streamChanged = exoPlayer == null;

            String newStreamName = intent.getStringExtra(STREAM_NAME_PARAMETER);
            if (newStreamName != null) streamName = newStreamName;

            String playURL = intent.getStringExtra(STREAM_URL_PARAMETER);
            // Example: stored URL "a.mp3" and intent URL "b.mp3" set streamChanged and a new
            // source is prepared; the same URL with an existing player only resumes.
            if (playURL != null) {
                if (!streamURL.equals(playURL)) streamChanged = true;
                streamURL = playURL;
            }


            if (intent.getAction().equals(ACTION_PLAY)) {
                Log.d("log", "---SERVICE RECEIVED PLAY COMMAND");
                isPaused = false;

                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Focus is requested on every PLAY; if it is not granted the whole branch is
                // skipped, so no Wi-Fi lock is taken and playback does not start.
                int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // A new lock is created and acquired on each granted PLAY, after the one before
                    // it is released; STOP and onDestroy release it if it is held.
                    releaseWifiLock();
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
                    wifiLock.acquire();

                    if (exoPlayer == null) {


                        // The player is built once with adaptive track selection and the default
                        // load control; the listener attached below handles its events until the
                        // player is released.
                        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

                        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                        LoadControl loadControl = new DefaultLoadControl();

                        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
                        exoPlayer.addListener(new ExoPlayer.EventListener() {
                            @Override
                            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                                isPlaying = false;
                                Log.d(MY_TAG, "onTimelineChanged()");
                                broadcastAction(ACTION_STOP, null);
                            }

                            @Override
                            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                            }

                            @Override
                            public void onLoadingChanged(boolean isLoading) {

                            }

                            @Override
                            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                            }

                            @Override
                            public void onRepeatModeChanged(int repeatMode) {

                            }

                            @Override
                            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                            }

                            @Override
                            public void onPlayerError(ExoPlaybackException error) {
                                Log.e(MY_TAG, "-- Playback error " + error.getMessage());
                                error.printStackTrace();
                                broadcastAction(ACTION_ERROR, null);
                                // The player is released and dropped before stopping, so a
                                // later PLAY builds a new instance and prepares again.
                                exoPlayer.release();
                                exoPlayer = null;
                                isPlaying = false;
                                playerStoped = true;
                                stopSelf();
                            }

                            @Override
                            public void onPositionDiscontinuity(int reason) {

                            }

                            @Override
                            public void onSeekProcessed() {

                            }


                            @Override
                            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                // At the end with repeat on, the player seeks to 0 in the current
                                // window; otherwise NEXT is broadcast so the app chooses the next
                                // item, as this service does not change the source by itself.
                                if (playbackState == ExoPlayer.STATE_ENDED) {
                                    isPlaying = false;
                                    Log.d(MY_TAG, "ExoPlayer.STATE_ENDED");
                                    if (isRepeatOn){
                                        exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), 0);
                                    }else {
                                        broadcastAction(ACTION_NEXT, null);
                                    }
                                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                    // Buffering clears isPlaying, which ends the position loop at
                                    // its next tick.
                                    isPlaying = false;
                                    Log.d(MY_TAG, "ExoPlayer.STATE_BUFFERING");
                                    broadcastAction(ACTION_BUFFERING, null);
                                } else if (playbackState == ExoPlayer.STATE_READY) {
                                    try {
                                        if (!isPaused) {
                                            startPlaying();
                                        }
                                        if (streamURL.startsWith("file:") || streamURL.equals(FROM_RECORDING_PLAYER)) {
                                            Log.d(MY_TAG, "Playing Recorded File");
                                            isPlaying = true;
                                            playingRecording = true;
                                        } else {
                                            Log.d(MY_TAG, "Streaming URL: " + streamURL);
                                            isPlaying = true;
                                            playingRecording = false;
                                            currentPlayinRecording = -1;
                                        }

                                        // Every READY state starts another loop and replaces the
                                        // stored handler with a new one.
                                        startGettingPlayerPosition();

                                    } catch (Exception e) {
                                        Log.e(MY_TAG, "ExoPlayer.STATE_BUFFERING :: File Exception - " + e.toString());
                                        e.printStackTrace();
                                    }
                                    broadcastAction(ACTION_LOADED, null);
                                    Log.d(MY_TAG, "ExoPlayer.STATE_READY");
                                }
                            }
                        });

                    }

                    // Errors will be handled in onPlayerError()
                    if (streamChanged) {
                        try {
                            // Bandwidth meter and data source factory are built for each prepare,
                            // so a new URL gets a fresh source chain.
                            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "GeekBoyApp"), bandwidthMeter);
                            ExtractorsFactory extractor = new DefaultExtractorsFactory();

                            // Create a Media source using exo player
                            MediaSource mediaSource = new ExtractorMediaSource(Uri.parse("asset:///" + streamURL), dataSourceFactory, extractor, null, null);
                            exoPlayer.prepare(mediaSource);
                            // playWhenReady is set so playback starts as soon as the player
                            // reaches STATE_READY.
                            exoPlayer.setPlayWhenReady(true);
                        } catch (Exception e) {
                            // A failure while building or preparing the source is handled like a
                            // playback error: ERROR is broadcast, the player is released and
                            // dropped, and the service stops.
                            e.printStackTrace();
                            Log.d("log", "--STATION LOADING FAILED " + e);
                            broadcastAction(ACTION_ERROR, null);
                            exoPlayer.release();
                            exoPlayer = null;
                            stopSelf();
                        }
                    } else {
                        // Same URL with an existing player: resume without preparing again; for
                        // recordings, position updates are started again here.
                        exoPlayer.setPlayWhenReady(true);
                        if (playingRecording) {
                            startGettingPlayerPosition();
                        }
                    }


                }
            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                Log.d("log", "---SERVICE RECEIVED PAUSE COMMAND");
                // PAUSE keeps the player and its source, so the position is held and a later PLAY
                // with the same URL resumes in place; isPaused also stops STATE_READY from
                // resuming on its own.
                if (exoPlayer != null) {
                    isPaused = true;
                    exoPlayer.setPlayWhenReady(false);
                }

            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                Log.d("log", "---SERVICE RECEIVED STOP COMMAND");
                if (exoPlayer != null) {
                    // Listeners get STOP so the UI can reset; the Wi-Fi lock is released and the
                    // service stops whether or not a player existed.
                    exoPlayer.stop();
                    isPlaying = false;
                    isPaused = true;
                    exoPlayer.release();
                    playerStoped = true;
                    playingRecording = false;
                    broadcastAction(ACTION_STOP, null);
                }
                releaseWifiLock();
                stopSelf();
            } else if (action.equalsIgnoreCase(ACTION_NOTIF_STOP)) {
                // The notification stop action sends this service a STOP command with the current
                // name and URL, so the stop work runs in the STOP branch on the next
                // onStartCommand.
                startAction(this, ACTION_STOP, streamName, streamURL);
            }


            // On O and later, PLAY, PAUSE, PREVIOUS and NEXT are also passed to the session's
            // transport controls, whose callbacks in initMediaSessions send the same action as a
            // local broadcast; PREVIOUS and NEXT get no other handling here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (action.equalsIgnoreCase(ACTION_PLAY)) {
                    mController.getTransportControls().play();
                } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                    mController.getTransportControls().pause();
                } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                    // stop is fully handled above
                } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                    mController.getTransportControls().skipToPrevious();
                } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                    mController.getTransportControls().skipToNext();
                }
            }


        }
        // Returns the Service default, which sets how the system restarts the service after it is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Position updates run on a Handler tied to the calling thread's looper, polling every 500 ms
     * instead of using player callbacks.
     */
    private void startGettingPlayerPosition() {

        // One intent is reused for every tick, and each broadcast overwrites its "total" and
        // payload extras.
        final Intent intent = new Intent(MediaPlayerService.ACTION_CURRENT_POS);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        handlerPlayerPosition = null;
        handlerPlayerPosition = new Handler();
        try {
            handlerPlayerPosition.postDelayed(new Runnable() {
                public void run() {
                    // Duration and position are sent in whole seconds, by integer division: 125400
                    // ms is sent as "125". A playback error nulls the player; the loop then ends.
                    if (exoPlayer != null) {
                        intent.putExtra("total", String.valueOf(exoPlayer.getDuration() / 1000));
                        intent.putExtra(MediaPlayerService.ACION_PAYLOAD, String.valueOf(exoPlayer.getCurrentPosition() / 1000));
                        broadcastManager.sendBroadcast(intent);
                    }
                    // The loop reposts every 500 ms while isPlaying holds and the player exists.
                    // Then one final broadcast with total "-100" and position "0" marks the end of
                    // position updates.
                    if (isPlaying & handlerPlayerPosition != null & exoPlayer != null) {
                        handlerPlayerPosition.postDelayed(this, 500);
                    } else {

                        Log.d(MY_TAG, "Buffering: Thread stops");
                        intent.putExtra("total", "-100");
                        intent.putExtra(MediaPlayerService.ACION_PAYLOAD, "0");
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }, 500);
        } catch (Exception e) {
            Log.e(MY_TAG, "Exception: " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Releases only a lock that is held, so calling it with no lock or an already released lock
     * does nothing.
     */
    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void startPlaying() {
        exoPlayer.setPlayWhenReady(true);
    }

    private void print(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            try {
                shouldResumeAfterInterruption = exoPlayer != null && exoPlayer.getPlayWhenReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startAction(this, ACTION_PAUSE, streamName, streamURL);
        } else {
            if (shouldResumeAfterInterruption) {
                startAction(this, ACTION_PLAY, streamName, streamURL);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initMediaSessions() {

        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());
        mSession.setCallback(new MediaSession.Callback() {

            // Each callback calls the base method first, then broadcasts the matching action
            // without a payload for the app to handle.
            @Override
            public void onPlay() {
                super.onPlay();
                Log.d("log", "onPlay");
                broadcastAction(ACTION_PLAY, null);
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.d("log", "onPause");
                broadcastAction(ACTION_PAUSE, null);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.d("log", "onSkipToPrevious");
                broadcastAction(ACTION_PREVIOUS, null);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.d("log", "onSkipToNext");
                broadcastAction(ACTION_NEXT, null);
            }
        });

    }

    @Override
    public boolean onUnbind(Intent intent) {

        // The session is released here, when the service is unbound, and in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mSession != null) {
                mSession.release();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Cleanup in reverse of setup: give up audio focus, stop seek updates, then release the
        // player if one still exists, the Wi-Fi lock and the media session.
        if (mAudioManager != null) {
            // Focus is given up only if a PLAY command ever created the audio manager.
            mAudioManager.abandonAudioFocus(this);
        }

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(seekbarBroadcastReceiver);
        }

        // The player is released here only if it still exists; error paths have already released
        // it and set the field to null.
        if (exoPlayer != null) {
            Log.d("log", "SERVICE DESTROY");
            exoPlayer.release();
        }

        releaseWifiLock();

        if (mSession != null) {
            mSession.release();
        }

    }

}

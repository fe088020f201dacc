package ixlavel.hatim3amour.sa3dlmjared.musicc_2020;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities.MainActivity;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Services.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the system does for the app in the tests: it hands each started-service intent to the one
 * live MediaPlayerService, gives MediaPlayer each track's media, and runs the main looper's clock.
 */
public class SystemPart
{
    public static final int TRACK_MS = 125_000;

    /** The actions handed to the service, in order. */
    public final List<String> actions = new ArrayList<>();
    /** What MediaPlayer was given, each an asset known by its offset in the apk. */
    public final List<DataSource> prepared = new ArrayList<>();
    private ServiceController<MediaPlayerService> service;
    private int startId;

    public SystemPart() throws Exception
    {
        // A new process: the service's static state and the broadcast manager start afresh.
        MediaPlayerService.streamName = "";
        MediaPlayerService.streamURL = "";
        MediaPlayerService.isPlaying = false;
        MediaPlayerService.isPaused = false;
        MediaPlayerService.isRepeatOn = false;
        MediaPlayerService.isShuffleOn = false;
        MediaPlayerService.currentSurahIndex = 1;
        MediaPlayerService.totalVersus = "0";
        MediaPlayerService.surahList = null;
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            return new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100);
        });
    }

    /** The data source MediaPlayer gets for a track's url. */
    public static DataSource asset(String url) throws Exception
    {
        long offset = RuntimeEnvironment.getApplication().getAssets().openFd(url).getStartOffset();
        return DataSource.toDataSource("asset at " + offset);
    }

    /** Taps a row of the main screen's list, and gives the player intent that it starts. */
    public static Intent tapRow(MainActivity main, int row)
    {
        ListView list = main.findViewById(R.id.surahs_list);
        list.performItemClick(null, row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    public MediaPlayerService service()
    {
        return service == null ? null : service.get();
    }

    /** Hands the started intents to the live service, starting one when none is, and ends one that stopped itself. */
    public void deliver()
    {
        Intent intent = null;
        do
        {
            if (intent != null)
            {
                if (service == null)
                    service = Robolectric.buildService(MediaPlayerService.class).create();
                actions.add(intent.getAction());
                service.withIntent(intent).startCommand(0, ++startId);
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf())
            {
                service.destroy();
                service = null;
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
    }

    /** Runs the clock for ms milliseconds, handing on started intents as they come. */
    public void run(long ms)
    {
        for (long done = 0; done < ms; done += 50)
        {
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
        }
        deliver();
    }
}

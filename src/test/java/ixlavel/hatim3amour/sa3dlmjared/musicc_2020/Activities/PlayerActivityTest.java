/*
 * Robolectric tests of the player screen and the media service behind it: opening a row, play and
 * pause, seeking, repeat and shuffle, next and previous, audio focus, stopping, errors, the menu
 * and leaving. Before each test a fresh SystemPart and main screen are made, and rows tapped on
 * main give the intents the player is built from. Tests drive the screen by clicks and local
 * broadcasts, then read back MediaPlayerService's static fields, the actions and prepared sources
 * SystemPart records, and widget text and icons. Most checks come after system.run, which lets
 * queued work and position updates happen first.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Services.MediaPlayerService;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.SystemPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    private SystemPart system;
    /**
     * Stays alive for the whole test; its rows give player intents and its context sends the
     * broadcasts.
     */
    private MainActivity main;
    /**
     * Replaced on each open, so the helpers below always read the latest screen.
     */
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception
    {
        system = new SystemPart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent tapRow(int row)
    {
        return SystemPart.tapRow(main, row);
    }

    /** Opens the player from a row and lets it start playing. */
    private void open(int row)
    {
        player = Robolectric.buildActivity(PlayerActivity.class, tapRow(row)).setup().get();
        // 1000 covers the steps timed in tappingRowPlaysItsTrack, where play is recorded by 550
        // and the source prepared by 750.
        system.run(1000);
    }

    private String text(int id)
    {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id)
    {
        // Compares icons by the drawable resource id the button's image was made from.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id)
    {
        player.findViewById(id).performClick();
        // Lets the action the click sends be recorded before lastAction reads it.
        system.run(50);
    }

    private void broadcast(String action)
    {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
        system.run(50);
    }

    private String lastAction()
    {
        // Throws IndexOutOfBoundsException when nothing has been recorded yet.
        return system.actions.get(system.actions.size() - 1);
    }

    private DataSource lastPrepared()
    {
        return system.prepared.get(system.prepared.size() - 1);
    }

    @Test
    public void tappingRowPlaysItsTrack() throws Exception
    {
        Intent intent = tapRow(2);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Database.surahNamesArb[2], intent.getStringExtra("surah_name"));
        // Row 2 is the third track: versus "200" and url "audio/3.mp3", so urls count from 1 while
        // rows count from 0.
        assertEquals("200", intent.getStringExtra("surah_versus"));
        assertEquals("audio/3.mp3", intent.getStringExtra("surah_url"));

        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals(Database.surahNamesArb[2], text(R.id.surah_name));
        assertEquals("Versus: 200", text(R.id.surah_versus));
        // Stop comes before play: at 450 only action_stop is recorded, by 550 both; the progress
        // bar shows while preparing and is gone by 750.
        system.run(450);
        assertEquals(asList("action_stop"), system.actions);
        system.run(100);
        assertEquals(asList("action_stop", "action_play"), system.actions);
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar).getVisibility());
        system.run(200);
        assertEquals(SystemPart.asset("audio/3.mp3"), lastPrepared());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.pause, icon(R.id.playe_btn));

        // The same track again: it goes on playing.
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        system.run(1000);
        assertEquals(2, system.actions.size());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.pause, icon(R.id.playe_btn));
    }

    @Test
    public void playButtonPausesAndResumes()
    {
        open(0);
        click(R.id.playe_btn);
        assertEquals("action_pause", lastAction());
        // The click only sends action_pause; the icon flips when the pause broadcast comes back,
        // sent here by hand.
        broadcast("action_pause");
        assertEquals(R.drawable.play, icon(R.id.playe_btn));
        String pausedAt = text(R.id.player_time);
        // The time holding still over 2000 shows position updates stop while paused.
        system.run(2000);
        assertEquals(pausedAt, text(R.id.player_time));

        click(R.id.playe_btn);
        assertEquals("action_play", lastAction());
        broadcast("action_play");
        assertEquals(R.drawable.pause, icon(R.id.playe_btn));
        system.run(2000);
        assertNotEquals(pausedAt, text(R.id.player_time));
    }

    @Test
    public void showsPositionAndDuration()
    {
        open(0);
        system.run(2000);
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        // The seek bar counts seconds, so a 125-second track gives max 125 and 02:05;
        // getTimeFromSec adds an hours field only past an hour, as 3725 = 1 h 2 min 5 s gives
        // 01:02:05.
        assertEquals(125, seekBar.getMax());
        assertEquals("02:05", text(R.id.surah_duration));
        // At least 2 after 1000 in open plus 2000 here; the exact value depends on timing.
        assertTrue(seekBar.getProgress() >= 2);
        assertEquals(player.getTimeFromSec(seekBar.getProgress()), text(R.id.player_time));
        assertEquals("02:05", player.getTimeFromSec(125));
        assertEquals("01:02:05", player.getTimeFromSec(3725));
    }

    @Test
    public void draggingSeekBarSeeks()
    {
        open(0);
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress the position updates set is not sent back as a seek.
        listener.onProgressChanged(seekBar, 100, false);
        system.run(600);
        assertTrue(text(R.id.player_time).startsWith("00:0"));
        listener.onProgressChanged(seekBar, 60, true);
        system.run(600);
        assertTrue(text(R.id.player_time).startsWith("01:0"));
    }

    @Test
    public void repeatAndShuffleButtonsFlip()
    {
        open(0);
        click(R.id.repeat_btn);
        click(R.id.shuffle_btn);
        // The flags are static on MediaPlayerService, so they outlive the screen and carry into
        // later tests unless flipped back, as the second half does.
        assertTrue(MediaPlayerService.isRepeatOn && MediaPlayerService.isShuffleOn);
        assertEquals(R.drawable.repeat, icon(R.id.repeat_btn));
        assertEquals(R.drawable.shuffle, icon(R.id.shuffle_btn));

        // A new player screen starts from the flags.
        open(0);
        assertEquals(R.drawable.repeat, icon(R.id.repeat_btn));
        assertEquals(R.drawable.shuffle, icon(R.id.shuffle_btn));
        click(R.id.repeat_btn);
        click(R.id.shuffle_btn);
        assertFalse(MediaPlayerService.isRepeatOn || MediaPlayerService.isShuffleOn);
        assertEquals(R.drawable.repeat_off, icon(R.id.repeat_btn));
        assertEquals(R.drawable.shuffle_off, icon(R.id.shuffle_btn));
    }

    private void seekNearEnd()
    {
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        // 124 is one second before the end at 125, reported as a user drag so that it seeks.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 124, true);
        system.run(2000);
    }

    @Test
    public void trackEndWithRepeatStartsAgain()
    {
        open(0);
        click(R.id.repeat_btn);
        seekNearEnd();
        system.run(1500);
        assertEquals("audio/1.mp3", MediaPlayerService.streamURL);
        // Still only the two actions from opening, so repeat restarts the same url inside the
        // service without a new action.
        assertEquals(asList("action_stop", "action_play"), system.actions);
        assertTrue(MediaPlayerService.isPlaying);
        assertTrue(text(R.id.player_time).startsWith("00:0"));
        assertEquals(R.drawable.pause, icon(R.id.playe_btn));
    }

    @Test
    public void trackEndWithoutRepeatPlaysNextRow() throws Exception
    {
        open(0);
        seekNearEnd();
        system.run(1000);
        // Without repeat the end moves on one row: index 0 goes to audio/2.mp3 and the shown name
        // to surahNamesArb[1].
        assertEquals("audio/2.mp3", MediaPlayerService.streamURL);
        assertEquals(SystemPart.asset("audio/2.mp3"), lastPrepared());
        assertEquals(Database.surahNamesArb[1], text(R.id.surah_name));
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringRows() throws Exception
    {
        open(4);
        click(R.id.next_btn);
        // The button only sends action_next; the move itself happens when the broadcast comes
        // back.
        assertEquals("action_next", lastAction());
        // The media session's callback would broadcast this.
        broadcast("action_next");
        system.run(1000);
        assertEquals("action_play", lastAction());
        // From row 4, next plays row 5 (audio/6.mp3) and previous returns to row 4 (audio/5.mp3).
        assertEquals(SystemPart.asset("audio/6.mp3"), lastPrepared());
        assertEquals(Database.surahNamesArb[5], text(R.id.surah_name));

        click(R.id.previous_btn);
        assertEquals("action_previous", lastAction());
        broadcast("action_previous");
        system.run(1000);
        assertEquals(SystemPart.asset("audio/5.mp3"), lastPrepared());
        assertEquals(Database.surahNamesArb[4], text(R.id.surah_name));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndShuffle()
    {
        open(29);
        // The count before the two refused moves; the same count afterwards means neither started
        // playback.
        int played = system.actions.size();
        broadcast("action_next");
        assertEquals("This is the last Surah", ShadowToast.getTextOfLatestToast());
        // Set directly so previous is tried at the first row without playing through all thirty.
        MediaPlayerService.currentSurahIndex = 0;
        broadcast("action_previous");
        assertEquals("This is the first Surah", ShadowToast.getTextOfLatestToast());
        system.run(1000);
        assertEquals(played, system.actions.size());

        // With shuffle on, next is not refused at the last row: it picks an index and plays that
        // entry of Database.abdelbaset_abdesammad.
        MediaPlayerService.isShuffleOn = true;
        broadcast("action_next");
        system.run(1000);
        assertEquals("action_play", lastAction());
        assertEquals(Database.abdelbaset_abdesammad[MediaPlayerService.currentSurahIndex], MediaPlayerService.streamURL);
    }

    @Test
    public void audioFocusLossPausesAndGainResumes()
    {
        open(0);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's last focus request; calling it directly drives the focus
        // changes below.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss pauses, and the gain afterwards resumes because the pause came from
        // focus, not from the user.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        system.run(600);
        assertEquals("action_pause", lastAction());
        String pausedAt = text(R.id.player_time);
        system.run(2000);
        assertEquals(pausedAt, text(R.id.player_time));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        system.run(2000);
        assertEquals("action_play", lastAction());
        assertNotEquals(pausedAt, text(R.id.player_time));

        // Paused by the user, a gain after a loss does not resume.
        click(R.id.playe_btn);
        // After a user pause, a loss then a gain leaves it paused: the last action stays
        // action_pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        system.run(600);
        assertEquals("action_pause", lastAction());
    }

    private void assertStopped()
    {
        // No service left, playing flag off, both times and the seek bar reset, and the play icon
        // shown.
        assertNull(system.service());
        assertFalse(MediaPlayerService.isPlaying);
        assertEquals("00:00", text(R.id.player_time));
        assertEquals("00:00", text(R.id.surah_duration));
        assertEquals(0, ((SeekBar) player.findViewById(R.id.player_seekbar)).getProgress());
        assertEquals(R.drawable.play, icon(R.id.playe_btn));
    }

    private int wifiLocks()
    {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    @Test
    public void stopAndNotificationStopEndPlaying()
    {
        open(0);
        // Paused and played again: each play takes a Wi-Fi lock.
        click(R.id.playe_btn);
        click(R.id.playe_btn);
        system.run(2000);
        // Stop needs no name or url, so both are null.
        MediaPlayerService.startAction(main, "action_stop", null, null);
        system.run(1000);
        assertStopped();
        // Zero means stop let go of every lock the plays took.
        assertEquals(0, wifiLocks());

        MediaPlayerService.startAction(main, "action_play", Database.surahNamesArb[0], "audio/1.mp3");
        system.run(2000);
        assertTrue(MediaPlayerService.isPlaying);
        MediaPlayerService.startAction(main, "notif_action_stop", null, null);
        system.run(1000);
        // The notification's stop is recorded and then followed by a plain action_stop, as the
        // last two entries in that order.
        assertEquals(asList("notif_action_stop", "action_stop"), system.actions.subList(system.actions.size() - 2, system.actions.size()));
        assertStopped();
    }

    @Test
    public void unplayableTrackSaysSo()
    {
        // A url with no asset behind it, so preparing fails.
        Intent intent = tapRow(0).putExtra("surah_url", "audio/missing.mp3");
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        system.run(1000);
        assertEquals("Unable to play", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());

        // An error while playing: the player and the Wi-Fi lock are let go, and the time resets.
        List<MediaPlayer> failed = new ArrayList<>();
        // Every player prepared from here on gets a track of TRACK_MS, a 100 preparation delay and
        // an error 2000 into playback; failed keeps the player that erred.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SystemPart.TRACK_MS, 100);
            info.scheduleEventAtOffset(2000, (mp, shadow) -> {
                failed.add(mp);
                shadow.invokeErrorListener(1, 0);
            });
            return info;
        });
        open(0);
        system.run(3000);
        // END is the state after release, so the failed player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed.get(0)).getState());
        assertEquals(0, wifiLocks());
        assertStopped();
    }

    @Test
    public void menuAndUp()
    {
        open(0);
        // The player's menu leads to a different developer page than the main screen's.
        MainActivityTest.checkMenu(player, "https://play.google.com/store/apps/developer?id=example_developer");
        ShadowLog.clear();
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
        // Up on the player asks for an interstitial, shown by an AdManager log after the clear.
        assertFalse(ShadowLog.getLogsForTag("AdManager").isEmpty());
    }

    @Test
    public void backUnregistersDismissesAndAsksForInterstitial()
    {
        // A screen destroyed without back, as on rotation, stops listening too.
        Robolectric.buildActivity(PlayerActivity.class, tapRow(0)).setup().destroy();
        open(0);
        player.downloadDialog.show();
        ShadowLog.clear();
        player.onBackPressed();
        assertFalse(player.downloadDialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AdManager").size() > 0);
        broadcast("action_error");
        assertNull(ShadowToast.getLatestToast());
    }
}

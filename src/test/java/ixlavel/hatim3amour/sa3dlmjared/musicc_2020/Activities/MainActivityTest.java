/*
 * Robolectric tests of the main screen: its thirty-row list, its menu, the Up button, and how
 * launch extras are handed on to the player. checkMenu is shared with PlayerActivityTest, so both
 * screens must keep the same menu ids, intents and store page. Each test starts from a fresh
 * SystemPart and reads its actions list to count what reached the media service.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.SystemPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Rate and share must both carry exactly this text, since assertEquals compares it character
     * for character, suffix included.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=ixlavel.hatim3amour.sa3dlmjared.musicc_2020()";
    private SystemPart system;

    @Before
    public void setUp() throws Exception
    {
        system = new SystemPart();
    }

    @Test
    public void listsThirtyTracksOnline()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.surahs_list);
        // Thirty rows, each checked below against Database's name arrays at the same index.
        assertEquals(30, list.getAdapter().getCount());
        for (int i = 0; i < 30; i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(Database.surahNamesEng[i], ((TextView) row.findViewById(R.id.surah_name_eng)).getText().toString());
            // The Arabic line is the track name, a hyphen, then QARI_NAMES_ARB; DownloadDialogTest
            // builds download file names from the same join plus ".mp3".
            assertEquals(Database.surahNamesArb[i] + "-" + Database.QARI_NAMES_ARB, ((TextView) row.findViewById(R.id.surah_name_arb)).getText().toString());
            // Only the form is checked, "Verses: " then one or more digits, so any count passes
            // but an empty one fails.
            assertTrue(((TextView) row.findViewById(R.id.surah_versus)).getText().toString().matches("Verses: [0-9]+"));
            // Nothing has been downloaded in a fresh test, so every row reads Online.
            assertEquals("Online", ((TextView) row.findViewById(R.id.surah_download_status)).getText().toString());
        }
    }

    /** Rate us, share and other apps start their intents; rate us toasts when nothing takes it. */
    static void checkMenu(Activity activity, String developerPage)
    {
        // Each click is followed by getNextStartedActivity, which hands back started intents in
        // order, so any extra start between clicks would shift every later check.
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_other_aps);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(developerPage, other.getDataString());

        // checkActivities(true) makes startActivity throw for intents nothing resolves, which
        // drives rate us into its toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("Google play not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAndUp()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's developer page; the player screen passes a different one.
        checkMenu(activity, "https://play.google.com/store/apps/developer?id=musicc_2020");

        // Up goes back, which stops listening for next and previous.
        SystemPart.tapRow(activity, 0);
        // Up finishes the screen, and the broadcast after it must reach no listener, so actions
        // stays empty.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_next"));
        system.run(100);
        assertTrue(system.actions.isEmpty());

        // A screen made anew, as on rotation: only the new one takes next.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        SystemPart.tapRow(screen.get(), 0);
        // recreate destroys the first instance and builds another; exactly one action afterwards
        // shows the old one let go of its receiver and the new one registered, rather than both or
        // neither answering.
        screen.recreate();
        // LocalBroadcastManager keeps one instance per application, so sending through the old
        // activity's context still reaches the new screen.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_next"));
        system.run(100);
        assertEquals(1, system.actions.size());
    }

    @Test
    public void extrasGoStraightToThePlayer()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("surah_name", "name")
                .putExtra("surah_versus", "7")
                .putExtra("surah_url", "audio/1.mp3");
        // Cleared so the AdManager log checked below can only come from this launch.
        ShadowLog.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // With all three extras present, the screen starts the player straight away, passing each
        // extra through unchanged.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("name", player.getStringExtra("surah_name"));
        assertEquals("7", player.getStringExtra("surah_versus"));
        assertEquals("audio/1.mp3", player.getStringExtra("surah_url"));
        assertFalse(ShadowLog.getLogsForTag("AdManager").isEmpty());
    }
}

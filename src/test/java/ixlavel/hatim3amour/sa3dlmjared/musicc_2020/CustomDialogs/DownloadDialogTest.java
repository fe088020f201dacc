/*
 * Robolectric tests of the player's download dialog: the permission and write-settings checks
 * before it opens, copying a track to Downloads, setting it as ringtone, notification or alarm,
 * and the main list's status afterwards. setUp installs MediaStoreProvider under the media store
 * authority, runs async tasks inline and opens the player on row 2, so each tap finishes before
 * its checks. Copies are compared byte for byte with the app's asset, and file names follow the
 * list rows' name join.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.CustomDialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities.MainActivity;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities.PlayerActivity;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.SystemPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest
{
    /**
     * The permission request must ask for exactly these two, in this order, since
     * assertArrayEquals compares position by position.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The dialog's toast texts, compared as whole strings, trailing space included.
     */
    private static final String DOWNLOADED = "اكتمل التنزيل";
    private static final String DOWNLOAD_FIRST = "يرجى أولا تحميل هذا الملف ";
    private final Application app = RuntimeEnvironment.getApplication();
    private SystemPart system;
    private MediaStoreProvider mediaStore;
    private MainActivity main;
    private PlayerActivity player;

    /** The device's media store, as far as the dialog uses it: rows put in, and taken out by path. */
    public static class MediaStoreProvider extends ContentProvider
    {
        /**
         * Inserted rows in order; a row's id is the list size just after it is added.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            rows.add(values);
            // Example: the first insert into an empty list gets id 1; after that row is deleted
            // and another inserted, the size is 1 again, so the id is 1 again.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            int before = rows.size();
            // Matches only DATA against selectionArgs[0], ignoring selection, and returns how many
            // rows went.
            rows.removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            return null;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception
    {
        system = new SystemPart();
        // Media store calls through the content resolver land in this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // AsyncTask work runs at once on the calling thread, so a download completes within the
        // tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 2 is the track the dialog acts on; downloaded(2) names its file.
        player = Robolectric.buildActivity(PlayerActivity.class, SystemPart.tapRow(main, 2)).setup().get();
    }

    private void setCanWriteSettings(int mode)
    {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package, which the download button
        // checks.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Grants what the download button needs, taps it, and gives the dialog that opens. */
    private Dialog openDialog()
    {
        // Without both grants the button asks for permissions instead of opening the dialog.
        shadowOf(app).grantPermissions(STORAGE);
        setCanWriteSettings(AppOpsManager.MODE_ALLOWED);
        player.findViewById(R.id.download_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, int option)
    {
        dialog.findViewById(option).performClick();
        system.run(50);
    }

    private File downloaded(int row)
    {
        // Downloads folder, named by the Arabic name, a hyphen, QARI_NAMES_ARB and ".mp3".
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Database.surahNamesArb[row] + "-" + Database.QARI_NAMES_ARB + ".mp3");
    }

    /** The row's status when the main screen's list redraws it. */
    private String status(int row)
    {
        ListView list = main.findViewById(R.id.surahs_list);
        // A fresh view from the adapter, so the status is worked out at call time.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.surah_download_status)).getText().toString();
    }

    @Test
    public void downloadButtonAsksForPermissionsThenOpensDialog()
    {
        View button = player.findViewById(R.id.download_btn);
        button.performClick();
        // Request code 1; the result below is passed back with the same code for the dialog to
        // open.
        assertEquals(1, shadowOf(player).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(STORAGE);
        player.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // With write settings refused, the button opens the system settings screen for this
        // package instead of the dialog.
        setCanWriteSettings(AppOpsManager.MODE_ERRORED);
        button.performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        setCanWriteSettings(AppOpsManager.MODE_ALLOWED);
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadCopiesTheTrackOnce() throws Exception
    {
        Dialog dialog = openDialog();
        ((DownloadDialog) dialog).downloadURL = "audio/missing.mp3";
        tap(dialog, R.id.download_option);
        assertEquals("يتعذر استخدام الملف المرجو المحاولة مرة أخرى", ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded(2).exists());

        ((DownloadDialog) dialog).downloadURL = "audio/3.mp3";
        tap(dialog, R.id.download_option);
        assertEquals(DOWNLOADED, ShadowToast.getTextOfLatestToast());
        byte[] track;
        try (InputStream in = app.getAssets().open("audio/3.mp3"))
        {
            track = in.readAllBytes();
        }
        assertArrayEquals(track, Files.readAllBytes(downloaded(2).toPath()));

        // Overwritten with one byte; the next tap must see the file exists and leave it untouched.
        Files.write(downloaded(2).toPath(), new byte[]{1});
        tap(dialog, R.id.download_option);
        assertEquals("يبدو أن هذه المقطع تم تحميله من قبل", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(downloaded(2).toPath()));
    }

    @Test
    public void setAsAsksForTheDownloadFirst()
    {
        Dialog dialog = openDialog();
        for (int option : new int[]{R.id.set_ringtone_option, R.id.set_notification_option, R.id.set_alarm_option})
        {
            ShadowToast.reset();
            // Before any download, every set-as option only asks for it, and the media store gets
            // no row.
            tap(dialog, option);
            assertEquals(DOWNLOAD_FIRST, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void setAsPutsTheTrackInMediaStoreAndMakesItTheDefault()
    {
        Dialog dialog = openDialog();
        // Downloads first so the file exists for the set-as options.
        tap(dialog, R.id.download_option);
        File file = downloaded(2);
        int[][] optionsAndTypes = {
                {R.id.set_ringtone_option, RingtoneManager.TYPE_RINGTONE},
                {R.id.set_notification_option, RingtoneManager.TYPE_NOTIFICATION},
                {R.id.set_alarm_option, RingtoneManager.TYPE_ALARM}};
        for (int[] optionAndType : optionsAndTypes)
        {
            ShadowToast.reset();
            tap(dialog, optionAndType[0]);
            // The file's earlier row is taken out before it is put in again.
            assertEquals(1, mediaStore.rows.size());
            // The row carries all three flags whichever option was tapped.
            ContentValues values = mediaStore.rows.get(0);
            assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(file.getName(), values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals("audio/mp3", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
            assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
            assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
            // Id 1 because each option deletes the old row before inserting, so insert sees an
            // empty list each time.
            Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), 1);
            // Each option makes the row the default only for its own type, paired in
            // optionsAndTypes.
            assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, optionAndType[1]));
            assertEquals("تم حفظ التغييرات بنجاح", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void listShowsTracksDownloadedFromThePlayer() throws Exception
    {
        // Lets the player start row 2 before the dialog opens.
        system.run(1000);
        Dialog dialog = openDialog();
        tap(dialog, R.id.download_option);
        assertEquals("Downloaded", status(2));
        assertEquals("Online", status(3));

        // After next, the dialog saves the next track under the name the list looks for.
        LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("action_next"));
        system.run(1000);
        // The same dialog now saves row 3's track, so row 3 reads Downloaded.
        tap(dialog, R.id.download_option);
        assertEquals("Downloaded", status(3));
    }
}

/*
 * Shows a playback screen for one surah streamed by MediaPlayerService, and drives that service
 * through its static fields and start actions. onCreate reads the name, URL and verse count from
 * the launching intent, registers a local broadcast receiver, and restarts the service on the new
 * URL unless it is already streaming that URL. Buttons send start actions to the service, and the
 * seek bar sends an "action_seek_to" local broadcast. The service's broadcasts come back to
 * mBroadcastReceiver, which updates the play icon, spinner, seek bar and time labels. The download
 * button opens a DownloadDialog once storage permissions and the write-settings grant are in
 * place.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.AdMob.AdManager;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.CustomDialogs.DownloadDialog;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Services.MediaPlayerService;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    AdManager adManager;
    AdView adBanner;
    /**
     * Set on the first loaded or error broadcast, so the banner is requested at most once per
     * activity instance.
     */
    private boolean showingAd;

    public final static String SURAH_NAME = "surah_name";
    public final static String SURAH_URL = "surah_url";
    public final static String SURAH_VERSUS = "surah_versus";
    /**
     * Handed to the service in onCreate through Arrays.asList, which gives a fixed-size list
     * backed by this array.
     */
    private String[] currentSurahList;
    public final static String SURAH_LIST = "surah_list";
    /**
     * These three start from the intent extras and are replaced from the service's static fields
     * after each next or previous broadcast.
     */
    String surahNameStr;
    String surahUrlStr;
    String surahVersusStr;

    LocalBroadcastManager broadcastManager = null;

    TextView surahName, surahVersus, playerTime, surachDuration;
    ImageButton playBtn, nextBtn, prevBtn, downloadBtn;
    ImageView background;
    ProgressBar progressBar;
    IntentFilter filter;
    SeekBar seekBar;

    DownloadDialog downloadDialog;
    /**
     * Scratch fields that every getTimeFromSec call overwrites.
     */
    int hours, minutes, seconds;
    private String playerTag = "fragment_player";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        surahNameStr = intent.getStringExtra(SURAH_NAME);
        surahUrlStr = intent.getStringExtra(SURAH_URL);
        surahVersusStr = intent.getStringExtra(SURAH_VERSUS);
        currentSurahList = Database.abdelbaset_abdesammad;
        // surahList is static, so every later service action sees this list until another onCreate
        // replaces it.
        MediaPlayerService.surahList = Arrays.asList(currentSurahList);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        initView();
        // setPlayer runs before the first start action below, so the receiver is already
        // registered when the service replies.
        setPlayer();

        // The icon is first set from the service's static state, because the screen can open while
        // a track is already playing or paused.
        isPlaying(MediaPlayerService.isPlaying);
        // The launching intent must carry SURAH_URL, because a missing extra makes this call
        // throw. A different URL stops the service and plays the new one. The same URL leaves the
        // running stream alone.
        if (!surahUrlStr.equals(MediaPlayerService.streamURL)) {

            MediaPlayerService.startAction(this, "action_stop", surahNameStr, surahUrlStr);

            // The play request follows the stop request by 500 ms. The spinner then stays visible
            // until an action_loaded, action_error or playing action_play broadcast hides it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerService.startAction(getApplicationContext(), "action_play", surahNameStr, surahUrlStr);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, 500);

        } else {
            if (MediaPlayerService.isPlaying)
                progressBar.setVisibility(View.GONE);//if streamurl is already playing stop loading
        }

        // The file name has the form "<surah name>-<QARI_NAMES_ARB>.mp3", the name SurahListAdapter looks for.
        downloadDialog = new DownloadDialog(this, surahUrlStr, surahNameStr + "-" + Database.QARI_NAMES_ARB + ".mp3");

    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The font's asset path comes from a string resource, and the same Typeface is reused for
        // the surah title below.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.app_name_font));
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);

        background = findViewById(R.id.background);
        playerTime = findViewById(R.id.player_time);
        surachDuration = findViewById(R.id.surah_duration);
        surahName = findViewById(R.id.surah_name);
        surahVersus = findViewById(R.id.surah_versus);
        progressBar = findViewById(R.id.progressbar);
        seekBar = findViewById(R.id.player_seekbar);
        prevBtn = findViewById(R.id.previous_btn);
        playBtn = findViewById(R.id.playe_btn);
        nextBtn = findViewById(R.id.next_btn);
        downloadBtn = findViewById(R.id.download_btn);

        surahName.setText(surahNameStr);
        surahVersus.setText("Versus: " + surahVersusStr);
        surahName.setTypeface(font);

        playBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        //seekbar listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are sent back as seek requests, so the setProgress calls from
                // position updates don't echo to the service. The progress is in seconds, because
                // the max is set to the total from action_current_pos.
                if (fromUser)
                    broadcastAction("action_seek_to", progress + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*repeate and shuffle*/
        ImageButton repeateBtn = findViewById(R.id.repeat_btn);
        ImageButton shuffleBtn = findViewById(R.id.shuffle_btn);
        // Icons start from the service's static flags. Each click handler swaps the icon before
        // flipping the flag. For example, isRepeatOn true shows repeat_off, and then the flag
        // becomes false.
        if (MediaPlayerService.isRepeatOn)
            repeateBtn.setImageResource(R.drawable.repeat);
        if (MediaPlayerService.isShuffleOn)
            shuffleBtn.setImageResource(R.drawable.shuffle);
        repeateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerService.isRepeatOn)
                    repeateBtn.setImageResource(R.drawable.repeat_off);
                else
                    repeateBtn.setImageResource(R.drawable.repeat);

                MediaPlayerService.isRepeatOn = !MediaPlayerService.isRepeatOn;
            }
        });
        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerService.isShuffleOn)
                    shuffleBtn.setImageResource(R.drawable.shuffle_off);
                else
                    shuffleBtn.setImageResource(R.drawable.shuffle);

                MediaPlayerService.isShuffleOn = !MediaPlayerService.isShuffleOn;
            }
        });

        Glide.with(this)
                .load(R.drawable.quran_bg)
                .into(background);

        //ads
        adBanner = findViewById(R.id.admob_banner);
        // The banner is only requested later, through showAd, once loading ends.
        adManager = new AdManager(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Next and previous pass the current name and URL. The new track's details arrive
                // later through the next and previous broadcasts.
                MediaPlayerService.startAction(this, "action_next", surahNameStr, surahUrlStr);
                break;
            case R.id.previous_btn:
                MediaPlayerService.startAction(this, "action_previous", surahNameStr, surahUrlStr);
                break;
            case R.id.playe_btn:
                // The choice depends on isPaused alone: false sends a pause, true sends a play.
                if (!MediaPlayerService.isPaused)
                    MediaPlayerService.startAction(this, "action_pause", surahNameStr, surahUrlStr);
                else
                    MediaPlayerService.startAction(this, "action_play", surahNameStr, surahUrlStr);

                break;
            case R.id.download_btn:
                // Below API 23 the button does nothing. Storage permissions are checked first and
                // the write-settings grant second. When permissions were missing,
                // onRequestPermissionsResult shows the dialog instead, without the canWrite check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermissions()) {
                        if (Settings.System.canWrite(this)) {
                            downloadDialog.show();
                        } else
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
        }
    }

    /**
     * Asks only for the permissions not yet granted, using request code 1, and returns false while
     * that request is pending. For example, if read is granted and write is not, a one-element
     * request is made and false is returned.
     */
    private boolean checkPermissions() {
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

        // The result is decided by the first permission in the request array only. An interrupted
        // request gives empty arrays and counts as denied.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            if (permsRequestCode == 1)
                downloadDialog.show();

            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "Opps..Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity, and the cleanup after it still runs in this call.
        super.onBackPressed();

        // The receiver is unregistered here and in onDestroy. Broadcasts arriving later would
        // otherwise update this activity's views.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(mBroadcastReceiver);

        // Dismiss is wrapped because the dialog may never have been shown, and any failure is only
        // printed.
        try {
            downloadDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        adManager.showInterstitial();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed, so it gets the same unregistering, dismissal
        // and interstitial as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_rate_us) {

            // If nothing can open the link, startActivity throws, and a toast is shown instead.
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ixlavel.hatim3amour.sa3dlmjared.musicc_2020()"));
                startActivity(rateIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();

            }
        } else if (item.getItemId() == R.id.action_other_aps) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"));
            startActivity(rateIntent);
        } else if (item.getItemId() == R.id.action_share) {
            shareIt();
        }
        // The base result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void shareIt() {
        // Sends a plain-text store link through a chooser, so the user picks the target app.
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share " + getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=ixlavel.hatim3amour.sa3dlmjared.musicc_2020()"
        );
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));

    }

    private void setPlayer() {

        // These names must match the strings the service broadcasts. action_seek_to is not listed,
        // so this activity's own seek broadcasts are not delivered back to it.
        filter = new IntentFilter();
        filter.addAction("action_loaded");
        filter.addAction("action_error");
        filter.addAction("action_buffering");
        filter.addAction("action_current_pos");
        filter.addAction("action_play");
        filter.addAction("action_pause");
        filter.addAction("action_previous");
        filter.addAction("action_next");
        filter.addAction("action_stop");

        broadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    private void showAd() {

        if (!showingAd) {
            adManager.showAdmobBanner(adBanner);
            showingAd = true;
        }

    }

    /**
     * The pause icon shows only when the argument is true and the service is not paused. For
     * example, isPlaying(true) with isPaused true still shows the play icon.
     */
    private void isPlaying(boolean isPlaying) {

        if (!isPlaying || MediaPlayerService.isPaused)
            playBtn.setImageResource(R.drawable.play);
        else playBtn.setImageResource(R.drawable.pause);
    }

    private void broadcastAction(String action, String payload) {
        Intent intent = new Intent(action);
        // The receiver reads the same "action_payload" key.
        intent.putExtra("action_payload", payload);
        broadcastManager.sendBroadcast(intent);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String payload = intent.getStringExtra("action_payload");


            // Actions are matched ignoring case. A loaded stream hides the spinner and triggers
            // the one-time banner.
            if (action.equalsIgnoreCase("action_loaded")) {

                progressBar.setVisibility(View.GONE);

                isPlaying(true);
                showAd();

            } else if (action.equalsIgnoreCase("action_error")) {
                // An error ends loading the same way as a successful load: the spinner is hidden
                // and the banner is requested.
                isPlaying(false);
                Toast.makeText(context, "Unable to play", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                showAd();
            } else if (action.equalsIgnoreCase("action_play")) {

                // The spinner is hidden only when the service already reports playing, so a play
                // that is still buffering keeps it visible.
                if (MediaPlayerService.isPlaying)
                    progressBar.setVisibility(View.GONE);
                isPlaying(true);

            } else if (action.equalsIgnoreCase("action_pause")) {
                isPlaying(false);

            } else if (action.equalsIgnoreCase("action_stop")) {
                isPlaying(false);
                resetSeekbarAndTime();

            } else if (action.equalsIgnoreCase("action_current_pos")) {

                try {
                    if (payload != null) {
                        // The payload is the position and the "total" extra is the length, both in
                        // seconds as decimal strings. A non-numeric or missing total throws inside
                        // the try, and that update is skipped. A total of -100 resets the display
                        // instead. For example, total 3725 and pos 65 give the labels "01:02:05"
                        // and "01:05".
                        int pos = Integer.parseInt(payload);
                        int total = Integer.valueOf(intent.getStringExtra("total"));
                        if (total == -100)
                            resetSeekbarAndTime();
                        else {
                            //Converting seconds into hh:mm:ss format

                            seekBar.setMax(total);
                            seekBar.setProgress(pos);
                            seekBar.setVisibility(View.VISIBLE);
                            String durationReal = getTimeFromSec(total); // getting duration in the format 00:00.
                            String currentPalyer = getTimeFromSec(pos); // getting current position in the format 00:00.
                            surachDuration.setText(durationReal);
                            playerTime.setText(currentPalyer);
                        }

                    } else
                        seekBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equalsIgnoreCase("action_previous") || action.equalsIgnoreCase("action_next")) {

                // After the 500 ms delay the details are read from the service's static fields.
                // The dialog's fileName and downloadURL fields are overwritten, so the next
                // download saves the new track.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surahNameStr = MediaPlayerService.streamName;
                        surahUrlStr = MediaPlayerService.streamURL;
                        surahVersusStr = MediaPlayerService.totalVersus;
                        surahName.setText(surahNameStr);
                        surahVersus.setText("Versus: " + surahVersusStr);
                        // The saved file name keeps the form set in onCreate, which the list looks for.
                        downloadDialog.fileName = surahNameStr + "-" + Database.QARI_NAMES_ARB + ".mp3";
                        downloadDialog.downloadURL = surahUrlStr;
                    }
                }, 500);

            } else if (action.equalsIgnoreCase("action_buffering")) {
                // The spinner shown here is hidden again by a later loaded, error or playing
                // action_play broadcast.
                progressBar.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Only the progress, the labels and the icon are reset. The seek bar's max and visibility stay
     * as they were.
     */
    private void resetSeekbarAndTime() {
        seekBar.setProgress(0);
        surachDuration.setText("00:00");
        playerTime.setText("00:00");
        isPlaying(false);
    }

    /**
     * Hours appear only when nonzero. For example, 59 gives "00:59" and 3600 gives "01:00:00",
     * since 3600 / 3600 = 1 and both remainders are 0.
     */
    public String getTimeFromSec(int totalSeconds) {

        hours = totalSeconds / 3600;
        minutes = (totalSeconds % 3600) / 60;
        seconds = totalSeconds % 60;

        if (hours == 0)
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds); //Returns a formated string consisting of minutes and seconds
        else
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds); //Returns a formated string consisting of hours, minutes and seconds

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here covers exits that don't go through onBackPressed.
        broadcastManager.unregisterReceiver(mBroadcastReceiver);
        // Any exception from this teardown is printed and swallowed, so onDestroy still returns
        // normally.
        try {
            // The banner is destroyed first: Glide refuses a load for a destroyed activity.
            this.adBanner.destroy();
            Glide.with(this)
                    .load(R.drawable.pause)
                    .into(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

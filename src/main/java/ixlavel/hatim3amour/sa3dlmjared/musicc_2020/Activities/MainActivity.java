/*
 * Shows a fixed list of 30 tracks and opens PlayerActivity either for a tapped row or for a track
 * handed over in the launch intent's extras. It also handles local next/previous broadcasts by
 * moving the shared index in MediaPlayerService and asking that service to play the new entry.
 * Position is shared through static fields of MediaPlayerService (currentSurahIndex, surahList,
 * isShuffleOn), and the row index, the name arrays and the URL list all refer to the same track at
 * the same position. The receiver is registered in setPlayer during onCreate, and is unregistered
 * in onBackPressed and onDestroy.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.AdMob.AdManager;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Adapters.SurahListAdapter;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Services.MediaPlayerService;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity
{
    private String[] surahNamesEng;
    /**
     * Filled from the adapter in initView, so entry i is the name of list row i; this is the name
     * sent to the player when a row is tapped.
     */
    private String[] surahNamesArb;

    int qariIndex;


    SurahListAdapter adapter;
    ImageView background;
    /**
     * Per-row value sent to the player as the surah_versus extra, taken from the adapter so it
     * lines up with the rows.
     */
    private String[] surahTotalVersus;
    /**
     * One intent is reused for every PlayerActivity launch; each launch writes the same three
     * extra keys, so values from an earlier row are overwritten.
     */
    private Intent playerIntent;

    /**
     * Fixed-size list view over Database.abdelbaset_abdesammad; position i is the audio path for
     * row i.
     */
    private List<String> surahUrlsList;

    private String[] surahLinks;
    AdManager adManager;
    boolean appRunning;
    ProgressBar progressBar;
    AdView adBanner;

    /**
     * Copies of the service's current stream name and URL, refreshed by setVales half a second
     * after each next/previous broadcast.
     */
    String surahNameStr;
    String surahUrlStr;

    /**
     * Null until setPlayer runs; onBackPressed checks for null before unregistering.
     */
    LocalBroadcastManager broadcastManager = null;
    IntentFilter filter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_eng);

        Intent intent = getIntent();
        qariIndex=1;
        appRunning =true;
        playerIntent = new Intent(this,PlayerActivity.class);
        progressBar = findViewById(R.id.progressbar);
        initView();

        // Fills surahUrlsList, which the row click listener hands to MediaPlayerService.surahList
        // and reads by position.
        generateLinks();
        // Made before the extras are handled, since they show the interstitial.
        adManager = new AdManager(this);
        try
        {
            if(intent!=null)
            {
                // If the launch intent has no surah_name extra, getStringExtra returns null, the
                // call to equals throws, and the catch below skips forwarding to the player.
                if(!getIntent().getStringExtra("surah_name").equals(""))
                {
                    playerIntent.putExtra("surah_name",intent.getStringExtra("surah_name"));
                    playerIntent.putExtra("surah_versus",intent.getStringExtra("surah_versus"));
                    playerIntent.putExtra("surah_url",intent.getStringExtra("surah_url"));
                    startActivity(playerIntent);
                    // The interstitial is requested after the player launch, so it only appears
                    // when a track was forwarded.
                    adManager.showInterstitial();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Registers the next/previous receiver. onBackPressed and onDestroy unregister it.
        setPlayer();

        // Hidden once the list, receiver and banner setup above has finished.
        progressBar.setVisibility(View.GONE);
        adBanner = findViewById(R.id.admob_banner);
        adManager.showAdmobBanner(adBanner);

        // background is assigned in initView, so that call must come before this load.
        Glide.with(this)
                .load(R.drawable.quran_bg_1)
                .into(background);
    }

    private void initView()
    {
        //setting custom toolbar and title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar installed the toolbar on the line above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The font's asset path comes from the app_name_font string resource.
        Typeface typeface = Typeface.createFromAsset(getAssets(),getString(R.string.app_name_font));
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setTypeface(typeface);

        ImageButton downloadBtn = findViewById(R.id.download_btn);
        // The download button shares this layout but is hidden on this screen.
        downloadBtn.setVisibility(View.GONE);

        background = findViewById(R.id.background);

        ListView listView = findViewById(R.id.surahs_list);
        adapter = new SurahListAdapter(this);
        listView.setAdapter(adapter);

        // Taken from the adapter rather than Database, so the arrays follow the same order as the
        // rows the adapter draws.
        surahNamesEng = adapter.getSurahNameEng();
        surahNamesArb = adapter.getSurahNamesArb();
        surahTotalVersus = adapter.getSurahTotalVersus();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int currentSurahIndex, long l)
            {
                // Sets the shared index before the player starts, so later next/previous
                // broadcasts step from this row; for example, tapping row 4 and then sending
                // action_next plays index 5.
                MediaPlayerService.currentSurahIndex = currentSurahIndex;
                playerIntent.putExtra("surah_name",surahNamesArb[currentSurahIndex]);
                playerIntent.putExtra("surah_versus",surahTotalVersus[currentSurahIndex]);
                playerIntent.putExtra("surah_url",surahUrlsList.get(currentSurahIndex));
                startActivity(playerIntent);
                // Gives the service the same position-aligned list that the receiver reads with
                // surahList.get(currentSurahIndex).
                MediaPlayerService.surahList = surahUrlsList;
            }
        });
    }

    private void generateLinks()
    {
        surahUrlsList = Arrays.asList(Database.abdelbaset_abdesammad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if(item.getItemId() == R.id.action_rate_us)
        {
            // If no app can handle the store link, startActivity throws and a toast is shown
            // instead.
            try
            {
                String appName = "ixlavel.hatim3amour.sa3dlmjared.musicc_2020()";
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+appName));
                startActivity(rateIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        }
        else if(item.getItemId() == R.id.action_share)
            shareIt();
        else if(item.getItemId() == R.id.action_other_aps)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=musicc_2020"));
            startActivity(intent);
        }

        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void shareIt()
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share target is removed from this task when the task is reset, so returning to the
        // app lands here rather than in the sharing app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
// Add data to the intent, the receiving app will decide what to do with it.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share "+getResources().getString(R.string.app_name));
        String appLink = "ixlavel.hatim3amour.sa3dlmjared.musicc_2020()";
        String shareBody = "https://play.google.com/store/apps/details?id="+appLink;
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser asks the user to pick a receiving app every time.
        startActivity(Intent.createChooser(intent, "Share link!"));
    }

    /**
     * Short-toast helper used by the broadcast receiver to report the edges of the list and
     * failures.
     */
    private void print(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        appRunning = false;
        broadcastManager.unregisterReceiver(mBroadcastReceiver);
        try
        {
            // Wrapped so that an exception from Glide during teardown is only logged.
            Glide.with(this)
                    .load(R.drawable.pause)
                    .into(background);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setPlayer()
    {
        // Listens for exactly two actions; LocalBroadcastManager delivers only broadcasts sent
        // inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        filter = new IntentFilter();
        filter.addAction("action_previous");
        filter.addAction("action_next");
        broadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Moves currentSurahIndex by one step (or to a random index when shuffle is on), restarts
     * playback through MediaPlayerService, then refreshes the cached stream values.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            //Only fired for local broadcasts in this main activity
            if(action.equalsIgnoreCase("action_next"))
            {
                try
                {
                    // Steps only while the index is below the last position (30 - 1 = 29). At 29 a
                    // toast is shown instead, even when shuffle is on.
                    if(MediaPlayerService.currentSurahIndex < Database.surahNamesArb.length - 1)
                    {
                        if(MediaPlayerService.isShuffleOn)
                            MediaPlayerService.currentSurahIndex = getRandomIndex();
                        else
                            MediaPlayerService.currentSurahIndex ++;

                        // The name and the URL are read at the same new index, which relies on
                        // Database.surahNamesArb and surahList being aligned.
                        MediaPlayerService.startAction(MainActivity.this, "action_play",
                                Database.surahNamesArb[MediaPlayerService.currentSurahIndex],
                                MediaPlayerService.surahList.get(MediaPlayerService.currentSurahIndex));
                        // The verse count is reset to "0" after playback of the new track is
                        // requested.
                        MediaPlayerService.totalVersus="0";
                    }
                    else
                    {
                        print("This is the last Surah");
                    }
                }
                catch (Exception e)
                {
                    // Any failure, such as an index past the end of the URL list, is logged and
                    // reported by toast instead of leaving the receiver.
                    e.printStackTrace();
                    print("Unable to process request");
                }
                // Runs whether or not the track changed, including at the list's edges.
                setVales();
            }
            else if(action.equalsIgnoreCase("action_previous"))
            {
                try
                {
                    // Steps back only from index 1 or higher; at 0 a toast is shown, and shuffle
                    // is not applied either.
                    if(MediaPlayerService.currentSurahIndex > 0)
                    {
                        if(MediaPlayerService.isShuffleOn)
                            MediaPlayerService.currentSurahIndex = getRandomIndex();
                        else
                            MediaPlayerService.currentSurahIndex --;

                        MediaPlayerService.startAction(MainActivity.this,"action_play",
                                Database.surahNamesArb[MediaPlayerService.currentSurahIndex],
                                MediaPlayerService.surahList.get(MediaPlayerService.currentSurahIndex));
                        MediaPlayerService.totalVersus="0";
                    }
                    else
                    {
                        print("This is the first Surah");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    print("Unable to process request");
                }
                setVales();
            }
        }
    };

    /**
     * Posts to a Handler on the current thread's looper and reads the service's streamName and
     * streamURL 500 ms later, rather than right after startAction returns.
     */
    private void setVales()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                surahNameStr = MediaPlayerService.streamName;
                surahUrlStr = MediaPlayerService.streamURL;
            }
        },500);
    }

    private int getRandomIndex()
    {
        // nextInt(30) yields 0 to 29 inclusive, so the result may equal the current index and
        // replay the same track.
        Random random = new Random();
        //Related to surah_list array size
        return random.nextInt(Database.surahNamesArb.length);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass finishes the activity first; unregistering follows, and the try block
        // contains any exception so it is only logged.
        super.onBackPressed();
        //Unregister broadcast when we return to main from player
        try
        {
            if(broadcastManager != null)
                broadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

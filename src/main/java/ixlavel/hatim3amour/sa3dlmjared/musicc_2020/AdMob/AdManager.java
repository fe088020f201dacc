/*
 * Wraps the ads library for the screens: the constructor makes one interstitial and asks for its
 * first ad at once, so a later showInterstitial can find it loaded, while banners load into views
 * the caller owns.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.AdMob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager
{
    private static final String TAG = "AdManager";
    // The ads library's sample interstitial unit.
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * One interstitial per manager, reused for every show; after the constructor it is asked for
     * again only when showInterstitial finds nothing loaded.
     */
    private InterstitialAd interstitialAd;

    public AdManager(Context context)
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAdmobBanner(AdView adView)
    {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one has loaded; otherwise asks for another, for the next time.
     */
    public void showInterstitial()
    {
        Log.d(TAG, "Interstitial requested");
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

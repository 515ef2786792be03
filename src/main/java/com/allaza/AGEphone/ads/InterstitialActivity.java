/*
 * Screen that only hosts a publisher interstitial ad. It requests the ad as soon as it is created
 * and shows it once loaded. It finishes itself when loading fails or when the ad is closed, and
 * other code opens it through start.
 */
package com.allaza.agephone.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialActivity extends BaseActivityClasses.BaseActivity
{
    private static final String LOG_TAG = "InterstitialActivity";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private PublisherInterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ManagedLog.d(LOG_TAG, "onCreate");

        Context context = ApplicationBase.getContext();

        // The ad is built with the application context rather than with this activity.
        this.interstitialAd = new PublisherInterstitialAd(context);
        this.interstitialAd.setAdUnitId(AD_UNIT_ID);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        this.interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int error)
            {
                ManagedLog.d(LOG_TAG, "onAdFailedToLoad error = %s", getErrorReason(error));

                // Without an ad there is nothing to show, so the screen closes at once.
                finish();
            }

            @Override
            public void onAdLoaded()
            {
                ManagedLog.d(LOG_TAG, "onAdLoaded");

                // Shows the ad as soon as it arrives; showInterstitial checks isLoaded again
                // before showing.
                showInterstitial();
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();

                finish();
            }
        });

        this.interstitialAd.loadAd(adRequest);
    }

    public void showInterstitial()
    {
        if (this.interstitialAd.isLoaded())
        {
            this.interstitialAd.show();
        }
    }

    /**
     * No new-task flag is added, so the context passed must be able to start activities directly;
     * the receiver passes the main activity.
     */
    static void start(Context context)
    {
        Intent intent = new Intent(context, InterstitialActivity.class);
        context.startActivity(intent);
    }

    /**
     * Maps the four known load error codes to log text; any other code gives an empty string.
     */
    private String getErrorReason(int errorCode)
    {
        String errorReason = "";
        switch (errorCode)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a full-screen ad that
// reports each load as loaded, later, on the main thread, and shows as a plain placeholder dialog
// whose closing reports onAdClosed. It says "Non-personalized ad" when its request asked for one.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded, loading;
    private AdRequest request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Every load succeeds here and onAdFailedToLoad is never called, while the real SDK can fail
     * to fill a request.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Opens the dialog whether or not a load has finished, unlike the real ad, which shows only
     * once loaded.
     */
    public void show() {
        loaded = false;
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        new AlertDialog.Builder(context)
                .setMessage(extras != null && "1".equals(extras.getString("npa")) ? "Non-personalized ad" : "Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                })
                .show();
    }
}

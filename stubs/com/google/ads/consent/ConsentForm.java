// Stand-in for Google's consent SDK, which no registry here serves: load() reports the form as
// loaded, later, on the main thread; show() opens a plain dialog with the options the builder
// enabled, and a choice closes it with that status.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder builder;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Always reports loaded and never calls onConsentFormError, unlike the real SDK, which fetches
     * the form and can fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                builder.listener.onConsentFormLoaded();
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        final List<ConsentStatus> choices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (builder.personalized) {
            choices.add(ConsentStatus.PERSONALIZED);
            names.add("Personalized ads");
        }
        if (builder.nonPersonalized) {
            choices.add(ConsentStatus.NON_PERSONALIZED);
            names.add("Non-personalized ads");
        }
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ad consent")
                .setCancelable(false)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The ad-free flag is always false here, while the real form can offer an
                        // ad-free choice.
                        builder.listener.onConsentFormClosed(choices.get(which), false);
                    }
                })
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        /**
         * privacyUrl is ignored in this stub, while the real form links to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}

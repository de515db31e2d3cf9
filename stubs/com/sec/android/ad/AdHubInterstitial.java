// Stand-in for the Samsung AdHub SDK's interstitial: startAd() shows a full-screen plain
// solid-colour placeholder over the activity. No network, no real ads.
package com.sec.android.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdHubInterstitial {
    private final Context context;

    public AdHubInterstitial(Context context, String id) {
        this.context = context;
    }

    public void startAd() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.rgb(30, 150, 70));
        dialog.setContentView(placeholder);
        dialog.show();
    }
}

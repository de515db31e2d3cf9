// Stand-in for the Samsung AdHub SDK's banner: a plain solid-colour placeholder of the ad's size,
// shown by startAd() and hidden by stopAd(). No network, no real ads.
package com.sec.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends View {
    private final AdSize size;

    public AdHubView(Context context, String id, AdSize size) {
        super(context);
        this.size = size;
        setBackgroundColor(Color.rgb(40, 90, 200));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.getWidth() * density + 0.5f), (int) (size.getHeight() * density + 0.5f));
    }

    public void startAd() {
        setVisibility(VISIBLE);
    }

    public void stopAd() {
        setVisibility(GONE);
    }
}

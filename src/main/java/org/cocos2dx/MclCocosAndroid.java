/*
 * Keeps one static activity reference and uses it for banner and interstitial ads, text measuring
 * with cached asset typefaces, screen and manifest queries, URL opening, the keep-screen-on flag
 * and network checks. A non-null setContext call must come before getDPI, openURL, setKeepScreenOn
 * or showSamsungAdhubInterstitial, which dereference the activity without a guard. Ad ids are
 * stored even when no activity exists, so a later setContext builds both ads for the new activity.
 * View work is posted with runOnUiThread, so the ad fields are filled only after the init call has
 * returned.
 */
package org.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sec.android.ad.AdHubInterstitial;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.info.AdSize;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MclCocosAndroid {
    /**
     * Set only by a non-null setContext call; a null call leaves the last activity in place.
     */
    private static Activity activity;
    
    /**
     * Null until the UI-thread runnable in initSamsungAdhubBanner runs, and reset to null by
     * setContext(null).
     */
    private static AdHubView adView;
    /**
     * True aligns the banner to the container top, false to the bottom; read each time layout
     * params are built.
     */
    private static boolean adsTop = true;
    
    /**
     * Kept so setContext can rebuild ads for a new activity; stay null until the matching init
     * method is called.
     */
    private static String bannerId, interstitialId;
    private static AdHubInterstitial adHubInterstitial;

    public static void setContext(Activity pContext) {
    	if (pContext == null) {
    		 if (adView != null) adView.stopAd();
    		 // Drop the ads bound to the old activity, so the next one gets its own.
    		 adView = null;
    		 adHubInterstitial = null;
    	} else {
    		activity = pContext;
	
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Scale the default text size so the sample text spans a fixed share of the average screen side
			Paint paint = new Paint();
			float w = 0.14f;
			// Integer division gives the mean side; with 1280x720 it is 1000 px, and a sample
			// width of 70 px gives 0.07, so the next line yields 0.14 / 0.07 = 2, doubling the
			// paint's default size.
			float l = paint.measureText("Qwertyuio") / ((dm.widthPixels + dm.heightPixels) / 2);
			l = w / l;			
			// Adding 0.5 before the int cast rounds to nearest; the next line then raises any
			// result below 10, such as 7, to 10.
			fontSizeDefault = (int) (paint.getTextSize() * l + 0.5);
			if (fontSizeDefault < 10) fontSizeDefault = 10;
			
			// The init methods skip creation while their ad object exists, which is why the null
			// branch clears both.
			if (bannerId != null) initSamsungAdhubBanner(bannerId);
			if (interstitialId != null) initSamsungAdhubInterstitial(interstitialId);
    	}
    }

    private static final int RC_REQUEST = 10001;
    public static void onStart() { }		
    public static void onStop() { }
    public static void onActivityResult(int request, int response, Intent data) { }
    
    /**
     * Returns 1 only for the exact string samsung_adhub; a null argument throws.
     */
    public static int isServiceAvailable(String service) {
    	if (service.equals("samsung_adhub")) {
    		return 1;
    	} else {
    		return 0;
    	}
    }
    
    /**
     * The id is stored first so it survives until an activity arrives; with no activity or an
     * existing banner nothing else happens.
     */
    public static void initSamsungAdhubBanner(String adBannerId) {
		bannerId = adBannerId;
		if (activity != null && adView == null) {
			activity.runOnUiThread( new Runnable() {
			    @Override
			    public void run() {
			    	adView = new AdHubView(activity, bannerId, AdSize.BANNER);
					adView.startAd();
					
					// The container fills the window so the alignment rule can pin the banner to
					// its top or bottom, and addContentView lays it over the existing content.
					RelativeLayout lContainerLayout = new RelativeLayout(activity);
				
					lContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					RelativeLayout.LayoutParams lViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lViewParams.addRule(adsTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
					adView.setLayoutParams(lViewParams);
				
					lContainerLayout.addView(adView);
					activity.addContentView(lContainerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			    }
			});
		}
    }

    /**
     * Only builds the interstitial; showing it is left to showSamsungAdhubInterstitial.
     */
    public static void initSamsungAdhubInterstitial(String adInterstitialId) {
    	interstitialId = adInterstitialId;
		if (activity != null && adHubInterstitial == null) {
			activity.runOnUiThread( new Runnable() {
			    @Override
			    public void run() {
			    	adHubInterstitial = new AdHubInterstitial(activity, interstitialId);
			    }
			});
		}
    }

    /**
     * Any nonzero flag means top. Layout is redone only when the value changes and a banner
     * exists; otherwise the value applies when the next banner is built.
     */
    public static void setSamsungAdhubBannerTop(int topFlag) {
    	boolean top = (topFlag != 0);
    	if (adsTop != top) {
    		adsTop = top;
    		if (adView != null) {
    			activity.runOnUiThread( new Runnable() {
    			    @Override
    			    public void run() {
						RelativeLayout.LayoutParams lViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lViewParams.addRule(adsTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
						adView.setLayoutParams(lViewParams);
    			    }
    			});
    		}
    	}
    }
    
    /**
     * Does nothing if the interstitial has not been built yet, for example while its creating
     * runnable is still pending.
     */
    public static void showSamsungAdhubInterstitial() {
		activity.runOnUiThread( new Runnable() {
		    @Override
		    public void run() {
		    	if (adHubInterstitial != null) {
		    		adHubInterstitial.startAd();
		    	}
		    }
		});
    }
    
    /**
     * Keyed by asset path and filled by get; entries are never removed.
     */
    private final static HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();
    
    // Height and width are packed into one int as height * 30000 + width
    public static int measureText(String text, String pFontName, int pFontSize) {		
		Paint paint = newPaint(pFontName, pFontSize);
		int width = (int) paint.measureText(text);
		int height = (int) paint.getFontSpacing();
		// For height 40 and width 250 this gives 1200250, so height is value / 30000 and width
		// value % 30000 while width stays below 30000.
		return 30000 * height + width;
    }
    
    public static int getDPI() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}
	
	/**
	 * Banner height in pixels, or 0 without a banner; a banner not yet laid out also reports 0.
	 */
	public static int getViewIndents() {
		return (adView != null) ? adView.getHeight() : 0;
	}
    
    /**
     * Stays 0 until the first non-null setContext call.
     */
    private static int fontSizeDefault;    
    public static int getDefaultFontSize() {    	
    	return fontSizeDefault;
    }
    
    /**
     * Failures, such as no app able to handle the URI, are swallowed.
     */
    public static void openURL(final String urlString) {
		activity.runOnUiThread( new Runnable() {
		        @Override
		        public void run() {
		            try {
		                Intent i = new Intent(Intent.ACTION_VIEW); 
		                i.setData(Uri.parse(urlString));
		                activity.startActivity(i); 
		            } catch (Exception e) { }
		        }
		    });
    }
    
    /**
     * Reads the app's manifest meta-data; a missing key gives null, while any exception, such as
     * absent meta-data, leaves the empty string.
     */
    public static String getProp(String prop) {
    	String s = "";
	    try {
    	    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    	    s = ai.metaData.getString(prop);
    	    
    	} catch (Exception e) {
    	}
	    return s;
    }
    
    /**
     * Window flags are changed on the UI thread; nonzero sets the flag and zero clears it.
     */
    public static void setKeepScreenOn(final int flag) {  	
		activity.runOnUiThread( new Runnable() {
		            @Override
		            public void run() {
		          	if (flag != 0) {
			          	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			        } else {
			        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			        }
		            }
		        });
    }
    
    /**
     * Synchronized so concurrent callers do not race on the HashMap; if createFromAsset throws,
     * nothing is cached and the exception reaches newPaint.
     */
    private static synchronized Typeface get(final Context pContext, final String pAssetName) {
		if (!sTypefaceCache.containsKey(pAssetName)) {
			Typeface typeface = Typeface.createFromAsset(pContext.getAssets(), pAssetName);
			sTypefaceCache.put(pAssetName, typeface);
		}
		return sTypefaceCache.get(pAssetName);
	}
	
    /**
     * On a failed asset load, including a null activity, the catch falls back to a system family
     * of the same name.
     */
    private static Paint newPaint(String pFontName, int pFontSize) {
		Paint paint = new Paint();
		paint.setTextSize(pFontSize);
		paint.setAntiAlias(true);
	
		try {
			Typeface typeFace = get(activity, pFontName);
			paint.setTypeface(typeFace);
		} catch (Exception e) {
		    Log.e("MclCocosAndroid", "error to create ttf type face: " + pFontName);
			paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
		}
	
		paint.setTextAlign(Align.LEFT);
	
		return paint;
	}
    
    /**
     * Encodes bytes as lowercase hex, high nibble first, two chars per byte; for example bytes
     * 0x1F and 0xA0 give 1fa0, and null or empty input gives the empty string.
     */
    private static String BufToStr(byte[] data) {
    	String s = "";
    	if ((data != null) && (data.length != 0)) {
    		StringBuilder sb = new StringBuilder();
    		sb.setLength(data.length * 2);
    		int n;
    		int dest = 0;
    		for (int i = 0; i < data.length; i++) {
    			// Masking stops sign extension, so byte -96 becomes 160 before the nibbles are
    			// split.
    			n = data[i] & 0xFF;
    			int v = n >> 4;
    			if (v < 10) {
    				sb.setCharAt(dest++, (char) (v + '0'));
    			} else {
    				sb.setCharAt(dest++, (char) (v + 'a' - 10));
    			}
    			v = n & 15;
    			if (v < 10) {
    				sb.setCharAt(dest++, (char) (v + '0'));
    			} else {
    				sb.setCharAt(dest++, (char) (v + 'a' - 10));
    			}
    		}
    		s = sb.toString();
    	}
    	return s;
	}

    /**
     * Reverses BufToStr; returns null for null, empty or odd-length input, and only digits and
     * lowercase a to f map to nibbles 0 to 15.
     */
    private static byte[] StrToBuf(String hex) {
    	byte[] data = null;
    	if ((hex != null) && (hex.length() != 0) && ((hex.length() & 1) == 0)) {
    		int size = hex.length() / 2;
    		data = new byte[size];
    		int src = 0;
    		for (int i = 0; i < size; i++) {
    			char ch = hex.charAt(src++);
    			int n1;
    			if (ch >= '0' && ch <= '9') {
    				n1 = ch - '0';
    			} else {
    				n1 = ch - 'a' + 10;
    			}
    			
    			ch = hex.charAt(src++);
    			int n2;
    			if (ch >= '0' && ch <= '9') {
    				n2 = ch - '0';
    			} else {
    				n2 = ch - 'a' + 10;
    			}
    			
    			// For the pair a0, n1 is 10 and n2 is 0, giving 160, stored as byte -96.
    			data[i] = (byte)((n1 << 4) + n2);
    		}		
    	}
    	return data;
    }

    /**
     * Returns 1 if any network reports CONNECTED, otherwise 0; any exception, including a null
     * activity, also yields 0. Only local network state is checked, not whether a server is
     * reachable.
     */
    public static int isConnectedToInternetQuick() {
    	boolean connectedNetwork = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							connectedNetwork = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return connectedNetwork ? 1 : 0;
    }
    
    /**
     * Sends a real HTTP GET only after the quick check passes, so it blocks the calling thread for
     * up to a 3 s connect plus 5 s read timeout. Any reply counts as success since the status is
     * not inspected, and any exception gives false.
     */
    public static boolean isConnectedToInternet() {
		boolean responded = false;
		if (isConnectedToInternetQuick() != 0) {
			HttpGet requestTest = new HttpGet("http://www.google.com");
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			try {
				client.execute(requestTest);
				responded = true;
			} catch (Exception e) {
			}
			// Runs on both the success and the failure path, since the catch swallows the
			// exception.
			client.getConnectionManager().shutdown();
		}
		return responded;
    }
}

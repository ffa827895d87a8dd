/*
 * Hosts a Unity game view inside a native activity and connects it to Android services: ads,
 * in-app billing, achievements, analytics and scheduled notifications. Static entry methods turn
 * requests into message codes handled by a Handler built in onCreate, which moves the view work
 * onto the main thread. These methods rely on onCreate having set the static handler, billing
 * helper, tracker, ad mediator and schedule client first. Purchase results, consumed coin packs
 * and finished reward videos report back by sending "true" or "false" to the Receiver method of
 * the ExternalInterfaceHandler object. A static RemoveAds flag, set from saved preferences, owned
 * inventory or a new purchase, suppresses interstitials, banners and the exit dialog.
 */
package com.alnetro.fishing3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dumadu.pushnotification.ScheduleClient;
import com.fungamesandapps.admediator.AdMediator;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.vungle.sdk.VunglePub;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Activity that owns the Unity player and receives reward-video callbacks from both the Unity Ads
 * and Vungle listeners it implements.
 */
public class Fishing3D extends NativeActivity implements IUnityAdsListener,VunglePub.EventListener
{
	
    
    /**
     * Message codes read by the switch in the handler built in onCreate; each value must stay
     * distinct or two requests would run the same case.
     */
    private static final int SHOW_INTRESTITIAL = 1;
    private static final int SHOW_BANNER_BOTTOM = 2;
    private static final int SHOW_BANNER_TOP = 3;
    private static final int HIDE_BANNER = 4;
    private static final int SHOW_EXIT = 5;
    private static final int GOOGLE_LOGIN = 6;
    private static final int TOAST = 7;
    
    /**
     * Set in onCreate; every static request method dispatches through it, so calling one before
     * onCreate has run fails on a null handler.
     */
    private static Handler handler;
    
    /**
     * Shared text slot for the TOAST case; showToastMsg and purchaseItem write it just before
     * dispatching, and the handler copies it out at once.
     */
    private static String toastMsg;
    /**
     * Stays null until a GOOGLE_LOGIN connection reports onConnected; while null, achievements are
     * stored locally and showAchievements starts a sign-in instead.
     */
    private static GoogleApiClient gamesClient;
    private static boolean exit = false;
    /**
     * Created in onCreate; lifecycle, focus, configuration and input events are all forwarded to
     * it.
     */
    protected UnityPlayer mUnityPlayer;
    private FrameLayout layout;
    private static ScheduleClient scheduleClient;
    private static Tracker tracker;
    private static GoogleAnalytics analytics;
    
    //Dfp
    private PublisherAdView dfpBanner;
    private PublisherInterstitialAd dfpInterstitial;
    /**
     * Static so the static showInterstitial and showVideo paths can reach the instance built in
     * onCreate.
     */
    private static AdMediator admediator;
    
    /**
     * Read at request time by every ad path; true means no banner, no interstitial, and the exit
     * request closes the activity without asking.
     */
    private static boolean RemoveAds = false;
    
    /**
     * Decor view of the window; onWindowFocusChanged sets the immersive flags on it.
     */
    private View mDecorView;// For turning it full screen sticky mode..
    
    
    /**
     * False until the billing setup callback succeeds, so a purchase requested before setup
     * finishes only shows a toast.
     */
    private static boolean isBillingSupported = false;

    /**
     * Public key handed to the billing helper under the "com.google.play" store name in onCreate.
     */
    private static final String base64EncodedPublicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjVknRTtf1nasKLWnbp16wW6/XSUNyJWDT6vjL5GKZz2QANQIFxHrn4TcpJJf69L1xEVgE28M6zNIqcNHReQ9RG73ot6gwOu5elJstcJNqowv8jBylVrpsa7DZAZ5rDDrOn85bG1K7877hkcDaStU6g20IdIMo2oBwdiAA75XTB/+/owRjW6OqRxB3W/mBXt1LfsBubUDZTSYZG7kmSkn8+niOx3MUHh8aFNqZoDHOuGh/HQXFKJzSezeltLDyfm1cSLGYhqZIDSW0MwfGtMP6YWgtbt0sarN3DgwQ8xakmDG/68VmpZGVnXjOiMDFVP1xkFHOAtA5bzXaMuMvh0PkwIDAQAB";
    /**
     * Public key handed to the billing helper under the second store name in onCreate.
     */
    private static final String SLIDEME_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtDOX/TOaZK8HgW13LNY/55RL3sKkuyXLHWKOPNCfKEg2tB6Th+cxmq9fP0oHaUkTIKT1xA/0g9jEcsG4pRFMxpiDcgl5fLzCZM71uCdGap7hSxKC7pALp0BltNIDvHhPFKVl73fPyEcP3wqQcKFcO/BUEiNu8WjSTaEUeSnF8tw+e9piGb9jPMoT9e3PDfkC3rfGk/dGaUf2pQSIYjqYU8Y6pf3cdTxMsjZWAdABdT9T27aLpJCrZWcyZBrZVJVv7AKqtNaQkXNrGvtdX4rWNGXg6+fV9z4xV5qvpFodFEYJTE/5VZNz0IeiIyfJuY3Emfi2ECyxtYIEjgnavS4e6wIDAQAB";
 
    /**
     * Non-consumable product: it stays owned, so the inventory query can restore the ad-free
     * state; the coin SKUs below are consumed after purchase so they can be bought again.
     */
    private static final String REMOVE_ADS_SKU = "com.fishing.removeads";
    private static final String COINS_SKU_5000 = "com.fishing.coins5000" ;
    private static final String COINS_SKU_10000 = "com.fishing.coins10000";
    private static final String COINS_SKU_25000 = "com.fishing.coins25000";
    private static final String COINS_SKU_50000 = "com.fishing.coins50000";
    private static final String COINS_SKU_100000 = "com.fishing.coins100000";
    
    // On request code for onActivity result
    private static final int RC_INAPP = 20001;

    /**
     * Built in onCreate; null until then, so purchaseItem and onActivityResult need onCreate to
     * have run.
     */
    private static OpenIabHelper billingHelper;
    
    
    /**
     * Order matters here: the content view must be set before the game frame and banner are looked
     * up, and the handler must exist before any static request arrives.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDecorView = getWindow().getDecorView();
        setContentView(R.layout.unity_game_screen);
        layout = findViewById(R.id.game_view);
        // Clears the surface callback that NativeActivity registers in super.onCreate, so the
        // native layer does not claim the window surface and the Unity view added below can draw
        // to it.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        
        // The Unity player's view is placed inside the game_view frame of the layout, beside the
        // banner view.
        mUnityPlayer = new UnityPlayer(this);
        layout.addView(mUnityPlayer.getView());
        // LocalNotification
        scheduleClient = new ScheduleClient(this);
        // Binds the notification scheduling service; onStop unbinds it.
        scheduleClient.doBindService();
     
        // GoogleAnalytics
        analytics = GoogleAnalytics.getInstance(this);
    	tracker = analytics.newTracker(getString(R.string.ga_trackingId));
    	tracker.enableAutoActivityTracking(true);
        
    	//Dfp
    	dfpBanner = this
				.findViewById(R.id.banner);
		
		// Banner requests are limited to one fixed 200 by 50 size.
		dfpBanner.setAdSizes(new AdSize(200, 50));
        
     // initialize Ad Mediator
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Lifts the main-thread policy so the ad network set-up below can do disk or network work
        // on this thread without a StrictMode violation.
        StrictMode.setThreadPolicy(policy);
        
        
        admediator = new AdMediator();
        try {
			// An IOException is only printed; start-up continues and admediator stays assigned.
			admediator.initAdNetworks(this.getClass().getPackage().getName(), this,
					true);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Maps each store name to the key the billing helper should check purchases against.
        Map<String, String> storeKeys = new HashMap<String, String>();
        storeKeys.put("com.google.play", base64EncodedPublicKey);
        storeKeys.put("SlideME", SLIDEME_PUBLIC_KEY);
        
        billingHelper = new OpenIabHelper(this, storeKeys);

        
    
        // Setup is asynchronous; on success it flags billing as available, runs UpdateAlertTask
        // only when the connected store's name contains "google", then queries inventory to
        // restore RemoveAds.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Fishing3D.isBillingSupported = false;
                    return;
                }
                Fishing3D.isBillingSupported = true;
                if(billingHelper.getConnectedAppstoreName().contains("google")) {
                	//Using Market Store
                	new UpdateAlertTask().execute(Fishing3D.this);
                }
                billingHelper.queryInventoryAsync(inventoryFinishedListener);
            }
        });
        
        // Each case wraps its view work in runOnUiThread because the static methods below call
        // handleMessage directly, on whatever thread called them.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case SHOW_INTRESTITIAL:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                                         // RemoveAds is checked again when the runnable runs, so a
                                         // purchase completed between dispatch and run still
                                         // blocks the interstitial.
                                         if (!RemoveAds){
                                        	 admediator.showInterstitial(false);
                                         }
                                    }
                                });
                        
                        break;
                    }
                    case SHOW_BANNER_BOTTOM:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                                        // Top and bottom placement differ only in the alignment
                                        // rule; both centre the banner horizontally and show it.
                                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        dfpBanner.setLayoutParams(adParams);
										dfpBanner.setVisibility(View.VISIBLE);
                                    }
                                });
                        
                        break;
                    }
                    case SHOW_BANNER_TOP:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {

                            public void run() {
                                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        dfpBanner.setLayoutParams(adParams);
										dfpBanner.setVisibility(View.VISIBLE);
                            }
                        });
                        
                        break;
                    }
                    case HIDE_BANNER:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                            	// GONE rather than INVISIBLE, so the hidden banner takes no layout
                            	// space.
                            	dfpBanner.setVisibility(View.GONE);
                            }
                        });
                        
                        break;
                    }
                    case SHOW_EXIT:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                            	nativeExitPopup();
                            }
                        });
                        
                        break;
                    }
                    // showAchievements without a games client signs in here; once connected,
                    // gamesClient is set and the next call opens the achievements screen.
                    case GOOGLE_LOGIN:{
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                            	final GoogleApiClient client = new GoogleApiClient.Builder(Fishing3D.this)
                            			.addApi(Games.API).build();
                            	client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            		public void onConnected(Bundle connectionHint) {
                            			// Only a successful connection publishes the client; a
                            			// suspension leaves gamesClient as it is.
                            			gamesClient = client;
                            		}

                            		public void onConnectionSuspended(int cause) {
                            		}
                            	});
                            	client.connect();
                            }
                        });
                        
                        break;
                    }
                    case TOAST:{
                    	// Copied before posting so a later showToastMsg that overwrites toastMsg
                    	// cannot change the text of this toast.
                    	final String text = toastMsg;
                    	Fishing3D.this.runOnUiThread(new Runnable() {
                            public void run() {
                            		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                            }
                        });
                        
                        break;
                    }
                }
            }
        };
        
  
        // Preference "isFull" in the "RemoveAds" file seeds the flag at start; this class reads it
        // but never writes it, so later purchases live only in the static field.
        SharedPreferences prefs = getSharedPreferences("RemoveAds", MODE_PRIVATE);
		boolean isFull = prefs.getBoolean("isFull", false); 
		 
		if(isFull)
			RemoveAds = true;
		else 
			RemoveAds = false; 
		
       // Immersive sticky mode needs API 19 (KitKat), so older devices keep the system bars.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    
		 	UiChangeListener(); 
		    } 
       
       // The listener set next receives onVungleView, which reports a fully watched video to
       // Unity.
       VunglePub.init(this, "com.alnetro.fishing3d");
       VunglePub.setEventListener(this);
       
    }
    
    
    @Override
   	protected void onStart() {
    
   		super.onStart();
   		// Every start, not only the first, reloads the banner and shows an interstitial unless ads
   		// are removed; on a first launch the flag comes only from preferences because the
   		// inventory query is still pending.
   		analytics.reportActivityStart(this);
   		
   		
   		if (!RemoveAds){
         		 dfpBanner.loadAd(new PublisherAdRequest.Builder().build());	
         		 admediator.showInterstitial(false);
   		}
   		
   		
   	}
    
    @Override
   	protected void onPause() {
   		super.onPause();
   		mUnityPlayer.pause();
   		VunglePub.onPause();
   		// Set here and cleared in onResume; nothing else in this class reads it.
   		paused = true;
   	}
    
    private boolean paused = false;
   	
   	@Override
   	protected void onResume() {
   		super.onResume();
   		mUnityPlayer.resume();
   		VunglePub.onResume();
   		if (paused) {
   			paused = false;
   		}
   		
   	}
   	
   	@Override
   	protected void onStop() {
   		super.onStop();
   		// Guards against onStop before onCreate assigned the static client.
   		if(scheduleClient != null)
   			scheduleClient.doUnbindService();
   		analytics.reportActivityStop(this);
   	}
   	
   	
   	@Override
   	protected void onDestroy(){
   		
   		// The Unity player is shut down before the activity's own teardown.
   		mUnityPlayer.quit();
   		super.onDestroy();
   		
   	}
    

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Regaining focus re-applies immersive mode, since dialogs and system UI can bring the
        // bars back.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) && hasFocus) { 
        mDecorView.setSystemUiVisibility( 
        		View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
        		   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
        		   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
        		   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar 
        		   View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar 
        		   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        		   
        		}
    }

    // Pass multiple-key events straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	
        // Multiple-key events go straight to Unity; every other action takes the normal dispatch
        // path, which ends in onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
        		return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
        
    }
    
    @Override public boolean onKeyUp(int keyCode, KeyEvent event){
    	
    		// Key releases are not handled by the activity at all; the return value is whatever
    		// Unity reports for the event.
    		return mUnityPlayer.injectEvent(event);
    	
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event){ return mUnityPlayer.injectEvent(event); }
    /**
     * Touch and generic motion events are also given wholly to Unity.
     */
    @Override public boolean onTouchEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }
    /*API12*/ @Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }
    

    
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // The billing helper sees each result first; only requests it does not claim reach the
        // default handling.
        if (!billingHelper.handleActivityResult(request, response, data)) {
            super.onActivityResult(request, response, data);
        }
    }
    
    
    /**
     * Starts a purchase for the given SKU; the outcome arrives later in purchaseFinishedListener,
     * and without billing support only a toast is shown and nothing is sent to Unity.
     */
    public static void purchaseItem(String item,Activity activity){
       if (isBillingSupported){
            billingHelper.launchPurchaseFlow(activity, item, RC_INAPP, purchaseFinishedListener, null);
       }else {
    	   Fishing3D.toastMsg = "Inapp Billing is not supported";
    	   Message msg = new Message();
           msg.what = TOAST;
           Fishing3D.handler.handleMessage(msg);
       }
    }
    
    /**
     * The RemoveAds check here avoids dispatching at all; the handler checks it again before
     * showing.
     */
    public static void showIntrestitial(Activity activity){
    	if(!RemoveAds){
	    	Message msg = new Message();
	        msg.what = SHOW_INTRESTITIAL;
	        Fishing3D.handler.handleMessage(msg);
    	}
    	
    }
    
    /**
     * pos true places the banner at the top, false at the bottom; nothing happens when ads are
     * removed.
     */
    public static void showBanner(boolean pos,Activity activity){
    	if(!RemoveAds){
	    	if(pos){
	    		Message msg = new Message();
	  		    msg.what = SHOW_BANNER_TOP;
	  		    Fishing3D.handler.handleMessage(msg);
	    	}else {
	    		Message msg = new Message();
	    	    msg.what = SHOW_BANNER_BOTTOM;
	    	    Fishing3D.handler.handleMessage(msg);
	    	}
    	}
    }
    
    /**
     * Both parameters are ignored; the banner is hidden wherever it was.
     */
    public static void hideBanner(boolean pos, Activity activity){
    	Fishing3D.hideBanner();
    }
    
    public static void hideBanner(){
    	Message msg = new Message();
	    msg.what = HIDE_BANNER;
	    Fishing3D.handler.handleMessage(msg);
    }
    
    /**
     * With ads removed the activity finishes at once; otherwise the confirmation dialog decides.
     */
    public static void showExitPopup(Activity activity){
    	if(RemoveAds){
    		 activity.finish();
    	} else {
    		Message msg = new Message();
 	        msg.what = SHOW_EXIT;
 	        Fishing3D.handler.handleMessage(msg);
    	}
    }
    

 	
 	 /**
 	  * Only written to the log by showVideoAds; nothing in this class changes it, so it always
 	  * logs 1.
 	  */
 	 static int  i = 1;
     public static void showVideoAds(Activity activity){
    	 
    	 	Log.e("call","i: " + i);
    	 	// Receiver gets its answer from the video's finish callbacks, not from the request.
    	 	admediator.showVideo();
    	 
     }
     
     /**
      * Shows msg as a short toast through the TOAST case.
      */
     public static void showToastMsg(String msg,Activity activity){
    	 toastMsg = msg;
		 Message toast = new Message();
    	 toast.what = TOAST;
    	 Fishing3D.handler.handleMessage(toast);
     }
     
     
     /**
      * Without a connected games client the unlock is recorded as true under the achievement code
      * in the "GameServices" preferences; this class never reads those entries back.
      */
     public static void unlockAchievement(String code,Activity activity){
    	 if(gamesClient != null){
    		 Games.Achievements.unlock(gamesClient, code);
    	 } else {
    		 SharedPreferences settings = activity.getSharedPreferences("GameServices", Activity.MODE_PRIVATE);
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putBoolean(code, true);
    			// Commit the edits!
    			editor.commit();
    	 }
     }
     
     /**
      * With no client, the first call only starts sign-in; the achievements screen opens on a
      * later call after onConnected has set gamesClient.
      */
     public static void showAchievements(Activity activity){
    	 if(gamesClient != null){
    		 activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gamesClient),5001);
    	 } else {
    		 Message msg = new Message();
             msg.what = GOOGLE_LOGIN;
             Fishing3D.handler.handleMessage(msg);
    	 }
     }
     
     public static void analyticsEvent(String code,Activity activity){
    	 // Each event is sent under the fixed category "Game" with the given code as its action.
    	 tracker.send(new HitBuilders.EventBuilder().setCategory("Game").setAction(code).build());
     }
     
     public static void analyticsScreen(String code,Activity activity){
    	 // Setting the screen name first makes the following screen-view hit, and later hits from
    	 // this tracker, carry that name.
    	 tracker.setScreenName(code);
    	 tracker.send(new HitBuilders.ScreenViewBuilder().build());
     }
     
     //localnotifications.
     
     public static void localNotification(String time,String msg,int Id,Activity activity){
    	 
    	 // Id picks the schedule and is also passed on as the notification id; ids other than 0
    	 // and 1 schedule nothing.
    	 switch(Id){
    	 
    	 case 0:
    		 // time must hold five underscore-separated integers: year, month, day, hour, minute;
    		 // fewer tokens throw NoSuchElementException and non-numbers throw
    		 // NumberFormatException.
    		 StringTokenizer st= new StringTokenizer(time,"_");
    		 int year= Integer.parseInt(st.nextToken());
    		 int month= Integer.parseInt(st.nextToken()); 
    		 int day= Integer.parseInt(st.nextToken());
    		 int hour= Integer.parseInt(st.nextToken());
    		 int minute= Integer.parseInt(st.nextToken());
    		  
    		  // Worked case: hour 1, minute 65 becomes hour 2, minute 5; subtracting 10 gives
    		  // minute -5, which borrows to hour 1, minute 55, so the alarm fires 1 h 55 min from
    		  // now.
    		  if (minute >= 60) {
    			  minute -= 60;
    			  hour++;
    		  }
    		  
    		  
    		  minute -= 10;
    		  
    		  if (minute < 0) {
    			  minute += 60;
    			  hour--;
    		  }
    		
    		 // Year, month and day are parsed but only logged; they do not affect the alarm time.
    		 Log.e("Callback",year + " " + month + " " + day + " " + hour + " " + minute);
    		  
    		 // hour and minute are offsets from now
    		 Calendar calender = Calendar.getInstance();
    		 // Calendar is lenient by default, so overflow rolls forward: at 23:30 plus 1 h 55
    		 // min, hour 24 and minute 85 normalise to 01:25 the next day.
    		 calender.set(Calendar.HOUR_OF_DAY, calender.get(Calendar.HOUR_OF_DAY) + hour);
    		 calender.set(Calendar.MINUTE, calender.get(Calendar.MINUTE) + minute);
      		  
      		 scheduleClient.setAlarmForNotification(calender,Id,msg);
      		 
    		break;
    	case 1:
    		Calendar calender1 = Calendar.getInstance();
    		// Case 1 fires tomorrow at 00:00; subtracting each field from itself sets the hour and
    		// minute to zero, while the seconds keep their current value.
    		calender1.set(Calendar.DATE, calender1.get(Calendar.DATE) + 1);
    		
    		calender1.set(Calendar.HOUR_OF_DAY,  calender1.get(Calendar.HOUR_OF_DAY) - calender1.get(Calendar.HOUR_OF_DAY));
    		calender1.set(Calendar.MINUTE,  calender1.get(Calendar.MINUTE) - calender1.get(Calendar.MINUTE));
    		
    		scheduleClient.setAlarmForNotification(calender1,Id,msg);
    		break;
    		
    	}
     }
     
     /**
      * Only writes to the log: one "new user" line for each package listed before a match, then
      * "game already Installed" and a stop if this game's package is found.
      */
     public static void checkingInstall(Activity activity){
    	 List<ApplicationInfo> packList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    	    for (ApplicationInfo packageInfo : packList) {
    	        if((packageInfo.packageName.equals("com.alnetro.fishing3d"))){
    	        		Log.e("packman","game already Installed");
    	        	break;
    	        }	
    	        else
    	        Log.e("packman","new user");
    	    }
     }
     
    
   
    
    // Inventory Listener
    private static IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // A failed query changes nothing; success only ever turns RemoveAds on, never off.
        public void onQueryInventoryFinished(IabResult result,
                Inventory inv) {

            if (result.isFailure()) {
               return;
            }

           //Check For RemoveAds
           Purchase premiumPurchase = inv.getPurchase(REMOVE_ADS_SKU);
            if (premiumPurchase != null)
              Fishing3D.RemoveAds = true;
        }
    };
    
    // Purchase listener
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures send "false"; the remove-ads SKU sends "true" at once; coin SKUs wait for the
        // consume result; any other SKU sends nothing to Unity.
        public void onIabPurchaseFinished(IabResult result,
                Purchase info) {
           if (result.isFailure()) 
            	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");
           else {
        	   if (info.getSku().equals(REMOVE_ADS_SKU)) 
        	   {
        		   Fishing3D.RemoveAds = true;
        		   UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
        	   }
        	   else if (info.getSku().equals(COINS_SKU_5000) || info.getSku().equals(COINS_SKU_10000) 
        			   || info.getSku().equals(COINS_SKU_25000) || info.getSku().equals(COINS_SKU_50000)
        			   || info.getSku().equals(COINS_SKU_100000)) 
        	   {
        		   // Consuming the coin purchase lets the same pack be bought again; Unity hears
        		   // the outcome only from consumeFinishedListener.
        		   billingHelper.consumeAsync(info, consumeFinishedListener);
        	   }
           }
        }
    };
    
    private static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	// Coins are reported as granted only after consumption succeeds; a failed consume sends
    	// "false" even though the purchase itself went through.
    	public void onConsumeFinished(final Purchase purchase, final IabResult result) {
    		if (result.isSuccess())
    			UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
    		else
    			UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");
    	}
    };

   
    
    /**
     * Re-applies immersive flags whenever the status bar becomes visible again; registered from
     * onCreate on API 19 and above only.
     */
    public void UiChangeListener() { 
    	final View decorView = getWindow().getDecorView(); 
    	decorView 
    	   .setOnSystemUiVisibilityChangeListener 
    	   (new View.OnSystemUiVisibilityChangeListener() { 
    	@Override 
    	public void onSystemUiVisibilityChange(int visibility) { 
    		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) { 
    		//The system bars are visible. Make any desired 
    		// adjustments to your UI, such as showing the action bar or 
    		// other navigational controls. 
    			decorView.setSystemUiVisibility( 
    			       View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
    			       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
    			       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
    			       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar 
    			       View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar 
    			       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
    			      ); 
    		} 
    		} 
    		});  
    	}  
  
    	

		
		/**
		 * Unity Ads readiness, start and error callbacks only log; the reward result comes from
		 * onUnityAdsFinish.
		 */
		@Override
		public void onUnityAdsReady(String placementId) {
			Log.d("Test List: ","Unityads loaded");
			
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			Log.d("Test List: ","Unityads onUnityAdsFinish: "+result);
			// Only COMPLETED earns the reward; SKIPPED and ERROR send "false".
			if(result != UnityAds.FinishState.COMPLETED){
				UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");
			}
			else{
				UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
			}
			
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			Log.d("Test List: ","Unityads failed to load");
			
		}

	
	@Override 
	public void onVungleView(double watchedSeconds, double totalSeconds) { 
	    // Reports a reward only when the watched time equals the total, for example 30 of 30
	    // seconds; 29 of 30 sends nothing, not "false".
	    if ((watchedSeconds / totalSeconds) == 1.0) {
	       UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
	    }
	}
	
	@Override
	public void onVungleAdStart() {
		
	}
	
	@Override
	public void onVungleAdEnd() {
		
	}
    
		/**
		 * Built on the main thread by the SHOW_EXIT case; the dialog cannot be dismissed by back
		 * or outside taps, so only Yes, which finishes the activity, or No closes it.
		 */
		public void nativeExitPopup() {
			AlertDialog.Builder alertDialogBuilder = null;
			// The custom dialog style is applied through a theme wrapper only on API 11 and above.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				alertDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.AlertDialogCustom));
			} else {
				alertDialogBuilder = new AlertDialog.Builder(this);
			}

			alertDialogBuilder.setTitle(getString(R.string.app_name));

			// set dialog message
			alertDialogBuilder.setMessage("Do you want to exit ?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, close
							// current activity
							Fishing3D.this.finish();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});

			// create alert dialog

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();

		}
	
}

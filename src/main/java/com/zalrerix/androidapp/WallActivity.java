/*
 * Shows a home wall of nine image tiles, each of which starts a different section activity, and
 * handles the opt-in to push notifications. onCreate looks up the tiles by the IDs set in the
 * constructor, wires their click listeners and registers two broadcast receivers, which onDestroy
 * unregisters along with recycling the tile bitmaps. onResume reloads every tile picture for the
 * current orientation, retries push registration after an account authentication, and asks the
 * user once whether they want notifications. The receivers report subscribe results as toasts and
 * launch the account authentication intent, setting the pending flag that the next onResume reads.
 */
package com.zalrerix.androidapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.enImages.Activities.EnImagesActivity;
import com.zalrerix.androidapp.horoscope.HoroscopeActivity;
import com.zalrerix.androidapp.live.Live;
import com.zalrerix.androidapp.meteo.MeteoActivity;
import com.zalrerix.androidapp.section.ActualitySectionActivity;
import com.zalrerix.androidapp.section.EntertainmentSectionActivity;
import com.zalrerix.androidapp.section.SectionConstants;
import com.zalrerix.androidapp.section.SportSectionActivity;
import com.zalrerix.androidapp.tvprogram.TVProgramActivity;
import com.zalrerix.androidapp.utils.ConnectionAvailableChecker;
import com.zalrerix.androidapp.utils.DisplayOrientationChecker;
import com.zalrerix.androidapp.utils.DrawablesUnbinder;
import com.zalrerix.androidapp.video.VideoActivity;
import com.zalrerix.androidapp.xiti.XitiTag;
import com.dranelor.centralpush.PushManager;
import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.Prefs;

import java.io.File;

public class WallActivity extends Activity {
	
	// UPDATE_UI_ACTION is what PushManager broadcasts (package name + "updateUi")
    public static final String UPDATE_UI_ACTION = "com.zalrerix.androidapp" + Constants.INTENT_UPDATE_UI_SUFFIX;
    /**
     * Action the auth-permission receiver listens for; the broadcast must carry its data in an
     * "AccountManagerBundle" bundle extra or it is ignored.
     */
    public static final String AUTH_PERMISSION_ACTION = "com.google.ctp.AUTH_PERMISSION";
	private static final String TAG = LogUtils.getLogTag(WallActivity.class);	
	/**
	 * Extra key that only the actuality tile sends, always with the value false.
	 */
	private static final String RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY="runWallActivity";
	
	/**
	 * Per-instance number taken from nextid and put in front of every lifecycle log line, so
	 * successive instances can be told apart: the first instance logs "0 CREATE", the next "1
	 * CREATE".
	 */
	private final int id;
	/**
	 * An index into this array is also the index into wallImageView and screenShotsNames, and it
	 * picks the click target in onCreate, so all of them must keep the same order.
	 */
	private int[] imageViewID;
	private ImageView[] wallImageView;
	/**
	 * Base names of the tile pictures, read in onCreate from a string-array resource; it needs at
	 * least as many entries as imageViewID, or onResume throws ArrayIndexOutOfBoundsException.
	 */
	private String[] screenShotsNames;
	
	private static int nextid=0;
	
	
	public WallActivity() {
		super();
		this.id=WallActivity.nextid++;
		imageViewID=new int[] {
				R.id.twenty_min_TV_view_pic,
				R.id.le_live_view_pic,
				R.id.en_images_view_pic,
				R.id.articles_sport_view_pic,
				R.id.article_actuality_view_pic,
				R.id.article_entertainment_view_pic,
				R.id.meteo_view_pic,
				R.id.horoscope_view_pic,
				R.id.programme_view_pic
		};

		// Only sized here; the views are filled in onCreate, because they can't be looked up
		// before setContentView.
		wallImageView=new ImageView[imageViewID.length];
	}
	
    /**
     * Set just before the account authentication activity is started; the next onResume clears it
     * and retries push registration.
     */
    private boolean mPendingAuth = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	Log.d(TAG, id+" CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall);       
        
        screenShotsNames = getResources().getStringArray(R.array.all_screenshots_names);
        
        XitiTag.init(this, R.string.xiti_subdomain, R.string.xiti_site_id);
        
        
        //On initialise les listener des boutons
        for(int i=0; i<imageViewID.length;i++) {
        	// findViewById returns null for an ID missing from the layout, which would make the
        	// setOnClickListener calls below throw.
        	wallImageView[i]=(ImageView)findViewById(imageViewID[i]);
        }

        wallImageView[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,VideoActivity.class);
				startActivity(intent);
			}
		});

        wallImageView[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,Live.class);
				startActivity(intent);
			}
		});

        wallImageView[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,EnImagesActivity.class);
				startActivity(intent);
			}
		});

        wallImageView[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,SportSectionActivity.class);
				// The section is passed as a string resource ID, an int, not as the text itself.
				intent.putExtra(SectionConstants.SECTION_URL, R.string.sport);
				intent.putExtra(SectionConstants.SHOW_COVERTURE, false);
				startActivity(intent);
			}
		});

        wallImageView[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,ActualitySectionActivity.class);
				intent.putExtra(SectionConstants.SECTION_URL, R.string.actu_generale);
				intent.putExtra(SectionConstants.SHOW_COVERTURE, false);
				// Only the actuality section gets this extra, sent as false under the
				// runWallActivity key.
				intent.putExtra(RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY, false);
				startActivity(intent);
			}
		});

        wallImageView[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,EntertainmentSectionActivity.class);
				intent.putExtra(SectionConstants.SECTION_URL, R.string.arts_stars);
				intent.putExtra(SectionConstants.SHOW_COVERTURE, false);
				startActivity(intent);
			}
		});

        wallImageView[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,MeteoActivity.class);
				startActivity(intent);
			}
		});

        wallImageView[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,HoroscopeActivity.class);
				startActivity(intent);
			}
		});
		
        wallImageView[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(WallActivity.this,TVProgramActivity.class);
				startActivity(intent);
			}
		});

        // Register here to receive authentication requests
        registerReceiver(mAuthPermissionReceiver,
                new IntentFilter(AUTH_PERMISSION_ACTION));
        
        // Register here to receive messages when the service is subscribed
        // or unsubscribed
        registerReceiver(mUpdateUiReceiver,
                new IntentFilter(UPDATE_UI_ACTION));
        
        

    }

	@Override
	protected void onPause() {
	  super.onPause();
	  Log.d(TAG, id+" PAUSE");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, id+" STOP");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screenshots are looked for here first; the bundled drawables are only the fallback.
		final File cacheDir=getApplicationContext().getCacheDir();
		// One 16 KiB scratch buffer shared by every decode in the loop below rather than a new one
		// per image.
		byte[] bitmapBuffer=new byte[16*1024];
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inTempStorage = bitmapBuffer;

		final String packageName=getClass().getPackage().getName();
		
		String orientationString;
		
		// The chosen suffix is appended to each base name, so portrait and landscape use separate
		// pictures.
		if(DisplayOrientationChecker.isPortrait(this))
			orientationString="portrait";
		else
			orientationString="land";
			
		
		for(int i=0; i< wallImageView.length;i++) {
			
			// For a base name "x", portrait looks for the file and drawable "xportrait", landscape
			// for "xland".
			String pictureName=screenShotsNames[i]+orientationString;
			File imgFile =new File(cacheDir, pictureName);
			// decodeFile returns null when the file is missing or can't be decoded, which selects
			// the drawable fallback.
			Bitmap bitmap=BitmapFactory.decodeFile(imgFile.getAbsolutePath(),bfOptions);
			if(bitmap != null) {
				wallImageView[i].setImageBitmap(bitmap);
			}
			else {
				// Looks up a drawable with exactly the same name in the Java package of this
				// class, so every cached picture name needs a bundled drawable with that name.
				int drawableId=this.getResources().getIdentifier(pictureName, "drawable", packageName);
				Log.d(TAG, pictureName);
				// Decoded here, not taken from the shared drawable cache, as onDestroy recycles it.
				wallImageView[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
			}
		}
	  
	    // True only after mAuthPermissionReceiver started the authentication activity, so this
	    // runs on the resume that follows it.
	    if (mPendingAuth) {
	    	
            mPendingAuth = false;
            // Check to ensure the device has a registration ID associated.
            final String regId = C2DMessaging.getRegistrationId(this);
            // Null and empty both count as no registration, and only then is registration started
            // again.
            if (regId == null || "".equals(regId)) {
                PushManager.getInstance().registerToC2DM(this);
            }
        }
	    
	    SharedPreferences prefs = Prefs.get(this);
        // Defaults to true, so the question is asked on the first resume after install.
        boolean shouldAskUserForNotif = prefs.getBoolean(Constants.SHOULD_ASK_USER_FOR_NOTIF, true);
	    
		
	    
	    if (shouldAskUserForNotif) {
	        
	        // Without a network the flag stays true and the question comes back on the next
	        // resume; with a network it is cleared before the dialog shows, so the user is asked
	        // only once even if they dismiss the dialog.
	        if(!ConnectionAvailableChecker.isNetworkAvailable(WallActivity.this)) {
	            showMessage(getResources().getString(R.string.notif_error));
	        }
	        else {
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putBoolean(
	                Constants.SHOULD_ASK_USER_FOR_NOTIF, false
	            );
	            // commit writes synchronously, so the flag is stored before the dialog appears.
	            editor.commit();
	            
	            
	            new AlertDialog.Builder(this)
	            .setMessage(R.string.notificationQuestion)
	            .setTitle(R.string.app_name)
	            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
	                
	                public void onClick(DialogInterface dialog, int which) {                    
	                    register();
	                }
	            })
	            .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
	                
	                // Nothing to do for No, as the flag was already cleared above.
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	            .show();
	        }
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		Log.d(TAG, id+" START");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d(TAG, id+" REstart");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, id+" DESTROY");
		// Pairs with the two registerReceiver calls in onCreate; Android throws
		// IllegalArgumentException when a receiver that isn't registered is unregistered, so each
		// must be removed exactly once.
		unregisterReceiver(mAuthPermissionReceiver);
		unregisterReceiver(mUpdateUiReceiver);
		// Each tile bitmap was decoded in onResume for this view alone, so recycling it frees no
		// one else's image; the cast needs every tile to hold a BitmapDrawable, and setting null
		// afterwards drops the view's reference to the recycled bitmap.
		for(int i=0; i< wallImageView.length;i++) {
			((BitmapDrawable)wallImageView[i].getDrawable()).getBitmap().recycle();
			wallImageView[i].setImageBitmap(null);
		}
		XitiTag.terminate();
		// Hands the root wall view to DrawablesUnbinder, after the tile bitmaps are already
		// released.
		unbindDrawables(findViewById(R.id.wall_view));

		// Only a request; the runtime may ignore it.
		System.gc();
	}
	
	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater= getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// The base Activity returns true here, so the inflated menu is shown.
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Stays true only when the settings item is handled; false lets the system pass any other
	    // item on.
	    boolean valueReturned = true;
	    switch (item.getItemId()) {
	       case R.id.settings:
	           Intent intent = new Intent(this, SettingsActivity.class);
	           startActivity(intent);
	           break;
	        default:
	            valueReturned = false;
	    }
	    
	    return valueReturned;
	}
	
	private void unbindDrawables(View view) {
	    DrawablesUnbinder.unbindDrawables(view);
	  }
	
    /**
     * Called from the Yes button; the outcome arrives later as a broadcast to mUpdateUiReceiver.
     */
    protected void register() {
        // Trigger the registration
        PushManager.getInstance().registerToC2DM(this);
    }
	
    
    /**
     * Show a short toast message to user.
     * 
     * @param message
     */
    public void showMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }
	
    
	public void logMessage(String message) {
        Log.d(TAG, message);
    }

    private boolean resolvesOutsideApp(Intent intent) {
        // resolveActivity gives the component the intent would start, or null when none matches,
        // which makes the result false.
        ComponentName target = intent.resolveActivity(getPackageManager());
        // True only when a target exists and belongs to a package other than this app's.
        return target != null && !getPackageName().equals(target.getPackageName());
    }
	
    /**
     * Broadcast receiver that reports the result of a subscribe or unsubscribe request.
     */
    private final BroadcastReceiver mUpdateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            Bundle extras = intent.getExtras();
            
            if (extras != null) {
                // getBoolean returns false for a missing key, so a broadcast without
                // hasCpsResponded is reported as an unreachable server.
                boolean isResponseSuccess =  extras.getBoolean("hasCpsResponded");
                final String method = extras.getString("method");
    
                if (isResponseSuccess) {
                    logMessage("Connected to server");
                    
                    boolean gotErrorFromCps = extras.getBoolean("gotErrorFromCps");
                    
                    // A server that answered with an error still shows the generic error toast,
                    // while the logged error, data and message extras give the detail.
                    if (gotErrorFromCps) {
                        showMessage(getResources().getString(R.string.notif_error));
                        logMessage(extras.getString("error") + " / "
                                    + extras.getString("data") + "/" + extras.getString("message"));
                    } else {
                        // Any method other than "subscribe" is reported as a successful
                        // unsubscribe.
                        if (method.equals("subscribe")) {
                            logMessage("Subscribe ok");
                            Log.d(TAG, "last = " + extras.getString("last"));
                            showMessage(getResources().getString(R.string.notif_register_ok));
                        } else {
                            logMessage("Unsubscribe ok");
                            showMessage(getResources().getString(R.string.notif_unregister_ok));
                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.notif_error));
                    // Reached when the server did not answer, in which case no method or error
                    // extras are read.
                    logMessage("Can't reach server, check if server is online or your url");
                }
            }
        }
    };
    
    /**
     * Broadcast receiver that starts the authentication of this app from the user's
     * Google account when asked to.
     */
    private final BroadcastReceiver mAuthPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All authentication data is read from this nested bundle, not from the intent's
            // top-level extras.
            Bundle extras = intent.getBundleExtra("AccountManagerBundle");
            if (extras != null) {
                // The AccountManager KEY_INTENT entry holds the activity intent to start for the
                // user's permission.
                Intent authIntent = (Intent) extras.get(AccountManager.KEY_INTENT);
                if (authIntent != null && resolvesOutsideApp(authIntent)) {
                    // Clears the two URI-grant flags and keeps every other flag, so starting this
                    // intent grants the target no read or write access to URIs it carries.
                    authIntent.setFlags(authIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // Starts the account authentication activity
                    mPendingAuth = true;
                    // Runs only after mPendingAuth is set, so the onResume that follows the return
                    // from authentication retries the registration.
                    WallActivity.this.startActivity(authIntent);
                }
            }
        }
    };

}

/*
 * Builds and runs the app's main screen. onCreate starts crash reporting, loads API keys, shows a
 * splash ad, creates the shared promotion manager, registers the Player view with Services, and
 * wires a three-page ViewPager to a tab indicator and a banner ad. Ad and analytics SDKs are
 * driven from the lifecycle callbacks. A back press goes through onBackPressed, which shows a
 * not-yet-shown promotion once and otherwise calls exit(). exit() may show an interstitial before
 * leaving.
 */
package com.torvevex.simple.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.torvevex.simple.R;
import com.torvevex.simple.bus.ApiConfigLoader;
import com.torvevex.simple.controller.AdManager;
import com.torvevex.simple.controller.Services;
import com.torvevex.simple.player.Player;
import com.torvevex.simple.util.ApiConstants;
import com.torvevex.simple.util.AppConfig;
import com.torvevex.simple.util.EventLogger;
import com.mopub.mobileads.MoPubView;
import com.quabetia.promotion.promote.PromoteItem;
import com.quabetia.promotion.promote.PromoteManager;
import com.startapp.android.publish.StartAppAd;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private Player mPlayer;
	private MoPubView moPubView;
	/**
	 * Assigned inside the SectionsPagerAdapter constructor, so it stays null until onCreate builds
	 * the adapter.
	 */
	DownloadFragment downloadFragment;
	StartAppAd startAppAd = new StartAppAd(this);
	
    /**
     * Static and reassigned on every onCreate. MusicFragment reads its ad thresholds and flags
     * directly, so it must be set before any download button is clicked.
     */
    public static PromoteManager promoteManager;
	
	protected AdManager mAdManager = AdManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		// If hiding the action bar throws, for example when the theme has none, the exception is
		// swallowed and setup continues.
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
		}
		
		ApiConfigLoader.loadSoundCloudKeys(this);
		// The splash is requested before setContentView, with the saved state passed through.
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_main);
				
		promoteManager = new PromoteManager(this,
                ApiConstants.promoteUrl + getPackageName(),
                ApiConstants.marketUrlPrefix + getPackageName());

        PromoteManager.scheduleNotificationOnce(this);

		// The player view is initialised and handed to Services before the pager adapter and its
		// fragments are created.
		mPlayer = (Player) findViewById(R.id.mediaPlayer);
		mPlayer.initViews();
		Services.setPlayer(mPlayer);
	
		// Create the adapter that will return a fragment for each of the three primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With exactly three pages, a limit of 3 keeps every page's fragment alive, so swiping
		// never tears a page down.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.titles);
		titleIndicator.setViewPager(mViewPager);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, each time the activity is created.
		mNotificationManager.cancelAll();

		moPubView = (MoPubView)findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
		moPubView.loadAd();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here. Because onCreatePanelMenu returns false and
		// onCreatePanelView returns null, no options panel ever appears.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		mAdManager.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and the ad config is reloaded before the banner view is
		// destroyed.
		mPlayer.release();	
		mAdManager.reloadConfig();
		moPubView.destroy();
	}

	/**
	 * Each of the three buttons logs a different value: 1 for Get, 0 for Remind Later, -1 for No.
	 * Only Remind Later leaves the offer unmarked, so a later back press offers it again. Get
	 * opens the offer but does not leave the activity.
	 */
	private void showPromotionDialog(final PromoteItem item) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(item.getDescription());
        Resources resources = getResources();
        alertDialogBuilder.setIcon(new BitmapDrawable(resources, getFilesDir().getPath() + File.separator + "invisible.png"));

        alertDialogBuilder
                .setMessage(item.getDescription2())
                .setPositiveButton("Ok. Get it!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EventLogger.logEvent("offer clicked", "Get", item.getName(), 1L);

                                dialog.cancel();
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));

                                // The offer is marked as shown before the resolvability check, so
                                // it is not offered again even when no app can open its URL.
                                promoteManager.markPromoteShown();

                                // This avoids calling startActivity for an intent that nothing on
                                // the device can handle.
                                if (PromoteManager.isIntentResolvable(getApplicationContext(), intent)) {
                                    startActivity(intent);
                                }
                            }
                        });

        alertDialogBuilder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("offer remind later", "Later", item.getName(), 0L);

                dialog.cancel();
                exit();
            }
        });

        alertDialogBuilder.setNegativeButton("No!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventLogger.logEvent("offer declined", "No", item.getName(), -1L);

                        dialog.cancel();

                        promoteManager.markPromoteShown();

                        exit();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

	@Override
	protected void onPause() {	
		super.onPause();
	
		mAdManager.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
    public void onBackPressed() {
        // Only the first promotion is considered. While it exists and is not yet shown, the back
        // press opens the dialog instead of leaving.
        PromoteItem offer = promoteManager.getFirstPromote();

        if ( offer != null) {
            if( !offer.isShown()) {
                showPromotionDialog(offer);
            }
            else {
                exit();
            }
        }
        else {
            exit();
        }
    }

	private void exit() {
		// In non-debug builds the interstitial gets a chance to show first.
		if(!AppConfig.getInstance().isDebugEnabled()) {
			startAppAd.onBackPressed();
		}
		
		// This calls the superclass's back handling directly, which skips this class's override
		// and so cannot loop back into the promotion check.
		super.onBackPressed();
	}

	/**
	 * Android page adapter to handle page swipes in main activity.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * List order is page order: 0 is search, 1 is downloads, 2 is the library. Each tab title
		 * comes from its fragment's getTitle.
		 */
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(new MusicFragment());
			downloadFragment = new DownloadFragment();
			fragments.add(downloadFragment);
			fragments.add(new LibraryFragment());
		}

		@Override
		public Fragment getItem(int position) {
			// Valid positions are 0 to 2. The same instances are returned every time rather than
			// new fragments.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).getTitle(MainActivity.this);
		}
	}
}

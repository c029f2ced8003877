/*
 * Sets up the main screen and intercepts the back key to offer one promotion before leaving.
 * onCreate builds the promote and market URLs from the package name, hands them to a
 * PromoteManager and gives it the rate and banner buttons. On back press, an unshown first promote
 * item opens a dialog, and every other case exits through exitApp. The "Ok. Get it!" and "No!"
 * choices mark the item shown, so a later back press leaves directly, while "Remind Later" leaves
 * it unmarked.
 */
package com.quabetia.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.quabetia.promotion.promote.PromoteItem;
import com.quabetia.promotion.promote.PromoteManager;
import com.quabetia.promotion.util.Logger;
import com.startapp.android.publish.StartAppAd;

import java.io.File;

public class MainActivity extends Activity {
	
	/**
	 * onCreate appends the package name, so for a package a.b the promote URL becomes this base
	 * followed by a.b.
	 */
	public static String promoteBaseUrl = "http://promote.example/promote/";
	public static String marketUrlPrefix = "market://details?id=";
	public static String firstAppId = "YOUR_APP_ID_1";
	public static String secondAppId = "YOUR_APP_ID_2";

	/**
	 * Assigned in onCreate and read by onBackPressed and the dialog buttons.
	 */
	PromoteManager promotion;
	/**
	 * Bound to this activity when the field is initialised, and exitApp forwards back presses to
	 * it.
	 */
	StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.activity_main);
		
		String promoteUrl = promoteBaseUrl + getPackageName();
		String markeUrl = marketUrlPrefix + getPackageName();

		//initialize promotion manager
		promotion = new PromoteManager(this, promoteUrl, markeUrl);
		PromoteManager.scheduleNotificationOnce(this);

		// setup rate button
		Button rateButton = (Button) findViewById(AppResources.id.rateButton);
		promotion.setRateButton(rateButton);

		// setup banner button
		Button promoteButton = (Button) findViewById(AppResources.id.promoteButton);
		promotion.setBannerButton(promoteButton);
		
		// setup download button
		Button downloadButton = (Button) findViewById(AppResources.id.downloadButton);
		// This listener only logs the manager's ad count and enable flags.
		downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Logger.log("is show more ads " + promotion.getShowAdsCount());
            	Logger.log("is show more ads " + promotion.isStartAppEnabled());
            	Logger.log("is show more ads " + promotion.isAppNextEnabled());
            }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(AppResources.menu.main, menu);
		return true;
	}
	
	//popup a promote item
    private void showPromotionDialog(final PromoteItem promoteItem) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(promoteItem.getDescription());
        final Resources res = getResources();
        builder.setIcon(new BitmapDrawable(res, getFilesDir().getPath() + File.separator + "invisible.png"));
        builder.setMessage(promoteItem.getDescription2());
        
    	// Marks the item shown before opening its URL, so the next back press exits instead of
    	// showing the dialog again. This choice does not exit by itself.
    	builder.setPositiveButton("Ok. Get it!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id){
                dialog.cancel();
                // Open the promoted item's url
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(promoteItem.getUrl()));
                promotion.markPromoteShown();
                // Check there is app to receive the intent
                if (PromoteManager.isIntentResolvable(getApplicationContext(), intent))
                    startActivity(intent);
            }
        });
    	// Exits without marking the item, so it stays unshown and can be offered again.
    	builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id){
                dialog.cancel();
                exitApp();
            }
        });
        // Marks the item shown and exits in one step.
        builder.setNegativeButton("No!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id){
                dialog.cancel();
                promotion.markPromoteShown();
                exitApp();
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
    
	//show any promotion here 
	@Override
    public void onBackPressed() {
        // A missing or already shown item exits at once. An unshown item shows the dialog and
        // consumes this back press.
        PromoteItem promote = promotion.getFirstPromote();
        if (promote != null) {
        	if (!promote.isShown())
        		//show if promote is not show before
        		showPromotionDialog(promote);
        	else
        		//if the promote item is shown, exit app
        		exitApp();
        } else {
        	exitApp();
    	}
    }
    
	/**
	 * Runs the ad's back handling first. Calling super.onBackPressed then performs the default
	 * back behaviour without re-entering this class's override, which would loop back into the
	 * promotion check.
	 */
	private void exitApp() {
		startAppAd.onBackPressed();
        super.onBackPressed();
	}
}

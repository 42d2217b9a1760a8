/*
 * Shows a portrait-only about screen with an optional banner ad, and routes taps on its menu and
 * link views to other screens or outside apps. onCreate builds the ad view only when the publisher
 * id string is non-empty, so pAdview stays null otherwise. The onPause, onResume and onDestroy
 * hooks check for null before passing the lifecycle on to the ad. onClick is one handler that
 * dispatches on the tapped view's id. Menu entries other than R.id.mnKibleL close this screen
 * after starting the next one, while link entries leave it on the back stack.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

public class HakkindaActivity extends Activity{
	/**
	 * Null whenever the publisher id is empty, which is why every lifecycle hook below guards it.
	 */
	PublisherAdView pAdview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hakkinda);
		String admobid=getString(R.string.publisherid);
		// An empty id skips ad setup entirely, so no view is added to the ad container.
		if (!admobid.equals("")) {
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
		    PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

		    LinearLayout reklam = (LinearLayout)findViewById(R.id.anaReklamLayout );
			// Clearing the container first makes the new ad view its only child.
			reklam.removeAllViews();
			reklam.addView(pAdview);
		    
			pAdview.loadAd(adRequestBuilder.build());
		}
	}
	/**
	 * One handler for all clickable views; an id that matches no case does nothing, since the
	 * switch has no default.
	 */
	public void onClick(View v) {
    	switch (v.getId()) {
       
        case R.id.mnAnaSayfaL:
        	// Only closes this screen and returns to whatever started it.
        	finish();
		break;
		case R.id.mnKibleL:
			Intent intent = new Intent(this, KibleMapsActivity.class);
    	    // Unlike the other menu targets, this one keeps the about screen open, so back returns
    	    // here.
    	    startActivity(intent);
		break;
		case R.id.mnKutuphane:
			Intent ikutu = new Intent(HakkindaActivity.this, KutuphaneActivity.class);
			startActivity(ikutu);
			finish();
		break;
		case R.id.mnOnlineH:
			Intent ihatim = new Intent(HakkindaActivity.this, HatimActivity.class);
			startActivity(ihatim);
			finish();
		break;
		
		case R.id.mnKazalar:
			Intent ikazalar = new Intent(HakkindaActivity.this, KazalarActivity.class);
			startActivity(ikazalar);
			finish();
		break;
		case R.id.mnFazlasi:
			Intent ifazlasi = new Intent(HakkindaActivity.this, FazlasiActivity.class);
			startActivity(ifazlasi);
			finish();
		break;
		case R.id.banner:
			  
		      // startActivity throws ActivityNotFoundException if no installed app handles the
		      // URI, and nothing here catches it.
		      Intent browserac = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.vendor.example")); 
		      startActivity(browserac);
		      
		break;
		case R.id.mail:
			  
		      Intent browserac2 = new Intent(Intent.ACTION_VIEW,  Uri.parse("mailto:info@vendor.example")); 
		      startActivity(browserac2);
		      
		break;
		case R.id.hafizaL:
			Intent in = new Intent(Intent.ACTION_VIEW);
			// The store entries from here on open a market-scheme details page for a package id.
			in.setData(Uri.parse("market://details?id=com.draverio.hafiza"));
			startActivity(in);
		break;
		case R.id.annemL:
			Intent in2 = new Intent(Intent.ACTION_VIEW);
			in2.setData(Uri.parse("market://details?id=com.draverio.annem"));
			startActivity(in2);
		break;
		case R.id.askimL:
			Intent in3 = new Intent(Intent.ACTION_VIEW);
			in3.setData(Uri.parse("market://details?id=com.draverio.askim"));
			startActivity(in3);
		break;
		case R.id.halemiL:
			Intent in4 = new Intent(Intent.ACTION_VIEW);
			in4.setData(Uri.parse("market://details?id=com.draverio.halemi"));
			startActivity(in4);
		break;
		case R.id.ezanVL:
			Intent in5 = new Intent(Intent.ACTION_VIEW);
			// These two entries use web links instead of the market scheme.
			in5.setData(Uri.parse("http://itunes.apple.com/tr/app/ezan-vakitleri/id437447439?mt=8"));
			startActivity(in5);
		break;
		case R.id.bebekL:
			Intent in6 = new Intent(Intent.ACTION_VIEW);
			in6.setData(Uri.parse("http://itunes.apple.com/tr/app/baby-sitter/id447580337?mt=8"));
			startActivity(in6);
		break;
		}
	}
	@Override
    public void onPause() {
    	
        super.onPause();
       
        	if(pAdview!=null) {
        	 pAdview.pause();
        	}
        
    }
	@Override
    public void onDestroy() {
        if(pAdview!=null) {
       	 // The ad is destroyed before super.onDestroy so it is torn down while the activity still
       	 // exists.
       	 pAdview.destroy();
       	}
        super.onDestroy();
    }
	@Override
    public void onResume() {
        super.onResume();
        if(pAdview!=null) {
          pAdview.resume();
          }
    }
}

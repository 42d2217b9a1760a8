/*
 * Secondary menu screen. It shows the dahasi layout with an optional banner and sends each menu id
 * to its activity, finishing itself after each launch so it does not stay on the back stack. The
 * banner, when there is one, is paused, resumed and destroyed along with the activity.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;
import com.draverio.ezanvaktiold.zikirmatik.ZikirmatikActivity;

public class FazlasiActivity extends Activity {

	PublisherAdView pAdview;
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.dahasi);

String admobid = getString(R.string.publisherid);

// An empty publisher id leaves pAdview null, and the lifecycle methods check for that before
// touching it.
if(!admobid.equals(""))
{
pAdview = new PublisherAdView(this);
pAdview.setAdSizes(AdSize.SMART_BANNER);
pAdview.setAdUnitId(admobid);
PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
// Clears the ad area before the banner is added.
reklam.removeAllViews();
reklam.addView(pAdview);
pAdview.loadAd(adRequestBuilder.build());
}
}
public void onClick(View v){
   Intent intent=null;
   // Ids without a case fall through the switch and do nothing.
   switch(v.getId()){

// Finishing returns to the screen that opened this menu.
case R.id.mnAnaSayfaL:
 finish();
 break;
 case R.id.mnKibleL:
intent = new Intent(this,Compass.class);
startActivity(intent);
this.finish();
break;
 case R.id.mnKutuphane:
	 intent = new Intent(this,KutuphaneActivity.class);
      startActivity(intent);
      this.finish();
       break;
 case  R.id.mnOnlineH:
	 intent = new Intent(this,HatimActivity.class);
     startActivity(intent);
     this.finish();
        break;
case R.id.mnKazalar:
intent = new Intent(this,KazalarActivity.class);
startActivity(intent);
this.finish();
  break;
// Starts a fresh copy of this same menu and finishes the current one.
case R.id.mnFazlasi:
intent = new Intent(this,FazlasiActivity.class);
startActivity(intent);
this.finish();
  break;
  case R.id.mnZikirmatikL:
	  intent = new Intent(this,ZikirmatikActivity.class);
      startActivity(intent);
      this.finish();
     break;
case R.id.mnAyarlarL:
intent = new Intent(this,AyarlarActivity.class);
startActivity(intent);
this.finish();
 break;
case R.id.mnVakitlerL:
intent = new Intent(this,VakitlerActivity.class);
startActivity(intent);
this.finish();
 break;
case R.id.mnHicriL:
intent = new Intent(this,HicriTakvimActivity.class);
startActivity(intent);
this.finish();
 break;
case R.id.mnDiniL:
intent = new Intent(this,DiniGunlerActivity.class);
startActivity(intent);
this.finish();
 break;
case R.id.mnMekkeL:
intent = new Intent(this,MekkeActivity.class);
startActivity(intent);
this.finish();
 break;

case R.id.mnHatirlaticilar:
intent = new Intent(this,HatirlaticilarActivity.class);
startActivity(intent);
this.finish();
 break;
case R.id.mnHakkindaL:
intent = new Intent(this,HakkindaActivity.class);
startActivity(intent);
this.finish();
 break;
}
}
@Override
public void onPause() {
    super.onPause();
	if(pAdview!=null)
	{
	pAdview.pause();
	}
}
@Override
public void onDestroy() {
	// The banner is destroyed before super.onDestroy().
	if(pAdview!=null)
	{
	pAdview.destroy();
	}
	super.onDestroy();
}
@Override
protected void onResume() {
	super.onResume();
	if(pAdview!=null)
	{
	pAdview.resume();
	}
}
}

/*
 * Changes the phone's ringer on request, then closes without showing a layout. When the action is
 * SESSIZ it silences the ringer; otherwise it restores the mode passed in as durum. A partial wake
 * lock keeps the CPU awake during the change.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class CumaAyarActivity extends Activity {
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Cuma Vakti");
	    wl.acquire();
	    Intent intent = getIntent();
	    // Both extras are read with no check, so the starting intent must carry extras, including
	    // action.
	    String action = intent.getExtras().getString("action");
	    int oncekiDurum = intent.getExtras().getInt("durum");
	    if (action.equals("SESSIZ")){
	    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    	am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	    }else{
	    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    	// durum is passed straight to setRingerMode, so it must be one of the AudioManager
	    	// ringer mode values.
	    	am.setRingerMode(oncekiDurum);
	    }
	    wl.release();
	   finish();
	} 
}

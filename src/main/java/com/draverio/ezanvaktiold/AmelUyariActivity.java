/*
 * Alert screen that plays a sound as soon as it opens. On OK it opens AmelSoruEditActivity with
 * olay=soru, so the list opens for ticking only, and then closes itself.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class AmelUyariActivity extends Activity {
	MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amel_uyari_dialog);

		Button tmm = (Button) findViewById(R.id.button1);
		tmm.setText(getString(R.string.tamam));
		tmm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AmelSoruEditActivity.class);
				intent.putExtra("olay", "soru");
				startActivity(intent);
				finish();
			}
		});

		mp = MediaPlayer.create(this, R.raw.uyari3);
		mp.setVolume(0.8f, 0.8f);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mediaPlayer) {
				// Releasing on completion frees the player; the field is set to null so the
				// released player is not used again.
				mp.release();
				mp = null;
			}
		});
	}
}

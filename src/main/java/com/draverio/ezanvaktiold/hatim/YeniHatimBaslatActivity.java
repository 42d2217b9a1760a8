/*
 * Screen for starting a new hatim, either Quran or Cevsen depending on the isCevsen extra, on
 * behalf of the identifier passed in the intent. A toggle shows or hides an optional password
 * field. The start button checks the password length when the toggle is on, then calls HatimHelper
 * directly in its click handler and reacts to the returned number.
 */
package com.draverio.ezanvaktiold.hatim;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draverio.ezanvaktiold.R;

public class YeniHatimBaslatActivity extends Activity{
	boolean isCevsen=false;
	ToggleButton tb;
	LinearLayout sifreLayout;
	String kisiId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.hatim_baslat_dialog);
		
		Intent gelen=this.getIntent();
		// The intent must carry extras; a missing identifier leaves kisiId null, and that value is
		// sent to the helper as is.
		isCevsen=gelen.getExtras().getBoolean("isCevsen");
		kisiId=gelen.getExtras().getString("identifier");
        TextView baslik=(TextView)findViewById(R.id.textBaslik);
		if(isCevsen)
			baslik.setText("Cev\u015fen Hatimi Ba\u015flat");
		else
			baslik.setText("Kur'an Hatimi Ba\u015flat");
		sifreLayout=(LinearLayout)findViewById(R.id.sifreLayout);
		// Starts hidden; only the toggle listener below reveals it.
		sifreLayout.setVisibility(View.GONE);
		Button btnBaslat=(Button)findViewById(R.id.btnBaslat);
		Button btnTamam=(Button)findViewById(R.id.button1);
		btnTamam.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		

		tb=(ToggleButton)findViewById(R.id.toggleButton1);
tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
		{
			sifreLayout.setVisibility(View.VISIBLE);
			
		}
		else
		{
			sifreLayout.setVisibility(View.GONE);
		
		}
		
	}
});
btnBaslat.setOnClickListener(new View.OnClickListener() {
	
	public void onClick(View v) {
		if(v!=null){
		Button b=(Button)v;
		// The button stays disabled, showing the wait text, until a result comes back, so taps
		// meanwhile are ignored.
		b.setEnabled(false);
		b.setText(R.string.bekle);
		b.invalidate();
		
		HatimHelper hh=new HatimHelper();
		int donen=0;
		EditText et=(EditText)findViewById(R.id.editText1);
		if(tb.isChecked())
		{
		// Password length must be at least 4: "123" is rejected and the button restored, "1234" is
		// accepted.
		if(et.getText().length()<=3)
		{Toast.makeText(YeniHatimBaslatActivity.this, "\u015eifre en az 4 hane olmal\u0131d\u0131r!", Toast.LENGTH_LONG).show();
		b.setEnabled(true);
		b.setText("Ba\u015flat");
		b.invalidate();
		return;
		}
		else {
			if(isCevsen)
				donen=hh.cevsenBaslat(kisiId, et.getText().toString());
				else
				donen=hh.hatimBaslat(kisiId, et.getText().toString());
		}
		}
		else
		{
			// With the toggle off, the field's current text is still passed; an empty field
			// reaches the helper as an empty password.
			if(isCevsen)
				donen=hh.cevsenBaslat(kisiId, et.getText().toString());
				else
				donen=hh.hatimBaslat(kisiId, et.getText().toString());
		}
		// Follows the helper's return rule: negative means the server said "Max", 0 means failure,
		// a positive value is the new number. Only success closes the screen; otherwise the button
		// is restored for another try.
		if(donen<=0)
		{b.setEnabled(true);
		b.setText("Ba\u015flat");
		}
		if(donen<0)
			Toast.makeText(YeniHatimBaslatActivity.this, "Maksimum hatim say\u0131s\u0131na ula\u015f\u0131ld\u0131\u011f\u0131 i\u00e7in ba\u015flat\u0131lamad\u0131", Toast.LENGTH_LONG).show();
		else if(donen==0)
			Toast.makeText(YeniHatimBaslatActivity.this, getString(R.string.hatimbaslamadi), Toast.LENGTH_LONG).show();
		else
		{
			Toast.makeText(YeniHatimBaslatActivity.this, donen+" Numaral\u0131 Hatim Ba\u015flad\u0131!", Toast.LENGTH_LONG).show();
			finish();
		}
		}
		
	}
});

		
	}
}

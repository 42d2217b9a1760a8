package com.draverio.ezanvaktiold;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Reschedules the next adhan and warning alarms at boot, because AlarmManager alarms do not
 * survive a reboot.
 */
public class EzanVaktiBootupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VakitHelper vh = new VakitHelper(context);
		Vakit sonrakiVakit = new Vakit();
		
		// A missing or empty city stops here. An exception while reading it is swallowed and
		// scheduling goes on.
		try {
			if(vh.getSehir() ==null)
			{
				return;
			}
			if(vh.getSehir().equals(""))
			{
				return;
			}
		} catch (Exception e) {
		}
		if (!vh.isOutOfDate()) {
			sonrakiVakit = vh.getSonrakiVakit();
			if (sonrakiVakit.vakitSirasi > 0) {
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(sonrakiVakit.getVakitSaati());
				Intent intent2 = null;
				intent2 = new Intent(context,
						EzanOkuyanActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("vakitAdi", sonrakiVakit.vakitAdi);
				intent2.putExtra("vakitSirasi", sonrakiVakit.vakitSirasi);
				intent2.putExtra("saat", sonrakiVakit.vakitSaati.getTime());


				// Same request codes as the main screen, so whichever side schedules last replaces
				// the other's pending alarm.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						445326, intent2,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
						pendingIntent);

			}
			Vakit sonrakiUyari = new Vakit();
			sonrakiUyari = vh.getSonrakiUyari(sonrakiVakit.vakitSirasi);
			if (sonrakiUyari.vakitSirasi > 0) {
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(sonrakiUyari.getVakitSaati());
				Intent intent2 = null;
				intent2 = new Intent(context,
						UyariVerenActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("vakitAdi", sonrakiUyari.vakitAdi);
				intent2.putExtra("vakitSirasi", sonrakiUyari.vakitSirasi);
				intent2.putExtra("saat", sonrakiUyari.vakitSaati.getTime());
				intent2.putExtra("uyarisuresi", sonrakiUyari.sesId);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						445325, intent2,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
						pendingIntent);

			}
		}
		 // Times are re-downloaded only when stored data has run out and a WIFI or MOBILE network
		 // is connected. Failure is silent here.
		 if(vh.isRemainingOut())
		 {
		if(vh.HaveNetworkConnection())
		 {
			VakitleriYukleyici vy =new VakitleriYukleyici(context);
					if(vy.VakitleriGetir(vh.getUlke(), vh.getSehir()))
					{
						Toast.makeText(context, R.string.vakitleirkayitbasarili,
								Toast.LENGTH_SHORT).show();
					}
			}
		}
	}
}

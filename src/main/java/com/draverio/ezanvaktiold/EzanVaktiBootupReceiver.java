/*
 * Receiver that rebuilds the same adhan and warning alarms that the main activity's kur() sets,
 * from VakitHelper's stored times. It uses the same request codes 445326 and 445325 with
 * FLAG_CANCEL_CURRENT, so these alarms replace the activity's alarms instead of adding to them.
 * After that, if the stored times are running out and a network is up, it downloads new ones and
 * shows a toast on success.
 */
package com.draverio.ezanvaktiold;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;

public class EzanVaktiBootupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VakitHelper vh = new VakitHelper(context);
		Vakit sonrakiVakit = new Vakit();
		
		try {
			// Without a stored city there is nothing to schedule or download, so the receiver
			// stops here.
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
		// Alarms are armed only from current data; the warning lookup below depends on the
		// sonrakiVakit chosen here.
		if (!vh.isOutOfDate()) {
			sonrakiVakit = vh.getSonrakiVakit();
			if (sonrakiVakit.vakitSirasi > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(sonrakiVakit.getVakitSaati());
				Intent ezanIntent = new Intent(context,
						EzanOkuyanActivity.class);
				ezanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ezanIntent.putExtra("vakitAdi", sonrakiVakit.vakitAdi);
				ezanIntent.putExtra("vakitSirasi", sonrakiVakit.vakitSirasi);
				ezanIntent.putExtra("saat", sonrakiVakit.vakitSaati.getTime());


				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						445326, ezanIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						pendingIntent);

			}
			Vakit sonrakiUyari = vh.getSonrakiUyari(sonrakiVakit.vakitSirasi);
			if (sonrakiUyari.vakitSirasi > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(sonrakiUyari.getVakitSaati());
				Intent uyariIntent = new Intent(context,
						UyariVerenActivity.class);
				uyariIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				uyariIntent.putExtra("vakitAdi", sonrakiUyari.vakitAdi);
				uyariIntent.putExtra("vakitSirasi", sonrakiUyari.vakitSirasi);
				uyariIntent.putExtra("saat", sonrakiUyari.vakitSaati.getTime());
				uyariIntent.putExtra("uyarisuresi", sonrakiUyari.sesId);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						445325, uyariIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						pendingIntent);

			}
		}
		 // The download check runs whether or not alarms were armed above.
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

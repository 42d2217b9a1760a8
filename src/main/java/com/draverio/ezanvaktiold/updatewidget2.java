/*
 * A compact widget that shows the name of the next time and the time left until it, as HH:MM. It
 * uses the same alarm scheme as updatewidget: onEnabled sets a repeating minute alarm, onReceive
 * turns that broadcast into onUpdate for every placed instance, and onDisabled cancels it. The
 * alarm action differs, so each widget type keeps its own alarm.
 */
package com.draverio.ezanvaktiold;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.Date;

public class updatewidget2 extends AppWidgetProvider {


	/**
	 * Differs from updatewidget's action only by its suffix, so the two providers get separate
	 * PendingIntents, and cancelling one alarm leaves the other running.
	 */
	public static String EZAN_WIDGET_UPDATE = "com.draverio.ezanvakti.updatewidget.DKEZAN_WIDGET_UPDATE2";
   
    int fark = 0;

    @Override 
    public void onEnabled(Context context)
    { 
		super.onEnabled(context);
			        
        Intent intents = new Intent(EZAN_WIDGET_UPDATE);
         //Set Pending Intent for alarm
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        //Set repeated alarm
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
        long interval = DateUtils.MINUTE_IN_MILLIS;
        // One refresh a minute with the first due at once, on the non-waking elapsed clock as in
        // updatewidget.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime(),interval,pending);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        // The last widget is gone: the refresh alarm set in onEnabled stops.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(EZAN_WIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
    }


    @Override 
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
            // Only this provider's own action triggers the manual refresh; the standard widget
            // actions are handled by super.onReceive.
            if (EZAN_WIDGET_UPDATE.equals(intent.getAction())) {
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, ids);
            }
        
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        VakitHelper vh = new VakitHelper(context);
        
        Intent intent = new Intent(context, EzanVaktiActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.kwidget);
        updateViews.setOnClickPendingIntent(R.id.wLayout2, pendingIntent);
        // The label text comes from getVakitadi for the next time's index.
        updateViews.setTextViewText(R.id.wvakitadi, getVakitadi(context,vh.getSonrakiVakit().getVakitSirasi()));
        
        Date d = new Date();
        
        // Whole minutes until the next time; for example, 45 minutes shows "00:45" and 125 minutes
        // shows "02:05", in HH:MM form even under an hour.
        int dkfarki = (int)((vh.getSonrakiVakit().vakitSaati.getTime() - d.getTime()) / 60000);
        
        int saat = dkfarki / 60;
        int dk = dkfarki - (saat * 60 );
        
        String ssaat;
        if(saat < 10)
        	ssaat = "0" + saat;
        else
        	ssaat = String.valueOf(saat);
        
        String sdk;
        if(dk < 10)
        	sdk = "0" + dk ;
        else
        	 sdk = String.valueOf(dk) ;
        
        // Both texts are set to the base color on every update.
        updateViews.setTextColor(R.id.wkalansure, Color.rgb(225, 255, 255));
        updateViews.setTextColor(R.id.wvakitadi, Color.rgb(225, 255, 255));
        updateViews.setTextViewText(R.id.wkalansure, ssaat + ":" + sdk);        
        
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        
        
    }


	/**
	 * Maps the index to a label: 1 is sabaha, 2 and 3 are both ogleye, 4 ikindiye, 5 aksama and 6
	 * yatsiya; any other value returns an empty string, so the label is blank.
	 */
	private String getVakitadi(Context c, int vakitsirasi) {
		String vakitadi = "";
		
		switch(vakitsirasi){
			case 1:
				vakitadi = c.getString(R.string.sabaha);
				 break;
			case 2:
				
				vakitadi  = c.getString(R.string.ogleye);
				break;
			case 3:
				
				vakitadi = c.getString(R.string.ogleye);
				 
				break;
			case 4:
				
				vakitadi = c.getString(R.string.ikindiye);
				 
				break;
			case 5:
				
				vakitadi = c.getString(R.string.aksama);
				 
				break;
			case 6:
				
				vakitadi = c.getString(R.string.yatsiya);
				break;
		}
		
		return vakitadi;
	}
    
}

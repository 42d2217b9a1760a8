/*
 * A home-screen widget that shows today's six times, the city and the time left until the next
 * time, with the next one highlighted. onEnabled starts a repeating alarm that broadcasts
 * EZAN_WIDGET_UPDATE, onReceive catches that action and runs onUpdate for every placed instance,
 * and onDisabled cancels the alarm. onUpdate reads its data through VakitHelper, builds one
 * RemoteViews and pushes it to all ids. Within it, clearLayouts resets all colors before
 * setLayouts colors the next time, and that order lets the highlight win.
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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

public class updatewidget extends AppWidgetProvider {


	/**
	 * Action of the alarm broadcast. onEnabled and onDisabled build matching intents (same action,
	 * request code 0), so the cancel finds the PendingIntent that was set.
	 */
	public static String EZAN_WIDGET_UPDATE = "com.draverio.ezanvakti.updatewidget.DKEZAN_WIDGET_UPDATE";
    
    /**
     * Today's times, replaced on each onUpdate.
     */
    private Gun bugun = new Gun();
    private ParseUtil pu = new ParseUtil();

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
        // Cancelling first drops any alarm still registered with the same PendingIntent before the
        // new one is set.
        alarm.cancel(pending);
        // One refresh a minute, with the first one due at once.
        // ELAPSED_REALTIME does not wake the device; an alarm due while asleep fires on the next
        // wake.
        long interval = DateUtils.MINUTE_IN_MILLIS;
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
        // The base class handles the standard widget actions and calls the matching callbacks; the
        // custom action passes through it to the check below.
        super.onReceive(context, intent);
            if (EZAN_WIDGET_UPDATE.equals(intent.getAction())) {
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Ids of every placed instance of this provider, so one alarm refreshes all of
                // them.
                int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, ids);
            }
        
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        VakitHelper vh = new VakitHelper(context);
        
        this.bugun = vh.getBugun();
        
        Intent intent = new Intent(context, EzanVaktiActivity.class);
        // Tapping the widget layout opens EzanVaktiActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        
        updateViews.setOnClickPendingIntent(R.id.wLayout2, pendingIntent);
        updateViews.setTextViewText(R.id.wimsakvakti, pu.parseVakitToString(bugun.imsak));
        updateViews.setTextViewText(R.id.wgunesvakti, pu.parseVakitToString(bugun.gunes));
        updateViews.setTextViewText(R.id.woglevakti, pu.parseVakitToString(bugun.ogle));
        updateViews.setTextViewText(R.id.wikindivakti, pu.parseVakitToString(bugun.ikindi));
        updateViews.setTextViewText(R.id.waksamvakti, pu.parseVakitToString(bugun.aksam));
        updateViews.setTextViewText(R.id.wyatsivakti, pu.parseVakitToString(bugun.yatsi));

        // long city names use the small-text view
        if(vh.getSehir().length() >10){
        	// Exactly one of the two city views is visible after each update; an 11-letter name
        	// goes to wSehirk and a 10-letter one to wSehirb.
        	updateViews.setViewVisibility(R.id.wSehirb, View.GONE);
        	updateViews.setViewVisibility(R.id.wSehirk, View.VISIBLE);
        	updateViews.setTextViewText(R.id.wSehirk, vh.getSehir());
        }else{
        	updateViews.setViewVisibility(R.id.wSehirk, View.GONE);
        	updateViews.setViewVisibility(R.id.wSehirb, View.VISIBLE);
        	updateViews.setTextViewText(R.id.wSehirb, vh.getSehir());
        }
        
        Date d = new Date();
        // Whole minutes until the next time, truncated by integer division; for example, 7,530,000
        // ms left gives 125.
        int dkfarki = (int)((vh.getSonrakiVakit().vakitSaati.getTime() - d.getTime()) / 60000);
        
        // Worked example: 125 minutes gives saat 2 and dk 5, shown as "02 : 05"; 42 minutes gives
        // saat 0 and is shown as "42" plus the R.string.dakika word.
        int saat = dkfarki / 60;
        int dk = dkfarki - (saat * 60 );
        
        String ssaat;
        if(saat < 10)
        	ssaat = "0" + saat;
        else
        	ssaat = ""+saat;
        
        String sdk;
        if(dk < 10)
        	sdk = "0" + dk ;
        else
        	 sdk = "" + dk ;
        if(saat > 0)
        	updateViews.setTextViewText(R.id.wlblKalanSure, ssaat + " : " + sdk );
        else
        	updateViews.setTextViewText(R.id.wlblKalanSure, sdk + "  " + context.getString(R.string.dakika));
        
        // The countdown uses the same orange as the highlight in setLayouts.
        updateViews.setTextColor(R.id.wlblKalanSure, Color.rgb(225, 103, 23));
        
        // clearLayouts sets every time and label to the base color, then setLayouts recolors one
        // pair; reversing the order would erase the highlight.
        this.clearLayouts(updateViews);
        
        this.setLayouts(vh.getSonrakiVakit().vakitSirasi, updateViews);
        
        // The same RemoteViews is applied to every id in the array.
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        
        
    }

    /**
     * Puts the city views and all six time/label pairs back to the one base color.
     */
    private void clearLayouts(RemoteViews updateViews) {
    	updateViews.setTextColor(R.id.wSehirb, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wSehirk, Color.rgb(225, 255, 255));
    	
    	updateViews.setTextColor(R.id.wimsakvakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblimsak, Color.rgb(225, 255, 255));
  
    	updateViews.setTextColor(R.id.wgunesvakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblgunes, Color.rgb(225, 255, 255));
    	
    	updateViews.setTextColor(R.id.woglevakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblogle, Color.rgb(225, 255, 255));
    	
    	updateViews.setTextColor(R.id.wikindivakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblikindi, Color.rgb(225, 255, 255));
    	
    	updateViews.setTextColor(R.id.waksamvakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblaksam, Color.rgb(225, 255, 255));
    	
    	updateViews.setTextColor(R.id.wyatsivakti, Color.rgb(225, 255, 255));
    	updateViews.setTextColor(R.id.wlblyatsi, Color.rgb(225, 255, 255));
	}




	/**
	 * vakitsirasi 1 highlights the yatsi pair, 2 imsak, 3 gunes, 4 ogle, 5 ikindi and 6 aksam; any
	 * other value highlights nothing and leaves everything at the base color.
	 */
	private void setLayouts(int vakitsirasi, RemoteViews updateViews) {
		
		switch(vakitsirasi){
		
		case 1:
			 updateViews.setTextColor(R.id.wyatsivakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblyatsi, Color.rgb(225, 103, 23));
			 break;
		case 2:
			 updateViews.setTextColor(R.id.wimsakvakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblimsak, Color.rgb(225, 103, 23));
			break;
		case 3:
			 updateViews.setTextColor(R.id.wgunesvakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblgunes, Color.rgb(225, 103, 23));
			 
			break;
		case 4:
			 updateViews.setTextColor(R.id.woglevakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblogle, Color.rgb(225, 103, 23));
			 
			break;
		case 5:
			 updateViews.setTextColor(R.id.wikindivakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblikindi, Color.rgb(225, 103, 23));
			 
			break;
		case 6:
			 updateViews.setTextColor(R.id.waksamvakti, Color.rgb(225, 103, 23));
			 updateViews.setTextColor(R.id.wlblaksam, Color.rgb(225, 103, 23));
			break;
		 
		}
	}
    
}

/*
 * Converts between Date values and the fixed text patterns the app uses, with one method per
 * pattern. Each method builds its own SimpleDateFormat in the default locale and time zone. The
 * formatting methods log any exception and then return the empty string. The parsing methods
 * return null when the text does not match.
 */
package com.draverio.ezanvaktiold;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil {

	
	
	public String parseGunToString(Date g)
	{
		String cevap="";
		// Uses the pattern that parseStringtoDateforFile reads, so this output parses there again.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try 
		{
			cevap=simpleDateFormat.format(g);	
		} 
		catch(Exception ex)
		{
			Log.d("tarih", "parse Exception");
			ex.printStackTrace();
		}
		
		return cevap;
	}
	
	
	public String parseTarihforVakitToString(Date g)
	{
		String cevap="";
		// Date part only, year first.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try 
		{
			cevap=simpleDateFormat.format(g);	
		} 
		catch(Exception ex)
		{
			Log.d("vakit", "parse Exception");
			ex.printStackTrace();
		}
		
		return cevap;
	}
	
	
	
	public String parseHatimDateToString(Date g)
	{
		String cevap="";
		// Day first with dots, which is the pattern parseBaseStringtoDate reads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
		
		try 
		{
			cevap=simpleDateFormat.format(g);	
		} 
		catch(Exception ex)
		{
			Log.d("vakit", "parse Exception");
			ex.printStackTrace();
		}
		
		return cevap;
	}
	

	
	public String parseVakitToString(Date g)
	{
		String cevap="";
		// Hours and minutes on the 24-hour clock, zero-padded, as in 05:07.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		
		try 
		{
			cevap=simpleDateFormat.format(g);	
		} 
		catch(Exception ex)
		{
			Log.d("vakit", "parse Exception");
			ex.printStackTrace();
		}
		
		return cevap;
	}
	
	
	public Date parseTrueStringtoDate(String g) {

		Date tarih = null;

		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd.MM.yyyy HH:mm:ss");

		try 
		{
			// parse reads from the start of the text and ignores anything after a match. A
			// ParseException is logged with the input, and the null result is returned, so callers
			// must check for null.
			tarih = formatter.parse(g);
		} 
		catch (ParseException e) 
		{
			Log.d("AL?rken", "parse Exception:" + g);
			
		}

		return tarih;
	}
	
	public Date parseBaseStringtoDate(String g) {

		Date tarih = null;

		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd.MM.yyyy");

		try 
		{
			tarih = formatter.parse(g);
		} 
		catch (ParseException e) 
		{
			Log.d("AL?rken", "parse Exception:" + g);
			
		}

		return tarih;
	}
	
	
	
	
	public Date parseStringtoDateforFile(String g) {

		Date tarih = null;

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		try 
		{
			tarih = formatter.parse(g);
		} 
		catch (ParseException e) 
		{
			Log.d("AL?rken", "parse Exception:" + g);
			
		}

		return tarih;
	}
	
	
	
	public String parseDtoAyinGunu(Date g)
	{
		String cevap="";
		// Two-digit day of the month, for example 07.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
		
		try 
		{
			cevap=simpleDateFormat.format(g);	
		} 
		catch(Exception ex)
		{
			Log.d("vakit", "parse Exception");
			ex.printStackTrace();
		}
		
		return cevap;
	}

	
}

/*
 * Walks string arrays cuz1 to cuz30, each listing page numbers. It then walks the sayfa array for
 * each page, which lists verse keys, and the a<key> array for each verse, whose first two ints are
 * its juz and page. Every disagreement is written as one line to farklar.txt on external storage.
 * All of it runs in onCreate: the writer is opened first and flushed and closed after the loops.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.os.Bundle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TestActivity extends Activity {

	/**
	 * Shared by the whole check. It stays null if opening the file fails, and then every write
	 * below fails silently.
	 */
	BufferedWriter writer;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			File file = new File("/mnt/sdcard/", "farklar.txt");
			writer = new BufferedWriter(new FileWriter(file));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Checks that each verse's juz and page match the lists it appears in
		for (int c = 0; c < 30; c++) {
			int resId = getResources().getIdentifier("cuz" + (c + 1), "array",
					getPackageName());
			String[] sayfaListesi = getResources().getStringArray(resId);

			for (int s = 0; s < sayfaListesi.length; s++) {
				// The listed page number minus one picks the page array and is also the expected
				// page. For example, a listed "22" reads sayfa21 and expects page 21 in the
				// verse's data.
				resId = getResources().getIdentifier("sayfa"+(Integer.parseInt(sayfaListesi[s])-1), "array",
						getPackageName());				
				String[] ayetListesi = getResources().getStringArray(resId);

				for (int a = 0; a < ayetListesi.length; a++) {
					resId = getResources().getIdentifier("a"+ayetListesi[a], "array",
							getPackageName());
					
					int ayetCuz = getResources().getIntArray(resId)[0];
					int ayetSayfa = getResources().getIntArray(resId)[1];
					int listeCuz = c + 1;
					int listeSayfa = Integer.parseInt(sayfaListesi[s]) - 1;
					

					// A failed write is swallowed, so the check goes on to the next verse.
					if (listeCuz!=ayetCuz){
						try {
							writer.write(ayetListesi[a]+":  Cuz"+listeCuz + " olmas? gerekirken "+ayetCuz);
							writer.newLine();
						} catch (Exception e) {
							
						}
					}
					if (listeSayfa!=ayetSayfa){
						try {
							writer.write(ayetListesi[a]+":  Sayfa"+listeSayfa + " olmas? gerekirken "+ayetSayfa);
							writer.newLine();
						} catch (Exception e) {
							
						}
					}
				}
			}
			
		}
		try {
			writer.flush();
			writer.close();
		} catch (Exception e) {
		
		}
	}	
}

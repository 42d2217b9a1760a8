/*
 * Plain holder for one named time: its name, its index, a sound id, and a Date that starts as the
 * moment of creation.
 */
package com.draverio.ezanvaktiold;

import java.util.Date;

public class Vakit {
	public String vakitAdi;
	public int vakitSirasi;
	public int sesId;
	public Date vakitSaati=new Date();
	public Date getVakitSaati() {
		return vakitSaati;
	}
	public void setVakitSaati(Date vakitSaati) {
		this.vakitSaati = vakitSaati;
	}
	public String getVakitAdi() {
		return vakitAdi;
	}
	public void setVakitAdi(String vakitAdi) {
		this.vakitAdi = vakitAdi;
	}
	public int getVakitSirasi() {
		return vakitSirasi;
	}
	public void setVakitSirasi(int vakitSirasi) {
		this.vakitSirasi = vakitSirasi;
	}
	
}

/*
 * Plain holder for one row read by DKHelper.bekleyenlerListesi. It keeps five ints, a Date and two
 * strings, with paired getters and setters and no validation, so it holds whatever the parser
 * supplied.
 */
package com.draverio.ezanvaktiold;

import java.util.Date;

public class DuaIstegi {
	/**
	 * These fields are package-private, so code in the same package can read or write them without
	 * going through the setters.
	 */
	int id;	
	int turu;
	int durumu;	
	int hedefdua;
	int gerceklesendua;
	Date kayitTarihi;
	String email;
	String aciklama;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTuru() {
		return turu;
	}
	public void setTuru(int turu) {
		this.turu = turu;
	}
	public int getDurumu() {
		return durumu;
	}
	public void setDurumu(int durumu) {
		this.durumu = durumu;
	}
	public int getHedefdua() {
		return hedefdua;
	}
	public void setHedefdua(int hedefdua) {
		this.hedefdua = hedefdua;
	}
	public int getGerceklesendua() {
		return gerceklesendua;
	}
	public void setGerceklesendua(int gerceklesendua) {
		this.gerceklesendua = gerceklesendua;
	}
	public Date getKayitTarihi() {
		return kayitTarihi;
	}
	public void setKayitTarihi(Date kayitTarihi) {
		this.kayitTarihi = kayitTarihi;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAciklama() {
		return aciklama;
	}
	public void setAciklama(String aciklama) {
		this.aciklama = aciklama;
	}
	
	

}

/*
 * Holds one day's date and its six prayer times as public Date fields, each with a plain getter
 * and setter. Every field starts as the moment of construction, so an unset time reads as that
 * moment and not as null. The setters store the given Date reference itself.
 */
package com.draverio.ezanvaktiold;

import java.util.Date;

public class Gun {

	public Date tarih = new Date();
	public Date imsak = new Date();
	public Date gunes = new Date();
	public Date ogle = new Date();
	public Date ikindi = new Date();
	public Date aksam = new Date();
	public Date yatsi = new Date();

	public Date getTarih() {
		return tarih;
	}

	public void setTarih(Date tarih) {
		this.tarih = tarih;
	}

	public Date getImsak() {
		return imsak;
	}

	public void setImsak(Date imsak) {
		this.imsak = imsak;
	}

	public Date getGunes() {
		return gunes;
	}

	public void setGunes(Date gunes) {
		this.gunes = gunes;
	}

	public Date getOgle() {
		return ogle;
	}

	public void setOgle(Date ogle) {
		this.ogle = ogle;
	}

	public Date getIkindi() {
		return ikindi;
	}

	public void setIkindi(Date ikindi) {
		this.ikindi = ikindi;
	}

	public Date getAksam() {
		return aksam;
	}

	public void setAksam(Date aksam) {
		this.aksam = aksam;
	}

	public Date getYatsi() {
		return yatsi;
	}

	public void setYatsi(Date yatsi) {
		this.yatsi = yatsi;
	}
}

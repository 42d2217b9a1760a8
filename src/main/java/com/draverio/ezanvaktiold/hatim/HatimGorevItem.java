/*
 * A plain mutable holder for a name, an int id and an int alindi, with a getter and setter for
 * each and no checks.
 */
package com.draverio.ezanvaktiold.hatim;

public class HatimGorevItem {

	private String name;
	private int id;
	private int alindi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlindi() {
		return alindi;
	}

	public void setAlindi(int alindi) {
		this.alindi = alindi;
	}
}

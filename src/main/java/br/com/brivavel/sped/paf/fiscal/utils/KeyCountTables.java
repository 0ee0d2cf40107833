/*
 * Holds a store number, a PDV number and a date, all set only by the constructor and read through
 * getters.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

import java.util.Date;

public class KeyCountTables {
	private int loja;
	private int pdv;
	private java.util.Date data;
	
	

	public KeyCountTables(int loja, int pdv, Date data) {
		this.loja = loja;
		this.pdv = pdv;
		this.data = data;
	}

	public int getLoja() {
		return loja;
	}

	public java.util.Date getData() {
		return data;
	}

	public int getPdv() {
		return pdv;
	}
			
}

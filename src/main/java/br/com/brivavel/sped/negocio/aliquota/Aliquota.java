/*
 * Immutable tax-rate value that is assembled only through the nested Builder. The Builder fills a
 * private instance field by field, and build() may append a formatted percentage to the category
 * code.
 */
package br.com.brivavel.sped.negocio.aliquota;

import br.com.maxicode.util.Funcoes;

public class Aliquota
{
	private byte id;
	private String categoryType;
	private double perc;

	private Aliquota()
	{
		/* Do nothing */
	}

	public byte getId()
	{
		return id;
	}

	public String getCategoryType()
	{
		return categoryType;
	}

	public double getPerc()
	{
		return perc;
	}

	static public class Builder
	{
		private Aliquota obj;

		public Builder()
		{
			obj = new Aliquota();
		}

		public Builder id(byte id)
		{
			obj.id = id;
			return this;
		}

		public Builder categoryType(String categoryType)
		{
			// The category is upper-cased on entry, so build() only needs to test upper-case
			// letters; a null argument throws here.
			obj.categoryType = categoryType.toUpperCase();
			return this;
		}

		public Builder perc(double perc)
		{
			obj.perc = perc;
			return this;
		}

		public Aliquota build()
		{
			// categoryType must be set before build(), or contains() throws on null. For a
			// category holding T, S or X, the percentage times 100 is appended with pattern
			// "0000", so perc 0.18 appends 18 in that four-digit pattern.
			if (obj.getCategoryType().contains("T") || obj.getCategoryType().contains("S") || obj.getCategoryType().contains("X"))
				obj.categoryType += Funcoes.format(obj.getPerc() * 100, "0000");

			return obj;
		}
	}
}

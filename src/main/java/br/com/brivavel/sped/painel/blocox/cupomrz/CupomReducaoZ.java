package br.com.brivavel.sped.painel.blocox.cupomrz;

import java.util.Date;

/**
 * A Z-reduction number missing from total_dia for a store and PDV, with its estimated date.
 */
public class CupomReducaoZ
{
	private int loja;
	private int pdv;
	private int numReducao;
	private Date data;

	/**
	 * All values are fixed at construction. The Date is stored as the reference passed in.
	 */
	public CupomReducaoZ(int loja, int pdv, int numReducao, Date data)
	{
		this.loja = loja;
		this.pdv = pdv;
		this.numReducao = numReducao;
		this.data = data;
	}

	public int getLoja()
	{
		return loja;
	}

	public int getPdv()
	{
		return pdv;
	}

	public int getNumReducao()
	{
		return numReducao;
	}

	public Date getData()
	{
		return data;
	}
}

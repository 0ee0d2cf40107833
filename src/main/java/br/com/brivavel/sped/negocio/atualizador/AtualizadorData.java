/*
 * Holds the identity of one export (store, point-of-sale number, date, process type) plus its
 * current status, and derives the numeric database key from the first three. The status starts
 * null and is set by Atualizador after loads or updates.
 */
package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;

import java.util.Date;

public class AtualizadorData
{
	private int loja;
	private Date data;
	/**
	 * Null until Atualizador.carrega or atualizaSituacao assigns it; a code with no matching enum
	 * also leaves it null.
	 */
	private EnumSituacaoBlocoX enmSituacao;
	private EnumProcessoBlocoX enmProcesso;
	private int numPdv;

	public AtualizadorData(Date data, int loja, EnumProcessoBlocoX enmProcesso)
	{		
		// Point-of-sale number defaults to 0.
		this(data, loja, 0, enmProcesso);
	}

	public AtualizadorData(Date data, int loja, int numPdv, EnumProcessoBlocoX enmProcesso)
	{
		this.data = data;
		this.loja = loja;
		this.numPdv = numPdv;
		this.enmProcesso = enmProcesso;
	}

	public int getLoja()
	{
		return loja;
	}

	public void setLoja(int loja)
	{
		this.loja = loja;
	}

	public Date getData()
	{
		return data;
	}

	public void setData(Date data)
	{
		this.data = data;
	}

	public EnumSituacaoBlocoX getEnmSituacao()
	{
		return enmSituacao;
	}

	public void setEnmSituacao(EnumSituacaoBlocoX enmSituacao)
	{
		this.enmSituacao = enmSituacao;
	}

	public int getNumPdv()
	{
		return numPdv;
	}

	public void setNumPdv(int numPdv)
	{
		this.numPdv = numPdv;
	}

	/**
	 * Concatenates the store digits, the PDV padded with pattern "000" and the date as ddMMyyyy,
	 * then parses the result as a double. For store 12 and PDV 3 the key reads 12003 followed by
	 * the eight date digits. data must not be null.
	 */
	public double getKey()
	{
		return Double.parseDouble(new StringBuilder().append(String.valueOf(loja)).append(Funcoes.format(numPdv, "000")).append(UtilDate.format(data, "ddMMyyyy")).toString());
	}

	public EnumProcessoBlocoX getEnmProcesso()
	{
		return enmProcesso;
	}

	public void setEnmProcesso(EnumProcessoBlocoX enmProcesso)
	{
		this.enmProcesso = enmProcesso;
	}

	@Override
	public String toString() {
		return "AtualizadorData [loja=" + loja + ", data=" + data + ", enmSituacao=" + enmSituacao + ", enmProcesso="
				+ enmProcesso + ", numPdv=" + numPdv + "]";
	}
}

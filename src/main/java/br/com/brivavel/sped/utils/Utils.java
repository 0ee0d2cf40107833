/*
 * Keeps a lazily created singleton that opens the integration and log connections on first request
 * and caches them. It also offers static helpers: one builds SQL store-range filters, and one
 * checks which PDV's PROCESSO_REDUCAOZ export row comes first on a day.
 */
package br.com.brivavel.sped.utils;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;

import java.util.Date;

public class Utils
{

	private static Utils utils;
	private Conexao conInt;
	private Conexao conLog;

	private Utils()
	{
	}

	public static Utils getInstance()
	{
		if (utils == null)
			utils = new Utils();
		return utils;
	}

	/**
	 * The connection is opened once and reused by later calls, including those made by
	 * isFirstPDVReducao.
	 */
	public Conexao getConexaoIntegracao()
	{
		if (conInt == null)
			conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		return conInt;
	}

	public Conexao getConexaoLog()
	{
		if (conLog == null)
			conLog = Application.getInstance().getNovaConexao("LOG");
		return conLog;
	}

	public void closeConexaoLog()
	{
		Application.getInstance().closeConexao(conLog);
	}

	public void closeConexaoIntegracao()
	{
		Application.getInstance().closeConexao(conInt);
	}

	/**
	 * True only when the earliest row by hora in EXPORTACAO_FISCAL for the store, date and
	 * PROCESSO_REDUCAOZ type carries this PDV. No rows or a query error give false.
	 */
	public static boolean isFirstPDVReducao(int loja, Date data, short pdv)
	{
		Conexao conInt = getInstance().getConexaoIntegracao();
		IRecordSet rst = conInt.getRecordSet(new StringBuilder("SELECT num_pdv FROM EXPORTACAO_FISCAL WHERE LOJA = ").append(conInt.toString(loja)).append(" and data = ").append(conInt.toString(data)).append(" AND TIPO_CADASTRO = ").append(conInt.toString(EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro())).append(" order by hora ").toString());
		boolean isfirst = false;
		try
		{
			if (rst.next())
				isfirst = (pdv == rst.getShort("num_pdv"));
		}
		catch (Exception e)
		{
			isfirst = false;
		}
		finally
		{
			Funcoes.closeRecordSet(rst);
		}
		return isfirst;
	}

	/**
	 * Builds an and clause from parameter GERAL.PROC_LOJA, a comma-separated list of start-end
	 * ranges. With "1-5,10-20" and prefix "td." it returns " and ((td.loja >= 1 and td.loja <= 5)
	 * or(td.loja >= 10 and td.loja <= 20) ) ". Every entry needs a hyphen, or reading index 1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String whereLoja(String prefixo)
	{
		final String lojaIni = prefixo + "loja >= ";
		final String lojafim = prefixo + "loja <= ";
		String where = " and (";
		final String lojas = Funcoes.getParametro("GERAL.PROC_LOJA");
		for (final String loja : lojas.split("[,]"))
		{
			final String[] ljIntervalo = loja.split("[-]");
			where = where + "(" + lojaIni + ljIntervalo[0] + " and " + lojafim + ljIntervalo[1] + ") or";
		}
		// Drop the trailing "or" and close the group
		where = where.substring(0, where.length() - 2) + ") ";
		return where;
	}

}

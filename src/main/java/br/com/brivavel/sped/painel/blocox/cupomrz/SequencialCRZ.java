/*
 * Finds num_reducao values missing from the total_dia table for each store and PDV in a store, PDV
 * and date range, and returns each one as a CupomReducaoZ with an estimated date. The filters set
 * by the constructors or setters are read only when buscaCuponsPendentes builds its query, so a
 * change takes effect on the next call. That method walks rows sorted by store, PDV and
 * num_reducao. Failures and empty results are recorded in the shared erros object rather than
 * thrown.
 */
package br.com.brivavel.sped.painel.blocox.cupomrz;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SequencialCRZ
{

	private int lojaIni;
	private int lojaFim;
	private int pdvIni;
	private int pdvFim;
	private Date dataIni;
	private Date dataFim;
	public Erros erros;
	private Conexao conLog;

	public SequencialCRZ(Conexao conLog)
	{
		// Defaults cover stores 1 to 999999 and PDVs 1 to 999, with today as both the start and
		// the end date.
		this(conLog, 1, 999999, 1, 999, UtilDate.now(), UtilDate.now());
	}

	public SequencialCRZ(Conexao conLog, int loja, int pdv, Date data)
	{
		this(conLog, loja, loja, pdv, pdv, data, data);
	}

	public SequencialCRZ(Conexao conLog, int lojaIni, int lojaFim, int pdvIni, int pdvFim, Date dataIni, Date dataFim)
	{
		this.conLog = conLog;
		this.lojaIni = lojaIni;
		this.lojaFim = lojaFim;
		this.pdvIni = pdvIni;
		this.pdvFim = pdvFim;
		this.dataIni = dataIni;
		this.dataFim = dataFim;
		erros = new Erros();
	}

	/**
	 * Returns the gaps, not the rows read. For rows 10 dated d1 and 13 dated d5 on one PDV, it
	 * yields 11 at d1 plus one day and 12 at d1 plus two days. The first number found for each PDV
	 * is taken as its start, so nothing below it is reported.
	 */
	public List<CupomReducaoZ> buscaCuponsPendentes()
	{
		erros.inicializar();
		List<CupomReducaoZ> sequenciais = new ArrayList<CupomReducaoZ>();
		IRecordSet rst = conLog.getRecordSet(getConsultaNumReducao());
		try
		{
			// This early return still passes through finally, so an empty query also records the
			// no-result error.
			if (!rst.next())
				return sequenciais;
			// The MIN_VALUE sentinels make the first row always open a new store/PDV group.
			int loja = Integer.MIN_VALUE;
			int pdv = Integer.MIN_VALUE;
			int reducaoSequencia = Integer.MIN_VALUE;
			Date dataAnt = new Date();
			do
			{
				if (loja != rst.getInt("loja") || pdv != rst.getInt("num_pdv"))
				{
					loja = rst.getInt("loja");
					pdv = rst.getInt("num_pdv");
					reducaoSequencia = rst.getInt("num_reducao");
					dataAnt = rst.getDate("data");
				}
				// Fill gaps in the sequence with the missing reductions, one day after the previous one
				while (rst.getInt("num_reducao") > reducaoSequencia)
					sequenciais.add(new CupomReducaoZ(loja, pdv, reducaoSequencia++, dataAnt = UtilDate.addDiasData(dataAnt, 1)));
				// Moves the expected number past the current row, whose own date becomes the base
				// for the dates of the next gap.
				reducaoSequencia++;
				dataAnt = rst.getDate("data");
			} while (rst.next());
		}
		catch (Exception e)
		{
			// On failure, the gaps found so far are still returned, with the message recorded in
			// erros.
			erros.gerarErro("Erro ao realizar a consulta. " + e.getMessage());
		}
		finally
		{
			// A query that has rows but no gaps also ends up here, so this error is recorded
			// whenever the returned list is empty.
			if (sequenciais.size() == 0)
				erros.gerarErro("Consulta não possui retorno.");
			Funcoes.closeRecordSet(rst);
		}
		return sequenciais;
	}

	private String getConsultaNumReducao()
	{
		// Limits the search to the stores that getLojasPermitidasPorEstado returns for "SC" across
		// stores 1 to 999999. An empty answer becomes -1 so the in list below is never empty,
		// which SQL would reject.
		String lojasPermitidas = AutomacaoAuxiliar.getLojasPermitidasPorEstado(conLog, 1, 999999, "SC").trim();
		lojasPermitidas = lojasPermitidas.isEmpty() ? "-1" : lojasPermitidas;
		// buscaCuponsPendentes relies on this order by to group rows per store and PDV and to meet
		// num_reducao values in ascending order.
		return 
		"select td.loja, td.data, td.num_pdv, td.num_reducao from total_dia td " +
		" where td.data >= " + conLog.toString(dataIni) + " and td.data <= " + conLog.toString(dataFim)+
		"	and td.loja >= " + conLog.toString(lojaIni) + " and td.loja <= " + conLog.toString(lojaFim)+
		"	and td.num_pdv >= " + conLog.toString(pdvIni) + " and td.num_pdv <= " + conLog.toString(pdvFim)+
		"   and td.loja in ( " + lojasPermitidas + " ) "+
		" order by td.loja, td.num_pdv, td.num_reducao";
	}

	public int getLojaIni()
	{
		return lojaIni;
	}

	public void setLojaIni(int lojaIni)
	{
		this.lojaIni = lojaIni;
	}

	public int getLojaFim()
	{
		return lojaFim;
	}

	public void setLojaFim(int lojaFim)
	{
		this.lojaFim = lojaFim;
	}

	public int getPdvIni()
	{
		return pdvIni;
	}

	public void setPdvIni(int pdvIni)
	{
		this.pdvIni = pdvIni;
	}

	public int getPdvFim()
	{
		return pdvFim;
	}

	public void setPdvFim(int pdvFim)
	{
		this.pdvFim = pdvFim;
	}

	public Date getDataIni()
	{
		return dataIni;
	}

	public void setDataIni(Date dataIni)
	{
		this.dataIni = dataIni;
	}

	public Date getDataFim()
	{
		return dataFim;
	}

	public void setDataFim(Date dataFim)
	{
		this.dataFim = dataFim;
	}

}

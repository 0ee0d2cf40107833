/*
 * Reads and writes the sending row in EXPORTACAO_FISCAL_ENVIO for one export key: user, send date,
 * return code and last query date. Values are staged in an AtualizadorEnvioData and then written
 * with an update when a row with that key exists, or an insert otherwise. Only updates go through
 * AtualizadorLog, so inserts carry no audit columns and write no log entry.
 */
package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.xsd.respostablocox.RespostaBlocoX;

import java.util.Date;

public class AtualizadorEnvio
{
	private Conexao conInt;
	private AtualizadorEnvioData data;
	private double key;
	private AtualizadorLog log;
	
	protected AtualizadorEnvio(Conexao conInt, AtualizadorLog log, double key)
	{
		this.conInt = conInt;
		this.log = log;
		this.key = key;
		data = new AtualizadorEnvioData();
	}

	/**
	 * Stamps the current time as the send date, then upserts.
	 */
	protected int atualizaDataEnvio()
	{
		data.setDataEnvio(UtilDate.now());
		return registra();
	}

	/**
	 * Upsert of user and send date. The send date passes through getDataValida, so a missing date
	 * is stored as the current time.
	 */
	protected int registra()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_ENVIO");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		sql.addCampo("USUARIO", conInt.toString(data.getUsuario()));
		sql.addCampo("DATA_ENVIO", conInt.toString(getDataValida(data.getDataEnvio())));

		int resposta;
		if (sql.getExiste(conInt))
		{
			log.preparaLog(sql);
			resposta = conInt.executeSQL(sql.getUpdate());
			if (resposta >= 0)
				LogManager.getInstance().gravaLog(log, sql);
		} else
		{
			resposta = conInt.executeSQL(sql.getInsert());
		}
		return resposta;
	}

	/**
	 * Same upsert pattern, writing only the return code staged by
	 * Atualizador.atualizaCodigoRetorno.
	 */
	protected int atualizaCodigoRecibo()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_ENVIO");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		sql.addCampo("CODIGO_RETORNO", conInt.toString(data.getCodigoRetorno()));

		int resposta;
		if (sql.getExiste(conInt))
		{
			log.preparaLog(sql);
			resposta = conInt.executeSQL(sql.getUpdate());
			if (resposta >= 0)
				LogManager.getInstance().gravaLog(log, sql);
		} else
		{
			resposta = conInt.executeSQL(sql.getInsert());
		}
		return resposta;
	}

	/**
	 * Falls back to the current time when the date is null, or when UtilDate.comparaDatas against
	 * the fixed cutoff string returns -1.
	 */
	private Date getDataValida(Date data)
	{
		if ( (data == null) || (UtilDate.comparaDatas(UtilDate.strToDate("01/01/1980", "dd/mm/yyyy"), data) == -1))
			data = UtilDate.now();
		return data;
	}

	private void fillData(RespostaBlocoX respostaX)
	{
		data.setCodigoRetorno(respostaX.getCodRecibo());
		data.setDataConsulta(UtilDate.now());
	}
	
	/**
	 * Leaves the staged values untouched when no row exists for the key.
	 */
	protected void carrega()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_ENVIO");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		sql.addCampo("CODIGO_RETORNO");
		sql.addCampo("USUARIO");
		sql.addCampo("DATA_ENVIO");
		sql.addCampo("DATA_ULTIMA_CONSULTA");

		IRecordSet rst = conInt.getRecordSet(sql.getSelect());
		try
		{
			if (rst.next())
			{
				data.setCodigoRetorno(rst.getString("CODIGO_RETORNO"));
				data.setUsuario(rst.getInt("USUARIO"));
				data.setDataEnvio(rst.getDate("DATA_ENVIO"));
				data.setDataConsulta(rst.getDate("DATA_ULTIMA_CONSULTA"));
			}
		} finally
		{
			Funcoes.closeRecordSet(rst);
		}
	}
	
	/**
	 * Always issues an update, never an insert, so it changes nothing unless the row already
	 * exists. In Atualizador, atualizaSituacao's registra() runs first and creates the row.
	 */
	protected int registra(RespostaBlocoX respostaX)
	{
		fillData(respostaX);
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_ENVIO");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		sql.addCampo("CODIGO_RETORNO", conInt.toString(data.getCodigoRetorno()));
		sql.addCampo("DATA_ULTIMA_CONSULTA", conInt.toString(getDataValida(data.getDataConsulta())));
		
		log.preparaLog(sql);
		int resposta = conInt.executeSQL(sql.getUpdate());
		if (resposta >= 0)
			LogManager.getInstance().gravaLog(log, sql);

		return resposta;
	}

	protected AtualizadorEnvioData getData()
	{
		return data;
	}
}

/*
 * Stores the message text for one export key in EXPORTACAO_FISCAL_MENSAGEM as numbered chunks, and
 * reads it back into an in-memory StringBuilder. Writing always deletes existing chunks first, so
 * each stored message replaces the previous one completely.
 */
package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.xsd.respostablocox.RespostaBlocoX;

public class AtualizadorMensagem
{
	private Conexao conInt;
	private StringBuilder mensagem;
	private double key;
	private AtualizadorLog log;

	public AtualizadorMensagem(Conexao conInt, AtualizadorLog log, double key)
	{
		this.conInt = conInt;
		this.log = log;
		this.key = key;
		mensagem = new StringBuilder();
	}

	/**
	 * Appends the chunks in ascending SEQUENCIAL order to the current buffer without clearing it
	 * first, so loading twice repeats the text.
	 */
	public void carrega()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_MENSAGEM");
		sql.addCampo("CORPO");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		sql.addSort("SEQUENCIAL", true);

		IRecordSet rst = conInt.getRecordSet(sql.getSelect());
		try
		{
			while (rst.next())
			{
				mensagem.append(rst.getString("CORPO"));
			}
		} finally
		{
			Funcoes.closeRecordSet(rst);
		}
	}

	protected void registra(RespostaBlocoX respostaX)
	{
		registra(respostaX.getMensagem());
	}
	
	/**
	 * Splits msg into pieces: the first holds 254 characters and later ones 255. For 600
	 * characters the pieces are [0,254) as 1, [254,509) as 2 and [509,600) as 3. An empty msg
	 * stores one empty piece; a null msg throws.
	 */
	protected void registra(String msg)
	{
		deleteMensagem();
		
		int ini = 0;
		int pos = 254;
		int seq = 1;
		
		while (msg.length() > pos)
		{
			String corpo = msg.substring(ini, pos);
			insertMensagem(seq, corpo);
			seq++;
			ini = pos;
			pos = pos + 255;
		}
		pos = msg.length();
		String corpo = msg.substring(ini, pos);
		insertMensagem(seq, corpo);		
	}

	/**
	 * The inserts skip AtualizadorLog, so chunk rows carry no audit columns.
	 */
	private int insertMensagem(int seq, String mensagem)
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_MENSAGEM");
		sql.addCampo("CHAVE", conInt.toString(key));
		sql.addCampo("SEQUENCIAL", conInt.toString(seq));
		sql.addCampo("CORPO", conInt.toString(mensagem));
		return conInt.executeSQL(sql.getInsert());
	}

	/**
	 * The row state is captured before the delete. An exclusion log entry is written only when at
	 * least one row was removed.
	 */
	public void deleteMensagem()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL_MENSAGEM");
		sql.addCampo("CHAVE", conInt.toString(key), true);
		log.preparaLog(sql);
		if (conInt.executeSQL(sql.getDelete()) > 0)
			LogManager.getInstance().gravaLogExclusao(log, sql);
	}

	public StringBuilder getMensagem()
	{
		return mensagem;
	}

	public void setMensagem(StringBuilder mensagem)
	{
		this.mensagem = mensagem;
	}		
}

/*
 * Adds audit columns to SQL statements and records before-images for the Log02 audit log used by
 * the atualizador classes. preparaLog must run before a statement is executed, so the audit fields
 * are part of the statement and the current row is captured before it changes.
 */
package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.log.EnmCamposLogIncluir;
import br.com.brivavel.generico.validator.InfoLog02;
import br.com.brivavel.generico.validator.Log02;
import br.com.brivavel.sped.Sistema;

public class AtualizadorLog
{
	private Log02 log;
	private Conexao conInt;
	/**
	 * A single Sistema instance is shared by the Log02 logger and every InfoLog02 built here.
	 */
	private Sistema sistema = new Sistema();

	public AtualizadorLog(Conexao conInt)
	{
		this.conInt = conInt;
		log = new Log02(conInt, conInt, sistema);
	}

	public void gravarLog(SQLCreator sql)
	{
		InfoLog02.loadSQLCreatorInsert(conInt, sql, conInt.getUsuario(), (short) 0, sistema);
		log.geraLogRegistro(2);
	}

	public void gravaLogExclusao(SQLCreator sql)
	{
		log.geraLogRegistro(3);
	}

	/**
	 * getSelect() is called before getExiste and getLastUsedWhere, and its result is discarded.
	 * When the keyed row exists, its current contents are loaded into the logger as the prior
	 * state.
	 */
	public void preparaLog(SQLCreator sql)
	{
		sql.getSelect();
		loadSQL(sql);
		if (sql.getExiste(conInt))
			log.carregaRegistro(sql.getTabela(), sql.getLastUsedWhere());
	}

	/**
	 * Each call takes a fresh InfoLog02 snapshot. The user name goes through Funcoes.mid(..., 0,
	 * 20) before it is stored.
	 */
	private void loadSQL(SQLCreator sql)
	{
		InfoLog02 objInfoLog = new InfoLog02(0, (short) 0, sistema);

		sql.addCampo(EnmCamposLogIncluir.clDataAlteracao.getNome(), conInt.toString(objInfoLog.getDataAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clLojaAlteracao.getNome(), conInt.toString(objInfoLog.getLojaAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clCodUsuAlteracao.getNome(), conInt.toString(objInfoLog.getCodUsuAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clNomeUsuAlteracao.getNome(), conInt.toString(Funcoes.mid(objInfoLog.getNomeUsuAlteracao(), 0, 20)));
		sql.addCampo(EnmCamposLogIncluir.clIdExeOperacao.getNome(), conInt.toString(objInfoLog.getIdExeOperacao()));
		sql.addCampo(EnmCamposLogIncluir.clNomeExeOperacao.getNome(), conInt.toString(objInfoLog.getNomeExeOperacao()));
		sql.addCampo(EnmCamposLogIncluir.clVrsExeOperacao.getNome(), conInt.toString(objInfoLog.getVrsExeOperacao()));
	}
}

package br.com.brivavel.generico.validator;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;

/**
 * Registro de alterações (tabela LOG_ALTERACAO): qual registro de qual tabela foi alterado (2) ou
 * excluído (3), quando, por quem e com qual programa.
 */
public class Log02 {
	private Conexao con;
	private Conexao conLog;
	private ISistema sistema;
	private String tabela;
	private String condicao;

	public Log02(Conexao con, Conexao conLog, ISistema sistema) {
		this.con = con;
		this.conLog = conLog;
		this.sistema = sistema;
	}

	/**
	 * Guarda o registro (tabela e condição da chave) que a próxima alteração vai atingir.
	 */
	public void carregaRegistro(String tabela, String where) {
		this.tabela = tabela;
		this.condicao = where;
	}

	/**
	 * Grava o registro carregado com o tipo de operação; sem registro carregado não há o que
	 * gravar. Cada registro carregado é gravado uma vez.
	 */
	public void geraLogRegistro(int tipo) {
		if (tabela == null) {
			return;
		}
		SQLCreator sql = new SQLCreator("LOG_ALTERACAO");
		sql.addCampo("TABELA", conLog.toString(tabela));
		sql.addCampo("CONDICAO", conLog.toString(condicao));
		sql.addCampo("TIPO", conLog.toString(tipo));
		InfoLog02.loadSQLCreatorInsert(conLog, sql, con.getUsuario(), (short) 0, sistema);
		conLog.executeSQL(sql.getInsert());
		tabela = null;
		condicao = null;
	}
}

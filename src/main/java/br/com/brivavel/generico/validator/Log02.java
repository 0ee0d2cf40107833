package br.com.brivavel.generico.validator;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;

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
		// A no-op when nothing is loaded, for example when preparaLog found no existing row.
		if (tabela == null) {
			return;
		}
		// The user comes from con and the store is always written as 0.
		InfoLog02 info = new InfoLog02(con.getUsuario(), (short) 0, sistema);
		// The row is written through conLog, not through the connection that made the change.
		conLog.executeSQL("INSERT INTO LOG_ALTERACAO (TABELA, CONDICAO, TIPO, DATAALTERACAO, LOJAALTERACAO, CODUSUALTERACAO,"
				+ " NOMEUSUALTERACAO, IDEXEOPERACAO, NOMEEXEOPERACAO, VRSEXEOPERACAO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				tabela, condicao, tipo, info.getDataAlteracao(), info.getLojaAlteracao(), info.getCodUsuAlteracao(),
				Funcoes.mid(info.getNomeUsuAlteracao(), 0, 20), info.getIdExeOperacao(), info.getNomeExeOperacao(), info.getVrsExeOperacao());
		// Cleared so a second call writes nothing until carregaRegistro runs again.
		tabela = null;
		condicao = null;
	}
}

package br.com.maxicode.core;

import java.util.ArrayList;
import java.util.List;

import br.com.maxicode.db.IRecordSet;

/**
 * Monta o texto de SELECT, INSERT, UPDATE e DELETE. Os valores entram como vêm: literais SQL (Conexao.toString) ou
 * marcadores '?', cujos valores quem executa passa à Conexao (getExiste os recebe em parametros).
 */
public class SQLCreator {
	/**
	 * Kinds of Campo: ITEM appears only in SELECT, VALOR in SELECT, INSERT and UPDATE, CHAVE in
	 * WHERE and INSERT.
	 */
	private static final int ITEM = 0, VALOR = 1, CHAVE = 2;

	private static class Campo {
		final int tipo;
		final String campo, valor, operador;

		Campo(int tipo, String campo, String valor, String operador) {
			this.tipo = tipo;
			this.campo = campo;
			this.valor = valor;
			this.operador = operador;
		}
	}

	private String tabela;
	private final List<Campo> campos = new ArrayList<Campo>();
	private final List<String> groupBy = new ArrayList<String>();
	private final List<String> sorts = new ArrayList<String>();
	/**
	 * Only where() sets this, so getInsert leaves the value from the previous command.
	 */
	private String lastUsedWhere = "";

	public SQLCreator() {
	}

	public SQLCreator(String tabela) {
		this.tabela = tabela;
	}

	public void initialize() {
		tabela = null;
		campos.clear();
		groupBy.clear();
		sorts.clear();
		lastUsedWhere = "";
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	public String getTabela() {
		return tabela;
	}

	/** Item da lista do SELECT. */
	public void addCampo(String campo) {
		campos.add(new Campo(ITEM, campo, null, null));
	}

	/** Campo com valor (INSERT/UPDATE); no SELECT sai como "campo AS valor". */
	public void addCampo(String campo, String valor) {
		campos.add(new Campo(VALOR, campo, valor, null));
	}

	/** Condição "campo = valor" do WHERE (também entra no INSERT). */
	public void addCampo(String campo, String valor, boolean chave) {
		addCampo(campo, valor, chave, "=");
	}

	public void addCampo(String campo, String valor, boolean chave, String operador) {
		campos.add(chave ? new Campo(CHAVE, campo, valor, operador) : new Campo(VALOR, campo, valor, null));
	}

	public void addGroupBy(String expressao) {
		groupBy.add(expressao);
	}

	public void addSort(String campo, boolean ascendente) {
		sorts.add(campo + (ascendente ? " ASC" : " DESC"));
	}

	private String where() {
		List<String> condicoes = new ArrayList<String>();
		for (Campo c : campos) {
			if (c.tipo == CHAVE) {
				// The value is written as given; quoting it, or binding a '?' later, is the
				// caller's job. Conditions keep insertion order, which is also the order of the
				// '?' parameters.
				condicoes.add(c.campo + " " + c.operador.trim() + " " + c.valor);
			}
		}
		// Every command that builds a WHERE updates lastUsedWhere; it is "" when there are no
		// keys.
		lastUsedWhere = String.join(" AND ", condicoes);
		return condicoes.isEmpty() ? "" : " WHERE " + lastUsedWhere;
	}

	public String getSelect() {
		List<String> itens = new ArrayList<String>();
		for (Campo c : campos) {
			if (c.tipo == ITEM) {
				itens.add(c.campo);
			} else if (c.tipo == VALOR) {
				itens.add(c.campo + " AS " + c.valor);
			}
		}
		// With no ITEM or VALOR fields the list is "*"; CHAVE fields only filter.
		String sql = "SELECT " + (itens.isEmpty() ? "*" : String.join(", ", itens)) + " FROM " + tabela + where();
		if (!groupBy.isEmpty()) {
			sql += " GROUP BY " + String.join(", ", groupBy);
		}
		if (!sorts.isEmpty()) {
			sql += " ORDER BY " + String.join(", ", sorts);
		}
		return sql;
	}

	public String getInsert() {
		List<String> nomes = new ArrayList<String>(), valores = new ArrayList<String>();
		for (Campo c : campos) {
			if (c.tipo != ITEM) {
				nomes.add(c.campo);
				valores.add(c.valor);
			}
		}
		// CHAVE fields are inserted too, in the order they were added.
		return "INSERT INTO " + tabela + " (" + String.join(", ", nomes) + ") VALUES (" + String.join(", ", valores) + ")";
	}

	public String getUpdate() {
		List<String> sets = new ArrayList<String>();
		for (Campo c : campos) {
			if (c.tipo == VALOR) {
				sets.add(c.campo + " = " + c.valor);
			}
		}
		// Example with table T: addCampo("ID", "?", true) and addCampo("NOME", "'A'") give "UPDATE
		// T SET NOME = 'A' WHERE ID = ?".
		return "UPDATE " + tabela + " SET " + String.join(", ", sets) + where();
	}

	public String getDelete() {
		return "DELETE FROM " + tabela + where();
	}

	/** true quando ao menos uma linha da tabela atende às chaves (parametros: os valores dos "?" das chaves). */
	public boolean getExiste(Conexao con, Object... parametros) {
		// parametros fill the '?' of the keys in the order the keys were added. The record set is
		// closed in finally even if next() throws.
		IRecordSet rst = con.getRecordSet("SELECT 1 FROM " + tabela + where(), parametros);
		try {
			return rst.next();
		} finally {
			rst.close();
		}
	}

	/** Condição (sem a palavra WHERE) do último comando gerado. */
	public String getLastUsedWhere() {
		return lastUsedWhere;
	}
}

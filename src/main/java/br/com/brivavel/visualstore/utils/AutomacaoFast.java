package br.com.brivavel.visualstore.utils;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

/**
 * Busca do produto e da embalagem pelo código de automação (EAN sem o dígito) na loja.
 */
public class AutomacaoFast {

	private Conexao con;

	public AutomacaoFast(Conexao con) {
		this.con = con;
	}

	/** O produto e a embalagem do código de automação; isExiste() é false quando a loja não os tem. */
	public Automacao getProdutoAutomacao(long codAutomacao, int loja) {
		Automacao automacao = new Automacao();
		// The inner join with EMBALAGEM_LOJA finds the code only when this store has that
		// packaging. The left join keeps the product even when EMBALAGEM has no row.
		IRecordSet rst = con.getRecordSet("SELECT P.DESCRICAO_COMPLETA, P.FABRICACAO_PROPRIA, E.DESCRICAO AS EMBALAGEM"
				+ " FROM AUTOMACAO A INNER JOIN PRODUTOS P ON P.PRODUTO_ID = A.PRODUTO_ID"
				+ " INNER JOIN EMBALAGEM_LOJA EL ON EL.PRODUTO_ID = A.PRODUTO_ID AND EL.SEQUENCIA = A.SEQ_EMBALAGEM"
				+ " LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = A.PRODUTO_ID AND E.SEQUENCIA = A.SEQ_EMBALAGEM"
				+ " WHERE A.CODIGO_AUTOMACAO = ? AND EL.LOJA = ?", codAutomacao, loja);
		try {
			// Only the first row is used.
			if (rst.next()) {
				automacao.produto = new Produto(rst.getString("DESCRICAO_COMPLETA"), rst.getBoolean("FABRICACAO_PROPRIA"));
				automacao.embalagem = new Embalagem(rst.getString("EMBALAGEM"));
			}
		} finally {
			rst.close();
		}
		return automacao;
	}

	public static class Automacao {
		private Produto produto;
		private Embalagem embalagem;

		public boolean isExiste() {
			// Existence is tied to the product only. The packaging is set together with it.
			return produto != null;
		}

		/** null quando o código não existe. */
		public Produto getProduto() {
			return produto;
		}

		public Embalagem getEmbalagem() {
			return embalagem;
		}
	}

	public static class Produto {
		private String descricao;
		private boolean producaoPropria;

		Produto(String descricao, boolean producaoPropria) {
			this.descricao = descricao;
			this.producaoPropria = producaoPropria;
		}

		public String getDescricao() {
			return descricao;
		}

		public boolean isProducaoPropria() {
			return producaoPropria;
		}
	}

	public static class Embalagem {
		private String descricao;

		Embalagem(String descricao) {
			// A missing packaging description becomes "" so getDescricao never returns null.
			this.descricao = descricao == null ? "" : descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}
}

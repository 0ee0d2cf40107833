package br.com.brivavel.visualstore.cadastro.produto.indicetecnico;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

/**
 * Item do índice técnico (tabela PRODUTOS_INDICETECNICO): o produto consome FATOR unidades do
 * componente COMPOSICAO.
 */
public class ProdutoIndTec {

	private Conexao con;

	public ProdutoIndTecData data = new ProdutoIndTecData();

	/** usuario: código do usuário da aplicação; a leitura não o usa. */
	public ProdutoIndTec(Conexao con, int usuario) {
		// usuario is not stored.
		this.con = con;
	}

	/**
	 * Carrega o componente do produto; devolve false, com a mensagem em data.erros, quando não
	 * existe.
	 */
	public boolean editar(int produtoId, int composicao) {
		// Reset first, so a missing row leaves composicao and fator at 0, with only this call's
		// error.
		data = new ProdutoIndTecData();

		// Product and component pick the row. Only the first match is read.
		IRecordSet rst = con.getRecordSet("SELECT COMPOSICAO, FATOR FROM PRODUTOS_INDICETECNICO WHERE PRODUTO_ID = ?"
				+ " AND COMPOSICAO = ?", produtoId, composicao);
		try {
			if (!rst.next()) {
				data.erros.gerarErro("Índice técnico não encontrado. Produto: " + produtoId + " Composição: " + composicao);
				return false;
			}
			data.setComposicao(rst.getLong("COMPOSICAO"));
			data.setFator(rst.getFloat("FATOR"));
			return true;
		} finally {
			rst.close();
		}
	}
}

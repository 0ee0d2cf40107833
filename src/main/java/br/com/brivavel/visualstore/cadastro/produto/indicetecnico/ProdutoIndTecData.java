/*
 * Holds the component code and factor of one PRODUTOS_INDICETECNICO row, filled by
 * ProdutoIndTec.editar.
 */
package br.com.brivavel.visualstore.cadastro.produto.indicetecnico;

import br.com.maxicode.core.Erros;

/**
 * Valores de uma linha de PRODUTOS_INDICETECNICO.
 */
public class ProdutoIndTecData {

	/**
	 * Receives the not-found message when editar finds no row; composicao and fator then stay 0.
	 */
	public Erros erros = new Erros();

	private long composicao;
	private float fator;

	public long getComposicao() {
		return composicao;
	}

	public void setComposicao(long composicao) {
		this.composicao = composicao;
	}

	public float getFator() {
		return fator;
	}

	public void setFator(float fator) {
		this.fator = fator;
	}
}

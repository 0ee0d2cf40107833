/*
 * Holds the date and quantity of one ESTOQUE row plus an error list; Estoque fills it in editar
 * and reads it back in salvar.
 */
package br.com.brivavel.visualstore.cadastro.estoque;

import br.com.maxicode.core.Erros;

import java.util.Date;

/**
 * Valores de uma linha de ESTOQUE.
 */
public class EstoqueData {

	/**
	 * Receives the not-found and write-failure messages from Estoque.
	 */
	public Erros erros = new Erros();

	private Date data;
	private double estoque;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public double getEstoque() {
		return estoque;
	}

	public void setEstoque(double estoque) {
		this.estoque = estoque;
	}
}

/*
 * Carries the IE value that EstabelecimentoDAO.popular fills, digits only.
 */
package br.com.brivavel.sped.negocio.estabelecimento.dao;

public interface IEstabelecimento {
	public String getIe();

	public void setIe(String ie);
}

package br.com.brivavel.generico.validator;

/** Identifica o programa que grava os dados de auditoria. */
public interface ISistema {
	/**
	 * The id, name and version fill IDEXEOPERACAO, NOMEEXEOPERACAO and VRSEXEOPERACAO.
	 */
	byte getId();

	String getNome();

	int getVersao();
}

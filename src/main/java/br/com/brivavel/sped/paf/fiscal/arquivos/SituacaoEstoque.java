package br.com.brivavel.sped.paf.fiscal.arquivos;

/**
 * Status possiveis do estoque
 */
public enum SituacaoEstoque {

	/**
	 * ATUALIZADO means up to date and DESATUALIZADO out of date.
	 */
	ATUALIZADO, DESATUALIZADO;
}

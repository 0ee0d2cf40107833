package br.com.brivavel.generico.log;

/**
 * Colunas de auditoria gravadas junto com cada inclusão ou alteração de registro.
 */
public enum EnmCamposLogIncluir {
	/**
	 * Each name is the literal column name. InfoLog02.loadSQLCreatorInsert writes all seven
	 * constants.
	 */
	clDataAlteracao("DATAALTERACAO"),
	clLojaAlteracao("LOJAALTERACAO"),
	clCodUsuAlteracao("CODUSUALTERACAO"),
	clNomeUsuAlteracao("NOMEUSUALTERACAO"),
	clIdExeOperacao("IDEXEOPERACAO"),
	clNomeExeOperacao("NOMEEXEOPERACAO"),
	clVrsExeOperacao("VRSEXEOPERACAO");

	private final String nome;

	private EnmCamposLogIncluir(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return nome;
	}
}

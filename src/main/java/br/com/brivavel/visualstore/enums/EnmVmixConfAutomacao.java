package br.com.brivavel.visualstore.enums;

/**
 * Chaves do arquivo de configuração da automação.
 */
public enum EnmVmixConfAutomacao {
	/** Pasta base dos computadores da automação, terminada em separador. */
	AUTOMACAO_PATHCOMP("AUTOMACAO.PATHCOMP");

	/**
	 * This text is the key passed to getParametro. Changing it points at a different configuration
	 * entry.
	 */
	private final String parametro;

	private EnmVmixConfAutomacao(String parametro) {
		this.parametro = parametro;
	}

	/** Chave SECAO.CHAVE lida com Funcoes.getParametro. */
	public String getParametro() {
		return parametro;
	}
}

package br.com.brivavel.visualstore.log.movimentacoes;

import br.com.maxicode.util.Funcoes;

/**
 * Identificação do ECF que abre as linhas R02, R03 e R07 do arquivo do PAF-ECF: número de
 * fabricação (20), MF adicional (1), modelo (20) e número de ordem do usuário (2).
 */
abstract class RegistroEcf {
	private String numeroFabricacao = "";
	private String mfAdicional = "";
	private String modeloECFLido = "";
	/**
	 * Written in 2 digits.
	 */
	private int nroOrdemUsuario;

	public String getNumeroFabricacao() {
		return numeroFabricacao;
	}

	public void setNumeroFabricacao(String numeroFabricacao) {
		this.numeroFabricacao = numeroFabricacao;
	}

	public String getMfAdicional() {
		return mfAdicional;
	}

	public void setMfAdicional(String mfAdicional) {
		this.mfAdicional = mfAdicional;
	}

	public String getModeloECFLido() {
		return modeloECFLido;
	}

	public void setModeloECFLido(String modeloECFLido) {
		this.modeloECFLido = modeloECFLido;
	}

	public int getNroOrdemUsuario() {
		return nroOrdemUsuario;
	}

	public void setNroOrdemUsuario(int nroOrdemUsuario) {
		this.nroOrdemUsuario = nroOrdemUsuario;
	}

	/** Tipo do registro seguido da identificação do ECF. */
	protected String cabecalho(String registro) {
		// Every R02, R03 and R07 line starts with this header of 3 + 20 + 1 + 20 + 2 = 46
		// characters, so all later fields sit at fixed columns.
		return registro + texto(numeroFabricacao, 20) + texto(mfAdicional, 1) + texto(modeloECFLido, 20)
				+ Funcoes.format(nroOrdemUsuario, "00");
	}

	/** O texto cortado ou completado com brancos à direita até o tamanho (null vale vazio). */
	protected static String texto(String valor, int tamanho) {
		// Cutting first and then padding keeps the field exactly at the given size whatever the
		// input length. For example, "AB" at size 4 becomes "AB  ".
		StringBuilder sb = new StringBuilder(valor == null ? "" : Funcoes.mid(valor, 0, tamanho));
		while (sb.length() < tamanho)
			sb.append(' ');
		return sb.toString();
	}
}

/*
 * Lists the notification kinds, each with a numeric code and a description.
 */
package br.com.brivavel.visualstore.cadastro.email.notificacao;

/**
 * Kinds of e-mail notification; the description opens the subject.
 */
public enum TipoEmailEnvio {

	/**
	 * Codes 1 and 2 are distinct shorts, the same type as NotificacaoData.tipo.
	 */
	SITUACAO_BLOCOX_GERAL_REDUCAOZ((short) 1, "Situação Geral do Bloco X - Redução Z"),
	SITUACAO_BLOCOX_GERAL_ESTOQUE((short) 2, "Situação Geral do Bloco X - Estoque");

	private short tipo;
	private String descricao;

	private TipoEmailEnvio(short tipo, String descricao) {
		this.tipo = tipo;
		this.descricao = descricao;
	}

	public short getTipo() {
		return tipo;
	}

	public String getDescricao() {
		return descricao;
	}
}

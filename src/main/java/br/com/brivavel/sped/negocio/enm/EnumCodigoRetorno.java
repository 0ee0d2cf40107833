package br.com.brivavel.sped.negocio.enm;

/**
 * Codigo de retorno enviado ao PDV na resposta R|codigo|display3|display4|texto.
 */
public enum EnumCodigoRetorno {

	RETORNO_OK((byte) 0),
	RETORNO_POSSUI_ERRO((byte) 1),
	RETORNO_OK_AUTOMATICO((byte) 2),
	RETORNO_BLOQUEIA_PDV((byte) 3),
	RETORNO_ACAO_INVALIDA((byte) 4);

	/**
	 * The response carries this byte, not ordinal(). Reordering the constants is harmless, but
	 * changing a number changes what the PDV receives.
	 */
	private byte codigo;

	private EnumCodigoRetorno(byte codigo) {
		this.codigo = codigo;
	}

	public byte getCodigo() {
		return codigo;
	}
}

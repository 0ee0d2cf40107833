package br.com.maxicode.enums;

/**
 * Tipo do banco de dados. O código é o mesmo valor gravado em &lt;NOME&gt;.TIPOCONEXAO no arquivo de configuração.
 */
public enum EnmBancoDadosTipo {
	/**
	 * ordinal() differs from the code (MSSQLSERVER is 0, its code 1), so store getTipo().
	 */
	MSSQLSERVER((byte) 1), MSACESS((byte) 2), JMSACESS((byte) 3), POSTGRES((byte) 4);

	private final byte tipo;

	private EnmBancoDadosTipo(byte tipo) {
		this.tipo = tipo;
	}

	public byte getTipo() {
		return tipo;
	}
}

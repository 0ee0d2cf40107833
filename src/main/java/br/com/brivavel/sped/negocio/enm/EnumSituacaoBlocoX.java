/*
 * Lists the processing states of an export row, each pairing a byte code with a display message,
 * and maps a stored code or a message back to its constant. Estoque uses these codes to read and
 * filter EXPORTACAO_FISCAL.SITUACAO.
 */
package br.com.brivavel.sped.negocio.enm;

public enum EnumSituacaoBlocoX {
	
	SITUACAO_AGUARDANDO ((byte) 0 , "Aguardando processamento"),
	SITUACAO_SUCESSO((byte) 1, "Processado com sucesso"),
	SITUACAO_ERRO((byte) 2, "Processado com erro"),
	SITUACAO_APROCESSAR((byte) 3, "A processar"),
	SITUACAO_PROCESSANDO((byte) 4, "Em processamento");
	
	private byte codigo;
	private String mensagem;
	
	private EnumSituacaoBlocoX(byte codigo, String mensagem) {
		this.codigo = codigo;
		this.mensagem = mensagem;
	}
	
	public byte getCodigo() {
		return codigo;
	}

	/**
	 * Enum constants are single shared instances, so this changes the code that every later caller
	 * sees, including the comparisons in getEnumByCodigo.
	 */
	public void setCodigo(byte codigo) {
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}



	/**
	 * Matches on the exact, case-sensitive message text, for example "Em processamento" gives
	 * SITUACAO_PROCESSANDO; text that matches no message, or null, returns null.
	 */
	public static EnumSituacaoBlocoX getCodigo(String situacao) {
		for(EnumSituacaoBlocoX enm: EnumSituacaoBlocoX.values()) {
			if(enm.getMensagem().equals(situacao))
				return enm;
		}
	
		return null;
	}
	
	
	/**
	 * Codes 0, 3, 4 and 1 are tested explicitly, and everything else falls through to
	 * SITUACAO_ERRO, so both 2 and an unknown code such as 9 yield ERRO.
	 */
	public static EnumSituacaoBlocoX getEnumByCodigo(byte codigo){
		if(codigo == EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo())
			return EnumSituacaoBlocoX.SITUACAO_AGUARDANDO;
		else if(codigo == EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo())
			return EnumSituacaoBlocoX.SITUACAO_APROCESSAR;
		else if(codigo == EnumSituacaoBlocoX.SITUACAO_PROCESSANDO.getCodigo())
			return EnumSituacaoBlocoX.SITUACAO_PROCESSANDO;
		else if(codigo == EnumSituacaoBlocoX.SITUACAO_SUCESSO.getCodigo())
			return EnumSituacaoBlocoX.SITUACAO_SUCESSO;
		else
			return EnumSituacaoBlocoX.SITUACAO_ERRO;
	}

}

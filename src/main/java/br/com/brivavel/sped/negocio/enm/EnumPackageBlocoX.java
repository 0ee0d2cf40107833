package br.com.brivavel.sped.negocio.enm;

public enum EnumPackageBlocoX {
	 
	/**
	 * Codes 0 to 3 pair each process as send then receipt.
	 */
	PROCESSO_ESTOQUE_ENVIO ((byte) 0, "Arquivos com Informações do Estoque Mensal do Estabelecimento"), 								
	PROCESSO_ESTOQUE_RECIBO((byte) 1, "Recibos dos Arquivos com Informações do Estoque Mensal do Estabelecimento"), 
												
	PROCESSO_REDUCAOZ_ENVIO  ((byte) 2, "Arquivos com Informações da Redução Z do PAF-ECF"),
	PROCESSO_REDUCAOZ_RECIBO ((byte) 3, "Recibos dos Arquivos com Informações da Redução Z do PAF-ECF"),
	;
	
	private byte tipoCadastro;	// Tipo de especificacao do pacote
	private String nome;								// Nome para esibição
	
	private EnumPackageBlocoX(byte tipCadastro, String nome){
		this.tipoCadastro = tipCadastro;
		this.nome = nome;
	}
	
	public String getNome() {
		return nome;
	}
	
	public byte getTipoCadastro() {
		return tipoCadastro;
	}
	
	/**
	 * Any process other than PROCESSO_ESTOQUE, including PROCESSO_INDEFINIDO and
	 * PENDENCIA_CONTRIBUIENTE, falls through to the Redução Z send package.
	 */
	public static EnumPackageBlocoX getPackageEnvio(EnumProcessoBlocoX enumProcessoX) {
		if(enumProcessoX == EnumProcessoBlocoX.PROCESSO_ESTOQUE)
			return EnumPackageBlocoX.PROCESSO_ESTOQUE_ENVIO;
		else	// TODO caso tenha outro processo deve ser alterado esse processo
			return EnumPackageBlocoX.PROCESSO_REDUCAOZ_ENVIO;
	}
	
	/**
	 * Same mapping as getPackageEnvio but for the receipt package; keep both methods in step when
	 * a process is added.
	 */
	public static EnumPackageBlocoX getPackageRecibo(EnumProcessoBlocoX enumProcessoX) {
		if(enumProcessoX == EnumProcessoBlocoX.PROCESSO_ESTOQUE)
			return EnumPackageBlocoX.PROCESSO_ESTOQUE_RECIBO;
		else	// TODO caso tenha outro processo deve ser alterado esse processo
			return EnumPackageBlocoX.PROCESSO_REDUCAOZ_RECIBO;
	}
}

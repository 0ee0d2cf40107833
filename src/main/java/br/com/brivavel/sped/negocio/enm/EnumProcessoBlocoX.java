/*
 * Lists the kinds of process, each with a byte code and a display name, and maps a stored code
 * back to its constant.
 */
package br.com.brivavel.sped.negocio.enm;

public enum EnumProcessoBlocoX {
	
	
	PROCESSO_INDEFINIDO ((byte) 0, "Indefinido"), 
	
	
	PROCESSO_ESTOQUE ((byte) 10, "Estoque"), 

	PROCESSO_REDUCAOZ  ((byte) 11, "ReduçãoZ"),
	
	PENDENCIA_CONTRIBUIENTE((byte) 12, "PendenciaContribuinte");
	
	/**
	 * This code is the value stored in TIPO_CADASTRO of EXPORTACAO_FISCAL; Estoque filters its
	 * rows by PROCESSO_ESTOQUE's code 10.
	 */
	private byte tipoCadastro;	// Tipo de especificacao do pacote
	private String nome;								// Nome para esibição
	
	private EnumProcessoBlocoX(byte tipCadastro, String nome){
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
	 * Codes 10, 11 and 12 map to their own constants, and any other code, 0 included, yields
	 * PROCESSO_INDEFINIDO, so the result is never null.
	 */
	public static EnumProcessoBlocoX getEnumByCodigo(byte tipoCadastro){
		if(tipoCadastro == EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro())
			return EnumProcessoBlocoX.PROCESSO_ESTOQUE;
		else if(tipoCadastro == EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro())
			return EnumProcessoBlocoX.PROCESSO_REDUCAOZ;
		else if(tipoCadastro == EnumProcessoBlocoX.PENDENCIA_CONTRIBUIENTE.getTipoCadastro())
			return EnumProcessoBlocoX.PENDENCIA_CONTRIBUIENTE;
		else
			return EnumProcessoBlocoX.PROCESSO_INDEFINIDO;
	}

}

/*
 * Lists PAF block identifiers, each with a numeric code and its text label.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco;

public enum BlockPafEnum {
	U1((byte)1, "U1"),
	A2((byte)2, "A2"),
	P2((byte)3, "P2"),
	E2((byte)4, "E2"),
	E3((byte)5, "E3"),
	D2((byte)6, "D2"),
	D3((byte)7, "D3"),
	R01((byte)8, "R01"),
	R02((byte)9, "R02"),
	R03((byte)10, "R03"),
	R04((byte)11, "R04"),
	R05((byte)12, "R05"),
	R06((byte)13, "R06"),
	R07((byte)14, "R07"),
	J1((byte)15, "J1"),
	J2((byte)16, "J2"),
	H2((byte)17, "H2"),
	/**
	 * H2 and W1 to W5 all share code 17, so getCodigo alone cannot tell them apart; getDescricao
	 * or the constant itself can.
	 */
	W1((byte)17, "W1"),
	W2((byte)17, "W2"),
	W3((byte)17, "W3"),
	W4((byte)17, "W4"),
	W5((byte)17, "W5");
	
	private byte codigo;
	private String descricao;
	
	private BlockPafEnum(byte codigo, String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public String getDescricao() {
		return this.descricao;
	}

	public byte getCodigo() {
		return codigo;
	}

}

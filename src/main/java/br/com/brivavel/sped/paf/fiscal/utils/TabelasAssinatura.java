/*
 * Describes one signed table: its TABELA_ALTERADA code, the table or view to count, and whether
 * getCount narrows the count by loja, pdv and date. The two-argument constructor sets that last
 * flag to true.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

public class TabelasAssinatura {

	private int codigo;
	private String tabela;
	private boolean usaLoja;
	
	public TabelasAssinatura(int codigo,String tabela) {this(codigo,tabela,true);}
	public TabelasAssinatura(int codigo,String tabela,boolean usaLoja) {
		this.codigo = codigo;
		this.tabela = tabela;
		this.usaLoja = usaLoja;
	}
	
	public int getCodigo() {return codigo;}
	public String getTabela() {return tabela;}
	public boolean isUsaLoja() {return usaLoja;}
	
}

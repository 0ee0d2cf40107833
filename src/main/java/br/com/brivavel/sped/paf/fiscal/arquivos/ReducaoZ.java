/*
 * Writes one pipe-separated line with the latest Z reduction for a store and PDV taken before the
 * given date. The line holds the date, final GT, reduction number, CRO and gross sales. print()
 * throws "Sem movimentação" when there is no earlier reduction, and run() prints the line and then
 * closes the output.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

/**
 * Conteúdo: Nesse registro deve constar as valores obtidos na redução Z
 * anterior à data informada, incluindo o GT final.
 */
public class ReducaoZ extends Saida implements Runnable {
	private Conexao con = new Conexao();
	/**
	 * The separator is written after every field, including the last one.
	 */
	private final char SEPARADOR = '|'; 
	private Date data = null;
	private int loja = 0;
	private short numPdv = 0;

	public ReducaoZ(Conexao con) {
		this.con.setConexao(con);
	}

	public boolean print() throws IOException {
		
		// data is set to midnight so that the strict "<" filter takes only days before the given
		// date.
		data = UtilDate.getMontaDateHora(data,UtilDate.strToDate("00:00:00 000", "HH:mm:ss SSS"));
		
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("loja", con.toString(loja), true);
		sql.addCampo("data", con.toString(data), true,"<");
		sql.addCampo("num_pdv", con.toString(numPdv), true);
		// Rows are sorted by date descending and only the first is read, so the line comes from
		// the most recent earlier reduction.
		sql.addSort("data", false);
		sql.addCampo("data");
		sql.addCampo("gt_final");
		sql.addCampo("num_reducao");
		sql.addCampo("cro");
		sql.addCampo("VENDA_BRUTA");
		
		IRecordSet rst = con.getRecordSet(sql.getSelect());
		boolean retorno = false;

		if (rst.next()) {
			super.print(UtilDate.format(rst.getDate("data"), "dd/MM/yyyy")+SEPARADOR); 
			// Amounts are printed in hundredths as 13 digits, so 1234.56 prints as 0000000123456.
			super.print(Funcoes.format(rst.getDouble("gt_final")*100, "0000000000000")+SEPARADOR);
			super.print(Funcoes.format(rst.getInt("num_reducao"),"0000")+SEPARADOR);
			super.print(Funcoes.format(rst.getInt("cro"), "0000")+SEPARADOR);
			super.print(Funcoes.format(rst.getDouble("VENDA_BRUTA")*100, "0000000000000")+SEPARADOR);
		}
		
		rst.close();
		rst = null;

		// If no row was found, nothing was printed and this RuntimeException is thrown. run()
		// catches only IOException, so the exception passes through it.
		if (super.isEmpty()) {
			throw new RuntimeException("Sem movimentação");
		}
		return retorno;
	}
	
	private static Conexao getConLog(){
		return ConexaoConsole.getConexao(ReducaoZ.class.getCanonicalName());
	}
	
	public void run() {
		try {
			print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * @return Retorna o(a) data.
	 */
	public Date getData() {
		return data;
	}

	/**
	 * @param data O(A) data a ser definido(a).
	 */
	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * @return Retorna o(a) loja.
	 */
	public int getLoja() {
		return loja;
	}

	/**
	 * @param loja O(A) loja a ser definido(a).
	 */
	public void setLoja(int loja) {
		this.loja = loja;
	}

	/**
	 * @return Retorna o(a) numPdv.
	 */
	public short getNumPdv() {
		return numPdv;
	}

	/**
	 * @param numPdv O(A) numPdv a ser definido(a).
	 */
	public void setNumPdv(short numPdv) {
		this.numPdv = numPdv;
	}
	
	public static void main(String[] args) throws IOException {
		ReducaoZ obj = new ReducaoZ(getConLog());
		obj.setData(UtilDate.strToDate("07/07/2010", "dd/MM/yyyy"));
		obj.setLoja(1);
		obj.setNumPdv((short)10);
		obj.print();
	}
} //class

/*
 * Prints a payment-method report for one store (loja) and PDV over a date range: a header, one
 * block per day, a block for the whole period, and grand totals. print() walks the days from
 * dataini to datafim and calls printDia for each, then calls it once more for the full range.
 * printDia sums FINALIZADORA_DET by payment code, adds change fund and replenishment as non-fiscal
 * values, and prints one line per code with a positive total. Only the day blocks feed totalF,
 * totalNF and totalNF_F, which print() resets and then prints at the end. setLoja, setPdv,
 * setDataini and setDatafim must be called before print(), and print() moves dataini past datafim.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

/**
 * Imprime os meios de pagamento por dia e o total do periodo.
 */
public class Pagamentos extends Saida implements Runnable {

	/**
	 * Movement queries (FINALIZADORA_DET, ent_oper_troco, reabastecimento) run on con; conDataBsp
	 * is used only by getDescFinaliz to read payment descriptions.
	 */
	private Conexao con = new Conexao();
	private Conexao conDataBsp = new Conexao();
	private int loja = 0;
	private short pdv = 0;
	private Date dataini = null;
	private Date datafim = null;
	
	/**
	 * Grand totals, built up from the day blocks only. print() resets them at its start so totals
	 * from an earlier run are not carried over.
	 */
	private double totalF = 0d;
	private double totalNF = 0d;
	private double totalNF_F = 0d;
	
	/**
	 * The given connections are wrapped through setConexao into this object's own Conexao
	 * instances, not stored as the references themselves.
	 */
	public Pagamentos(Conexao con, Conexao conDataBsp) {
		this.con.setConexao(con);
		this.conDataBsp.setConexao(conDataBsp);
	}

	public void print() throws IOException {
	
		totalF = 0d;
		totalNF = 0d;
		totalNF_F = 0d;
		// dataini is overwritten and then advanced by the loop below, so datainicial keeps the
		// original start for the period block.
		dataini = UtilDate.getMontaDateHora(dataini,UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		Date datainicial = dataini;
		datafim = UtilDate.getMontaDateHora(datafim,UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		
		super.print("          Meios de Pagamento        \r\n");
		super.print(" \r\n");		
		super.print("Periodo de ");
		super.print(UtilDate.format(dataini, "dd/MM/yyyy") + " ate ");
		super.print(UtilDate.format(datafim, "dd/MM/yyyy") + "\r\n");
	
		// The loop includes datafim. For 19/01 to 21/01 it prints three day blocks and then one
		// period block. If datafim is before dataini, no day runs, and the period query finds no
		// rows and prints nothing.
		while( dataini.before(datafim)|| dataini.equals(datafim)){ 
			printDia(dataini,null);
			dataini = UtilDate.addDiasData(dataini, 1);
		}	
		// This period call passes a non-null datef, so its sums print under the "Total do Periodo"
		// heading but are not added to the grand totals.
		printDia(datainicial,datafim);
			
		super.print(" \r\n");
		super.print("Total fiscal geral....: "+fillL(Funcoes.format(totalF, "######,###,##0.00"),14)+"\r\n");
		super.print("Total nao-fiscal geral: "+fillL(Funcoes.format(totalNF, "######,###,##0.00"),14)+"\r\n");
		super.print("Total geral...........: "+fillL(Funcoes.format(totalNF_F, "######,###,##0.00"),14)+"\r\n");		
		super.print(" \r\n");		
		
	}

	private void printDia(Date datei,Date datef) throws IOException{				
		// A fresh 50-entry array on each call gives each block its own per-code sums. Building it
		// runs one FINALIZADORAS lookup for each of the 50 codes.
		FinalizData[] finaliz = getFinalizadoras();
		double total=0d;
		
		SQLCreator sql = new SQLCreator("FINALIZADORA_DET");
		sql.addCampo("COD_FINALIZ");
		sql.addCampo("tipouso");
		sql.addCampo("Sum(VALOR) as SumValor");
		// Only rows with CANCELADO = 0 are summed.
		sql.addCampo("CANCELADO", con.toString(0), true);	
		sql.addCampo("Loja", con.toString(loja), true);		
		sql.addCampo("Num_Pdv", con.toString(pdv), true);	
		// A null datef means a single day (data = datei); otherwise the range is datei to datef,
		// both inclusive.
		if(datef==null)
			sql.addCampo("data", con.toString(datei), true);
		else{
			sql.addCampo("data", con.toString(datei), true,">=");
			sql.addCampo("data", con.toString(datef), true,"<=");			
		}
		sql.addGroupBy("COD_FINALIZ");		
		sql.addGroupBy("tipouso");		
		sql.addSort("COD_FINALIZ", true);	
		sql.addSort("tipouso", true);	
		
		IRecordSet rst = con.getRecordSet(sql.getSelect());
		while(rst.next()){
			// tipouso 0 goes to the fiscal column and any other value to the non-fiscal column.
			if(rst.getInt("tipouso")==0){
				// cod_finaliz is used directly as the array index, so codes must be between 0 and
				// 49, or an ArrayIndexOutOfBoundsException is thrown.
				finaliz[rst.getInt("cod_finaliz")].sumFiscal(rst.getDouble("SumValor"));				
			}else{
				finaliz[rst.getInt("cod_finaliz")].sumNFiscal(rst.getDouble("SumValor"));
			}
			// total sums both usage types and is used only for the emptiness check below.
			total+=rst.getDouble("SumValor");
		}//while
		rst.close();

		// If there are no sales in the range, the method returns before the change-fund and
		// replenishment queries and before any printing. Such a day prints nothing and adds
		// nothing to the grand totals.
		if(total<=0)
			return;			
		//Fundo de troco
		sql = new SQLCreator("ent_oper_troco");
		sql.addCampo("cod_finaliz");
		sql.addCampo("sum(fundo_troco) as sumvalor");
		sql.addCampo("loja", con.toString(loja), true);		
		sql.addCampo("num_pdv", con.toString(pdv), true);
		if(datef==null)
			sql.addCampo("data", con.toString(datei), true);
		else{
			sql.addCampo("data", con.toString(datei), true,">=");
			sql.addCampo("data", con.toString(datef), true,"<=");			
		}
		sql.addGroupBy("cod_finaliz");		
		sql.addSort("cod_finaliz", true);
		rst = con.getRecordSet(sql.getSelect());
		while(rst.next()){
			// Change fund (fundo_troco) is added to the non-fiscal column of its payment code.
			finaliz[rst.getInt("cod_finaliz")].sumNFiscal(rst.getDouble("SumValor"));
		}//while
		rst.close();
		
		//Reabastecimento
		sql = new SQLCreator("reabastecimento");
		sql.addCampo("cod_finalizadora");
		sql.addCampo("sum(valor) as sumvalor");
		sql.addCampo("loja", con.toString(loja), true);		
		sql.addCampo("num_pdv", con.toString(pdv), true);
		if(datef==null)
			sql.addCampo("data", con.toString(datei), true);
		else{
			sql.addCampo("data", con.toString(datei), true,">=");
			sql.addCampo("data", con.toString(datef), true,"<=");			
		}
		// Only replenishment rows with cod_finalizadora greater than 0 are counted, and each goes
		// to that code's non-fiscal column.
		sql.addCampo("cod_finalizadora", con.toString(0),true,">");
		sql.addGroupBy("cod_finalizadora");		
		sql.addSort("cod_finalizadora", true);
		rst = con.getRecordSet(sql.getSelect());
		while(rst.next()){
			finaliz[rst.getInt("cod_finalizadora")].sumNFiscal(rst.getDouble("SumValor"));
		}//while
		rst.close();		
		
		super.print(" \r\n");		
		if(datef==null)
			super.print("-----Movimento do dia "+UtilDate.format(datei, "dd/MM/yyyy")+"------"+"\r\n");
		else
			super.print("-----Movimento Total  do Periodo------\r\n");
		super.print("Identificacao    Fiscais   Nao-Fiscais\r\n");
		
		for(FinalizData finalizData:finaliz){
			// A code is printed only when its fiscal or non-fiscal sum is positive.
			if(finalizData.totalFiscal>0|finalizData.totalNFiscal>0){
				// The description is followed by spaces and printed with width 11 to form the
				// first column.
				super.print(finalizData.descricao+"                 ",11);
				super.print(fillL(Funcoes.format(finalizData.totalFiscal, "#######,##0.00"),13)+" ");
				super.print(fillL(Funcoes.format(finalizData.totalNFiscal, "#######,##0.00"),13)+"\r\n");
			}//if				
		}
		
		// Day blocks print a subtotal row (fiscal, non-fiscal) and then the combined total under
		// the non-fiscal column. For example, 100.00 fiscal and 30.00 non-fiscal prints 130.00.
		// These three values are then added to the grand totals.
		if(datef==null){
			super.print("             -------------------------\r\n");			
			super.print("                      ",11);	
			super.print(fillL(Funcoes.format(getTotalF(finaliz), "#######,##0.00"),13)+" ");
			super.print(fillL(Funcoes.format(getTotalNF(finaliz), "#######,##0.00"),13)+"\r\n");		
			super.print("                      ",11);
			super.print("                         ",14);	
			super.print(fillL(Funcoes.format(getTotalNF_F(finaliz), "#######,##0.00"),13)+"\r\n");
			totalF+=getTotalF(finaliz);
			totalNF+=getTotalNF(finaliz);
			totalNF_F+=getTotalNF_F(finaliz);
		}
			
		super.print(" \r\n");		
	}
	
	/**
	 * Index i stands for payment code i. Codes with no FINALIZADORAS row keep the default
	 * description "Não Cadastrada".
	 */
	private FinalizData[] getFinalizadoras(){		
		FinalizData[] finaliz = new FinalizData[50];
		for (int i=0;i<finaliz.length;i++){
			FinalizData finalizData = new FinalizData();
			String descFinaliz = getDescFinaliz(i);
			if(descFinaliz != null){
				finalizData.descricao = descFinaliz;
			}
			finaliz[i] = finalizData;
		}
		return finaliz;		
	}
	
	/**
	 * Per-code accumulator for one printed block, holding separate fiscal and non-fiscal sums.
	 */
	private class FinalizData{
		String descricao = "Não Cadastrada";	
		double totalFiscal = 0d;
		double totalNFiscal = 0d;
		private void sumFiscal(double valor){
			totalFiscal+=valor;
		}
		private void sumNFiscal(double valor){
			totalNFiscal+=valor;
		}
	}
	
	private double getTotalNF(FinalizData[] finaliz){
		double valor =0d;
		for(FinalizData finalizData:finaliz){
			valor+=finalizData.totalNFiscal;
		}
		return valor;
	}
	
	private double getTotalF(FinalizData[] finaliz){
		double valor =0d;
		for(FinalizData finalizData:finaliz){
			valor+=finalizData.totalFiscal;
		}
		return valor;
	}
	
	/**
	 * Adds the fiscal and non-fiscal sums of every code and gives the "Total geral" figure.
	 */
	private double getTotalNF_F(FinalizData[] finaliz){
		double valor =0d;
		for(FinalizData finalizData:finaliz){
			valor+=finalizData.totalFiscal;
			valor+=finalizData.totalNFiscal;
		}
		return valor;
	}
	
	/**
	 * Left-pads with spaces to width tamanho; a longer string is returned unchanged, so wide values
	 * shift the column.
	 */
	private String fillL(String texto, int tamanho){
		String retorno = texto;
		while(retorno.length()<tamanho){
			retorno=" "+retorno;
		}
		return retorno;
	}
	
	/**
	 * Returns null when the code has no row, so getFinalizadoras keeps its default description.
	 */
	private String getDescFinaliz(int codigo){
		SQLCreator sql = new SQLCreator("FINALIZADORAS");
		sql.addCampo("DESCRICAO");
		sql.addCampo("CODIGO", conDataBsp.toString(codigo), true);
		IRecordSet rst =  conDataBsp.getRecordSet(sql.getSelect());
		String retorno = "";
		if(rst.next()){
			retorno = rst.getString("DESCRICAO");
		}else{
			retorno = null;
		}
		rst.close();
		return retorno;
	}
	
	/**
	 * Prints the report and closes the output. An IOException is only printed and is not rethrown.
	 */
	public void run() {
		try {
			print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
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
	 * @return Retorna o(a) pdv.
	 */
	public short getPdv() {
		return pdv;
	}

	/**
	 * @param pdv O(A) pdv a ser definido(a).
	 */
	public void setPdv(short pdv) {
		this.pdv = pdv;
	}
	
	/**
	 * @return Retorna o(a) data.
	 */
	public Date getDataini() {
		return dataini;
	}

	/**
	 * @param dataini O(A) data a ser definido(a).
	 */
	public void setDataini(Date dataini) {
		this.dataini = dataini;
	}
	
	/**
	 * @return Retorna o(a) data.
	 */
	public Date getDatafim() {
		return datafim;
	}

	/**
	 * @param datafim O(A) data a ser definido(a).
	 */
	public void setDatafim(Date datafim) {
		this.datafim = datafim;
	}
	
	public static void main(String[] args) throws IOException {
		Application.ArquivoConf = "C:\\Windows\\System32\\VM_VisualStore_Adm.conf";
		Pagamentos obj = new Pagamentos(Application.getInstance().getConexaoLog(),
										Application.getInstance().getConexaoPrincipal());
		obj.setLoja(1);
		obj.setPdv((short)1);
		obj.setDataini(UtilDate.strToDate("19/01/2012", "dd/MM/yyyy"));
		obj.setDatafim(UtilDate.strToDate("19/01/2012", "dd/MM/yyyy"));
		obj.print();	
	}
} // class

/*
 * Prints a payment-methods report for one PDV over a date range, using the print methods of Saida.
 * For each day whose log file exists under path, print points con at that day's .mdb database.
 * printDia then sums amounts per payment code from three tables, prints the day's lines and adds
 * to the period totals. After all days, a period summary is printed. The configuration (path,
 * tipoconex, pdv, dataini, datafim) must be set through the setters before print or run is called.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos_mdb;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.jna.VBDate;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class PagamentosMdb extends Saida implements Runnable{
	/**
	 * Points to a different day's log database before each printDia call, and all of printDia's
	 * queries run on it.
	 */
	private Conexao con 			= new Conexao();
    private Conexao conDataBsp 		= new Conexao();
    /**
     * Queried for descriptions once per payment code, 50 times on each printDia call.
     */
    private Conexao conParam 		= new Conexao();
    private String path 			= "";
    private byte tipoconex 			= 0;
    private int loja 				= 0;
    private short pdv 				= 0;
    private Date dataini 			= null;
    private Date datafim 			= null;
	/**
	 * These are period accumulators fed by printDia. print resets them, so calling it again starts
	 * from zero.
	 */
	private double totalF 			= 0;
	private double totalNF 			= 0;
	private double totalNF_F 		= 0;
    
	public PagamentosMdb(Conexao conDataBsp, Conexao conParam){
		this.conParam.setConexao(conParam);
		this.conDataBsp.setConexao(conDataBsp);
	}
	
	public void print() throws IOException{
		
		this.totalF 	= 0;
		this.totalNF 	= 0;
		this.totalNF_F 	= 0;
		
		// Both bounds go through the same getMontaDateHora call with the same reference date
		// before the loop compares them.
		dataini = UtilDate.getMontaDateHora(dataini, UtilDate.strToDate("01/01/1970","dd/MM/yyyy"));
		datafim = UtilDate.getMontaDateHora(datafim, UtilDate.strToDate("01/01/1970","dd/MM/yyyy"));
		
		Date dataaux = dataini;
		// Walks day by day and prints every day whose LG file exists, adding it to the period
		// totals. If no file exists, only the zero totals are printed. A datafim before dataini
		// skips the loop.
		while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(dataaux)){
			if (this.ExisteLG(dataaux)){
				// The file check runs first, so no connection is tried for days without a log.
				con.setConexao(this.getNovaConexaoMdb(dataaux));
				this.printDia(dataaux);
			}
			dataaux = UtilDate.addDiasData(dataaux, 1);
		}
		
		// The summary header comes after all the daily sections, so it appears at the end of the
		// output.
		super.print("          Meios de Pagamento        \r\n");
		super.print(" \r\n");
		super.print("Periodo de ");
		super.print(UtilDate.format(dataini, "dd/MM/yyyy")+" ate ");
		super.print(UtilDate.format(datafim, "dd/MM/yyyy")+"\r\n");
		super.print(" \r\n");
		// fillL pads on the left to 14 characters so the amounts line up right-aligned.
		super.print("Total fiscal geral....: "+fillL(Funcoes.format(totalF,"######,###,##0.00"), 14) + "\r\n");
		super.print("Total nao-fiscal geral: "+fillL(Funcoes.format(totalNF,"######,###,##0.00"), 14) + "\r\n");
		super.print("Total geral...........: "+fillL(Funcoes.format(totalNF_F,"######,###,##0.00"), 14) + "\r\n");
		super.print(" \r\n");
	}
	private void printDia(Date data) throws IOException{
		
		IRecordSet rst;
		SQLCreator sql;
		// A new 50-slot array is built each day, so each day's sums start at zero. The codes
		// returned by the queries index it directly, which limits them to 0 to 49.
		FinalizData[] finaliz 	= this.getFinalizadoras();
		sql = new SQLCreator("FINALIZADORA_DET");
		sql.addCampo("COD_FINALIZ");
		sql.addCampo("tipouso");
		sql.addCampo("Sum(VALOR) as SumValor");
		// Only rows with CANCELADO equal to 0, for this PDV and date, are counted. Grouping by
		// code and tipouso gives one sum per pair.
		sql.addCampo("CANCELADO", con.toString(0),true);
		sql.addCampo("Num_Pdv", con.toString(pdv),true);
		sql.addCampo("data", con.toString(data),true);
		sql.addGroupBy("COD_FINALIZ");
		sql.addGroupBy("tipouso");
		sql.addSort("COD_FINALIZ", true);
		sql.addSort("tipouso", true);
		rst = con.getRecordSet(sql.getSelect());
		while (rst.next()){
			// A tipouso of 0 goes to the fiscal column, and any other value goes to the non-fiscal
			// column.
			if(rst.getInt("tipouso") == 0){
				finaliz[rst.getInt("cod_finaliz")].sumFiscal(rst.getDouble("SumValor"));
			}else{
				finaliz[rst.getInt("cod_finaliz")].sumNFiscal(rst.getDouble("SumValor"));
			}
		}
		rst.close();
		
		sql = new SQLCreator("ent_oper_troco");
		sql.addCampo("cod_finaliz");
		sql.addCampo("sum(fundo_troco) as sumvalor");
		sql.addCampo("num_pdv", con.toString(pdv),true);
		sql.addCampo("data", con.toString(data),true);
		sql.addGroupBy("cod_finaliz");
		sql.addSort("cod_finaliz", true);
		rst = con.getRecordSet(sql.getSelect());
		while (rst.next()){
			// The fundo_troco sums from ent_oper_troco always go to the non-fiscal column of their
			// code.
			finaliz[rst.getInt("cod_finaliz")].sumNFiscal(rst.getDouble("SumValor"));
		}
		rst.close();
		
		sql = new SQLCreator("reabastecimento");
		sql.addCampo("cod_finalizadora");
		sql.addCampo("sum(valor) as sumvalor");
		sql.addCampo("num_pdv", con.toString(pdv),true);
		sql.addCampo("data", con.toString(data),true);
		// The filter cod_finalizadora > 0 means slot 0 never receives reabastecimento amounts.
		sql.addCampo("cod_finalizadora", con.toString(0),true,">");
		sql.addGroupBy("cod_finalizadora");
		sql.addSort("cod_finalizadora", true);
		rst = con.getRecordSet(sql.getSelect());
		while (rst.next()){
			finaliz[rst.getInt("cod_finalizadora")].sumNFiscal(rst.getDouble("SumValor"));
		}
		rst.close();
		
		super.print(" \r\n");
		super.print("-----Movimento do dia "+UtilDate.format(data, "dd/MM/yyyy")+"------"+ "\r\n");
		super.print("Identificacao    Fiscais   Nao-Fiscais" + "\r\n");
		// Cartao               143,20        0,00 
		// -------------------------------------- 
		//                      143,20        0,00 
		for (FinalizData finalizData : finaliz) {
			if ((finalizData.totalFiscal > 0) |
			    (finalizData.totalNFiscal > 0)) {
				super.print(finalizData.descricao+"                 ",11);
				super.print(fillL(Funcoes.format(finalizData.totalFiscal,"#######,##0.00"), 13) + " ");
				super.print(fillL(Funcoes.format(finalizData.totalNFiscal,"#######,##0.00"), 13) + "\r\n");
			}
		}
		super.print("             -------------------------"+ "\r\n");
		super.print("                      ",11);
		super.print(fillL(Funcoes.format(this.getTotalF(finaliz),"#######,##0.00"), 13) + " ");
		super.print(fillL(Funcoes.format(this.getTotalNF(finaliz),"#######,##0.00"), 13) + "\r\n");
		super.print(" \r\n");
		
		// getTotalNF_F adds both columns, so totalNF_F stays equal to totalF plus totalNF.
		this.totalF 	+= this.getTotalF(finaliz);
		this.totalNF 	+= this.getTotalNF(finaliz);
		this.totalNF_F 	+= this.getTotalNF_F(finaliz);
	}
	
	/**
	 * The entry at index i has codigo i. A code with no FINALIZADORAS row keeps the default
	 * description "Não Cadastrada".
	 */
	private FinalizData[] getFinalizadoras(){
		FinalizData finaliz[] = new FinalizData[50];
		for (int i=0; i<finaliz.length; i++){
			FinalizData finalizData = new FinalizData();
			finalizData.codigo 		= i;
			String desc 			= getDescFinaliz(i);
			if (desc != null){
				finalizData.descricao = desc;
			}
			finaliz[i] = finalizData;
		}
		return finaliz;
	} 

	/**
	 * Adds spaces on the left until the string has t characters. For example, "143,20" with t = 13
	 * gets 7 spaces. A longer string comes back unchanged.
	 */
	private String fillL(String v, int t) {
		String retorno = v;
		while (retorno.length()<t){
			retorno = " " + retorno;
		}
		return retorno;
	}

	/**
	 * Returns null when there is no row, and getFinalizadoras then keeps the default description.
	 */
	private String getDescFinaliz(int codigo) {
		String retorno = "";

		SQLCreator sql = new SQLCreator("FINALIZADORAS");
		sql.addCampo("DESCRICAO");
		sql.addCampo("CODIGO",conParam.toString(codigo),true);
		
		IRecordSet rst = conParam.getRecordSet(sql.getSelect());
		if(rst.next()){
			retorno = rst.getString("DESCRICAO");
		}else{
			retorno = null;
		}
		rst.close();

		return retorno;
	}

	/**
	 * Holds the running totals for one payment code. printDia and the total methods read its
	 * package-private fields directly.
	 */
	public class FinalizData{
		int codigo = 0;
		String descricao = "Não Cadastrada";
		double totalFiscal = 0;
		double totalNFiscal = 0;
		
		private void sumFiscal(double valor){
			totalFiscal += valor;
		}

		private void sumNFiscal(double valor){
			totalNFiscal += valor;
		}
	}

	private double getTotalNF(FinalizData[] finaliz) {
		double valor = 0;
		for (FinalizData finalizData : finaliz) {
			valor += finalizData.totalNFiscal;
		}
		return valor;
	}

	private double getTotalF(FinalizData[] finaliz) {
		double valor = 0;
		for (FinalizData finalizData : finaliz) {
			valor += finalizData.totalFiscal;
		}
		return valor;
	}

	private double getTotalNF_F(FinalizData[] finaliz) {
		double valor = 0;
		for (FinalizData finalizData : finaliz) {
			valor += finalizData.totalFiscal;
			valor += finalizData.totalNFiscal;
		}
		return valor;
	}
	
    /**
     * Only main uses this and getConParam. Each is keyed by the class name, and the "PARAM" suffix
     * tells the two apart.
     */
    private static Conexao getConBsp(){
    	return ConexaoConsole.getConexao(PagamentosMdb.class.getCanonicalName());
    }
    
    private static Conexao getConParam(){
    	return ConexaoConsole.getConexao(PagamentosMdb.class.getCanonicalName()+"PARAM");
    }

	/**
	 * If print throws, the output is not closed. An IOException from either call is printed and
	 * not rethrown.
	 */
	@Override
	public void run() {
		try {
			this.print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public short getPdv() {
		return pdv;
	}

	public void setPdv(short pdv) {
		this.pdv = pdv;
	}

	public Date getDataini() {
		return dataini;
	}

	public void setDataini(Date dataini) {
		this.dataini = dataini;
	}

	public Date getDatafim() {
		return datafim;
	}

	public void setDatafim(Date datafim) {
		this.datafim = datafim;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte getTipoconex() {
		return tipoconex;
	}

	public void setTipoconex(byte tipoconex) {
		this.tipoconex = tipoconex;
	}

    /**
     * Returns true only when path is not empty and path + "LG" + MMddyy + ".mdb" is a regular
     * file. For example, 5 January 2011 gives LG010511.mdb. Because path is joined directly, it
     * must end with a separator. An exception is logged and the method returns false.
     */
    private boolean ExisteLG(Date data){
    	boolean retorno = false;
    	try{
    		if (!path.equals("")){
	    		File arquivo = new File(path+"LG"+UtilDate.format(data, "MMddyy")+".mdb");
	    		if (arquivo.isFile()) {
	    			retorno = true;
	    		}
    		}
    	}catch (Exception e) {
    		Sistema.log.write("Não foi possível encontrar o arquivo LG"+UtilDate.format(data, "MMddyy")+".mdb");
    		Sistema.log.write("Path: "+Funcoes.getParametro("LOG.SERVIDOR").trim());
		}
    	return retorno;
	}

	/**
	 * Returns null when tipoconex is 0 or when opening fails. A failure is logged, not thrown.
	 */
	public Conexao getNovaConexaoMdb(Date datalog){
		Conexao objConMdbLog = null;
		try{
			// connection type 0 means no log database is opened
			if (tipoconex != 0){
 				objConMdbLog = new Conexao();
				objConMdbLog.setTipoConexao(tipoconex);
				objConMdbLog.setServidor(path);
				objConMdbLog.setBanco("LG"+UtilDate.format(datalog, "MMddyy")+".mdb");
				objConMdbLog.openConexao();
			}
		}catch (Exception e) {
			Sistema.log.write("Parâmetros não encontrados.");
			Sistema.log.write("Não foi possível estabelecer conexão com o banco de dados de LG"+UtilDate.format(datalog, "MMddyy")+".mdb");
			Sistema.log.write("Path: "+path.trim());
		}
		return objConMdbLog;
	}

	/**
	 * Sample run for PDV 1 from 01/01/2011 to 05/01/2011 in dd/MM/yyyy, which is five days.
	 */
	public static void main(String[] args) throws IOException {
		PagamentosMdb obj = new PagamentosMdb(getConBsp(), getConParam());
		obj.setLoja(1);
		obj.setPdv((short)1);
		obj.setPath("d:\\clientes\\exemplo\\databsp\\");
		obj.setTipoconex(EnmBancoDadosTipo.JMSACESS.getTipo());
		obj.setDataini(UtilDate.strToDate("01/01/2011", "dd/MM/yyyy"));
		obj.setDatafim(UtilDate.strToDate("05/01/2011", "dd/MM/yyyy"));
		obj.print();
	}
}

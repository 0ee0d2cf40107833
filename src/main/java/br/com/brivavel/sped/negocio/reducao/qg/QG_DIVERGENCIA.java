/*
 * Interactive console tool that compares, for each export row of a store, PDV and day, the partial
 * totalizers built by the two Z-reduction loaders ReducaoZDAONovo and ReducaoZDAOAnt. It writes
 * the products whose values differ to a semicolon-separated CSV report. main reads a scenario and
 * the filter values into static fields, and getWhere turns those fields into the query condition.
 * divergencia opens the report, writes the header and walks the rows, while the verificaValores
 * overloads descend totalizer by totalizer and product by product, pairing items by list index.
 * Every write goes through the static fileWriteDivergente, so divergencia must assign it before
 * anything is written.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;
import br.com.brivavel.sped.negocio.reducao.ReducaoZDAOAnt;
import br.com.brivavel.sped.negocio.reducao.ReducaoZDAONovo;
import br.com.brivavel.sped.xsd.reducaoz.ObjectFactory;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class QG_DIVERGENCIA {

	/**
	 * Console filters read by getWhere: a zero loja or pdv, or a null data, adds no condition for
	 * that column.
	 */
	static int loja ;
	static int  pdv ;
	static Date data ;
	 static ReducaoZ rz ;
	 static String ultimoRecibo ;
	 static Scanner scan ;
	 static ObjectFactory factory ;


	 public static void main(String[] args) throws Exception {
		 Application.ArquivoConf = "C:\\WINDOWS\\SYSTEM32\\vm_sped_ws.conf";
		 Application.initialize();
		 
		 Conexao conBsp = Application.getInstance().getNovaConexao();
		 Conexao conLog = Application.getInstance().getNovaConexaoLog();
		 Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		 scan = new Scanner(System.in);
		 factory = new ObjectFactory();
		 int cenario;
		 do {
			 System.out.println("ESCOLHA UM CENARIO  \n1- VERIFICA DADOS 0 - SAIR" );
			 // Non-numeric input makes Integer.parseInt throw and ends the program; any number
			 // other than 1 or 0 matches no case and the menu is shown again.
			 cenario = Integer.parseInt(scan.next());
			 switch (cenario) {
			 case 1 : 
				 System.out.println("LOJA PDV DATA" );
				 loja =  Integer.parseInt(scan.next());
				 pdv =  Integer.parseInt(scan.next());
				 // The date is typed as dd/MM/yyyy, for example 15/06/2018, and all three values
				 // are read again on every run of scenario 1.
				 data = UtilDate.strToDate(scan.next(),"dd/MM/yyyy");
				 divergencia(conBsp,conLog, conInt);
				 break;
			case 0:
				System.out.println("bye");
				System.exit(0);
				 fileWriteDivergente.close();
				return ;
			 }
		 } while (cenario != 0);
		 Application.getInstance().closeConexao(conBsp);
		 Application.getInstance().closeConexao(conLog);
		 Application.getInstance().closeConexao(conInt);

	 }

	 


	private static void divergencia( Conexao conBsp, Conexao conLog, Conexao conInt) throws IOException {
		ReducaoZDAONovo dao;
		ReducaoZDAOAnt daoAnt; 
		
		// The report always goes to this fixed path, and new FileWriter(f) truncates it, so each
		// run of scenario 1 replaces the previous report.
		File f = new File("C:\\relatoriox.csv");
		if (!f.exists()) f.createNewFile();
		
		fileWriteDivergente = new FileWriter(f);
		
		// The header can only be written after fileWriteDivergente has been assigned just above.
		writeHeader();
		// The ORDER BY groups report lines by date, then store, then PDV.
		IRecordSet rst = conInt.getRecordSet(
				"SELECT * FROM EXPORTACAO_FISCAL "+ getWhere(conInt)+ " ORDER BY DATA, LOJA, NUM_PDV ");
		
		System.out.println("iniciando consulta");
		while(rst.next()){
			
			// These locals shadow the static filters; the statics were only needed by getWhere for
			// the query.
			int loja = rst.getInt("loja");
			int pdv = rst.getInt("num_pdv");
			Date date =rst.getDate("data"); 
			
			// Both DAOs take a Calendar, so the row's date is wrapped in one.
			Calendar dataCalendar = Calendar.getInstance();
			dataCalendar.setTime(date);
			
			// Both loaders are built for the same store, date and PDV, so their totalizer lists
			// describe the same reduction.
			dao = new ReducaoZDAONovo(conBsp, conLog,loja,dataCalendar,pdv);
			daoAnt = new ReducaoZDAOAnt(conBsp, conLog,loja,dataCalendar,pdv);
			
			
			// A NullPointerException from either loader or from a missing message part ends this
			// row's check silently and moves on to the next row.
			try {
				System.out.println(" VERIFICANDO "+loja+" "+pdv+" "+date+"...");
				
				dao.carregarReducaoZ();
				daoAnt.carregarReducaoZ();
				
				// the ECF block is the third element of the message content
				Ecf ecf = (Ecf) dao.getReducaoZ().getMensagem().getContent().get(2);
				br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf ecfAnt = (br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf) daoAnt.getReducaoZ().getMensagem().getContent().get(2);
				
				
				
			// The new list drives the comparison, so totalizers that exist only in the old list
			// are never reported.
			verificaValores(loja,date,pdv,ecf.getDadosReducaoZ().getTotalizadoresParciais().getTotalizadorParcial(),ecfAnt.getDadosReducaoZ().getTotalizadoresParciais().getTotalizadorParcial());
				
				
				
			
			} catch (	NullPointerException e	) {	}
			
		
		

		}
		rst.close();
	}

	

	/**
	 * Each optional filter adds "column = value and", and the fixed lower date bound always comes
	 * last, so every trailing "and" has a right operand; with loja 5, pdv 0 and no data the result
	 * is WHERE  LOJA = 5 and  data >= followed by the bound as formatted by conInt.toString.
	 */
	private  static String getWhere(Conexao conInt) {
		String where="WHERE ";
		if(loja>0){
			where+= " LOJA = " + conInt.toString(loja)+ " and ";
		}
		if(pdv>0){
			where+= " NUM_PDV = " + conInt.toString(pdv) + " and " ;
		}
		if(data!=null){
			where+= " DATA = " +conInt.toString(data) + " AND " ;
		}
		where += " data >= " +conInt.toString(UtilDate.strToDate("01/06/2018","dd/MM/yyyy"));
		return where;
	}


	/**
	 * Totalizers are paired by position; when the old list is shorter, ant.get throws, and only
	 * the new totalizer's name is written in place of a CSV row.
	 */
	private  static void verificaValores(int loja,Date data, int pdv,List< TotalizadorParcial> novo, List< TotalizadorParcial> ant)   {

		for (int index = 0; index <  novo.size(); index++) {
			
			try {
				verificaValores(loja,data,pdv,novo.get(index), ant.get(index));
			} catch (Exception e) {
				
				write(fileWriteDivergente," TOTALIZADOR ANT INEXISTENTE "+ novo.get(index).getNome());
			}
		}
	}
	/**
	 * Products are paired by position as well; when the old one is missing, the new product is
	 * passed as both sides with the description PRODUTO INEXISTENTE.
	 */
	private static void verificaValores(int loja,Date data, int pdv,TotalizadorParcial novo, TotalizadorParcial ant) {

		for (int index = 0; index <  novo.getProdutosServicos().getProduto().size(); index++) {
			
			try {
				verificaValores(loja,data,pdv, novo.getProdutosServicos().getProduto().get(index), ant.getProdutosServicos().getProduto().get(index));
			} catch (Exception e) {
			
				write(loja,data,pdv,
						novo.getProdutosServicos().getProduto().get(index),
						novo.getProdutosServicos().getProduto().get(index),
						"PRODUTO INEXISTENTE");
			}
		}
	}	
	private static void verificaValores(int loja,Date data, int pdv,	Produto novo, Produto ant) {

			// A line is written only when at least one of the four values differs.
			if (!isValuesEquals(novo, ant)) write(loja,data, pdv, novo, ant) ;
		
	}
	
	/**
	 * Only the four value strings are compared, so GTIN, quantity or description differences alone
	 * produce no line; a null value on the new side throws NullPointerException.
	 */
	private static boolean isValuesEquals(Produto novo, Produto ant) {
		if	(	novo.getValorAcrescimo().equals(ant.getValorAcrescimo())
				&& novo.getValorCancelamento().equals(ant.getValorCancelamento())
				&& novo.getValorDesconto().equals(ant.getValorDesconto())
				&& novo.getValorTotalLiquido().equals(ant.getValorTotalLiquido())){
			return true; 
			}
		return false;
	}
	
	static FileWriter fileWriteDivergente;
	
	private static void writeHeader() {
		// Eighteen columns: ten descriptive fields, then four Ant/Novo pairs for discount,
		// increase, cancellation and net total.
		String cabecalho = "Data;Loja;Pdv;Descricao;GTIN;CEST;NCMSH;ID;Qtde;Un;DesAnt;DescNovo;AcrescAnt;AcrescNovo;CancAnt;CancNovo;LiquidoAnt;LiquidoNovo"+"\r\n";
		write(fileWriteDivergente,cabecalho);
	}
	
	private static String getLineCsvCompara(int loja,Date data, int pdv, Produto novo, Produto ant) {
		// This overload takes the description from the old product.
		return getLineCsvCompara(loja,data,pdv,novo,ant,ant.getDescricao());
	}
	
	/**
	 * The descriptive columns always come from the old product; the value columns follow the
	 * header order Ant, Novo, as getComparaCsv returns them.
	 */
	private static String getLineCsvCompara(int loja,Date data, int pdv, Produto novo, Produto ant, String descricao) {

		String linha =UtilDate.format(data, "dd/MM/yyyy") +";"
				+loja+";"
				+pdv+";"
				+descricao+";"
				+ant.getCodigoGTIN()+";"
				+ant.getCodigoCEST()+";"
				+ant.getCodigoNCMSH()+";"
				+ant.getCodigoProprio()+";"
				+ant.getQuantidade()+";"
				+ant.getUnidade()+";";
		// When the same product is passed for both sides, as in the missing-product case, the line
		// gets only the four new values, one field each, instead of four pairs.
		if(novo.equals(ant)){
			return linha +novo.getValorDesconto()	 +";"
					+novo.getValorAcrescimo()+";"
					+novo.getValorCancelamento()+";"
					+novo.getValorTotalLiquido()+"\r\n";

		}
		
		linha +=getComparaCsv(novo.getValorDesconto(),ant.getValorDesconto())+";";
		linha +=getComparaCsv(novo.getValorAcrescimo(),ant.getValorAcrescimo())+";";
		linha +=getComparaCsv(novo.getValorCancelamento(),ant.getValorCancelamento())+";";
		linha +=getComparaCsv(novo.getValorTotalLiquido(),ant.getValorTotalLiquido());
		return linha+"\r\n";
		
	}

	/**
	 * Equal values become the placeholder pair *;* while different values keep the header order,
	 * old then new; for example novo "1.00" and ant "0.50" give 0.50;1.00.
	 */
	private static String  getComparaCsv(String novo,String  ant){
		return novo.equals(ant ) ? "*;*" : ant+";"+novo;
	}



	private static void write(int loja,Date data, int pdv,Produto novo, Produto ant) {
		write(fileWriteDivergente, getLineCsvCompara(loja,data, pdv, novo,ant));
	}
	private static void write(int loja,Date data, int pdv,Produto novo, Produto ant, String descricao) {
		write(fileWriteDivergente,getLineCsvCompara(loja,data,pdv,novo,ant,descricao));
	}
	
	/**
	 * Writing and flushing are done separately so each line reaches the file at once; IO errors
	 * are only printed, so the comparison carries on.
	 */
	private static void write(FileWriter fileWriter,String texto ){
		try {
			fileWriter.write(texto);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		try {
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

}

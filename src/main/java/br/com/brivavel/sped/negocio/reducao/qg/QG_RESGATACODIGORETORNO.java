/*
 * One-shot job that registers saved success receipts of the Z-reduction process for every active
 * store in SC. For each store it builds a folder path from the store code padded to six digits.
 * Every file in that folder is read as text and passed to Atualizador.registra, dated to a fixed
 * day, with the store and PDV taken from the file name.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class QG_RESGATACODIGORETORNO {

	private static Conexao conInt;

	 public static void main(String[] args) throws IOException {
		 Application.ArquivoConf = "C:\\visualstore\\vmix\\exec\\vm_sped_ws.conf";
		 Application.initialize();
		 conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		 Conexao conBsp = Application.getInstance().getConexaoPrincipal();   
		 IRecordSet rst = conBsp.getRecordSet("SELECT CODIGO FROM LOJAS WHERE ATIVO = 1 and uf = 'SC' ");
		 
		 while(rst.next()){
			 // The folder for one fixed month and day is used for every store.
			 File xmls = new File("C:\\VisualStore\\lj"+Funcoes.format(rst.getInt("codigo"),"000000")+"\\vmix\\Doc\\PAF-ECF\\BlocoX\\201808\\01\\Recibos dos Arquivos com Informações da Redução Z do PAF-ECF\\Sucesso");
			 
			 resgata(xmls);
		 }
		
		
		 rst.close();
		 
		 Application.getInstance().closeConexao(conInt);
	 }
	 
	 private static void resgata(File xmls) throws IOException{
		 // A store without the folder has no receipt to register.
		 if (!xmls.isDirectory()) return;
		 // Every file in the folder is processed; a name with fewer than three parts separated by
		 // "_" makes the parsing throw and stops the whole job.
		 for (File xml : xmls.listFiles() ){
			 String namexml = xml.getName();
			 // store and PDV are the second and third parts of the file name
			 Atualizador atualizador = new Atualizador(conInt, UtilDate.strToDate("20180801", "yyyyMMdd"),
					 Integer.parseInt(namexml.split("_")[1]), 
					 Integer.parseInt(namexml.split("_")[2]), 
					 EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
			 System.out.println("REGISTRA ATUALIZADOR "+atualizador.getData());
			 // The receipt text is registered against the Atualizador built for that file's store
			 // and PDV.
			 atualizador.registra(readFile(xml));
		 }
		 
	 }

	/**
	 * Lines are appended with no separator, so the text comes back without its line breaks; the
	 * reader is closed in finally even when reading fails.
	 */
	private static String readFile(File file) throws IOException{
		
		BufferedReader br = null;
		String everything = "";
		try {
		    br = new BufferedReader(new FileReader(file));
		    StringBuilder sb = new StringBuilder();
		    String line = br.readLine();

		    while (line != null) {
		        sb.append(line);
		       
		        line = br.readLine();
		    }
		    everything = sb.toString();
		} finally {
		    if (br != null) br.close();
		}
		return everything;
	}
}

/*
 * One-shot job that finds export rows in SITUACAO 2 whose stored message body contains "Erro
 * 3001:". For each row it takes the body text after a fixed offset and stores that text as
 * CODIGO_RETORNO in EXPORTACAO_FISCAL_ENVIO for the same chave.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;

public class QG_RECONSULTA {
	 public static void main(String[] args) throws Exception {
		 Application.ArquivoConf = "C:\\visualstore\\vmix\\exec\\vm_sped_ws.conf";
		 Application.initialize();
		 Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		 IRecordSet rst = conInt.getRecordSet("SELECT ef.chave, efm.corpo FROM EXPORTACAO_FISCAL_MENSAGEM EFM INNER JOIN EXPORTACAO_FISCAL EF ON EF.CHAVE = EFM.CHAVE WHERE EF.SITUACAO = 2 AND EFM.CORPO like '%Erro 3001:%' " );
		 while(rst.next()){
			 // the return code follows a fixed-length prefix in the message body
			 System.out.println(" ATUALZIADO CHAVE "+rst.getLong("chave") +" para corpo "+rst.getString("corpo").substring(184));
			 // A body shorter than 184 characters makes substring throw and stops the job; chave
			 // is a long and goes into the SQL as digits, while the text goes through toLiteral.
			 conInt.executeSQL("UPDATE EXPORTACAO_FISCAL_ENVIO SET CODIGO_RETORNO = "+toLiteral(rst.getString("CORPO").substring(184))+" where chave = "+ rst.getLong("chave"));
			 
		 }
		 Funcoes.closeRecordSet(rst);
		 Application.getInstance().closeConexao(conInt);
	 }

	 /**
	  * Doubles each single quote and wraps the result in quotes, so O'X becomes 'O''X'.
	  */
	 private static String toLiteral(String valor) {
		 return "'" + valor.replace("'", "''") + "'";
	 }
}

/*
 * Once a day, just after midnight, finds stock days from the last two months that have no stock
 * export record yet and inserts one for each, marked with the error situation. run sleeps until
 * midnight through calculaDif before each roda call, so nothing is inserted at start-up. An
 * exception is logged without ending the loop.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class RunControleEstoque implements Runnable {
	/**
	 * Opened in the constructor and handed back to the Application in finalize.
	 */
	private Conexao conInt;
	
	public RunControleEstoque() {
		conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep( this.calculaDif() );
				this.roda();
			} catch (Exception e) {
				Sistema.log.write("ERRO AO EXECUTAR CONTROLE DE ESTOQUE " + e.getMessage());
			}
		}
		
	}
	
	/** 
	 * Roda o processo 
	 */
	private void roda() {		
		Calendar calendar;
		int year, month;
		
		calendar = Calendar.getInstance();		
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		
		// Clearing drops the time fields, so the cutoff is midnight on the first day of the month
		// two months back; in January the add rolls back to November of the previous year.
		calendar.clear();
		calendar.set(year, month, 1);
		calendar.add(Calendar.MONTH, -2);
		 
		// A day is kept only when the left join finds no export for it, and only from the store's
		// opening date on; the clause from Utils.whereLoja is appended with the vec. prefix.
		IRecordSet rst = conInt.getRecordSet(
			" select  vec.loja, vec.DATA " +
			"	from VW_ESTOQUE_CONSOLIDADO vec " +
			"	left join (" + 
			"	select data, loja from exportacao_fiscal " +
			"	where tipo_cadastro = " + 
				conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro()) +
			"	group by data, loja) ef on vec.LOJA = ef.loja and vec.data = ef.data " +
			"	INNER JOIN LOJAS L ON L.CODIGO = VEC.LOJA " +
			"	where ef.data is null and vec.data >= " + conInt.toString(calendar.getTime()) + " " +
			"	AND VEC.DATA >= L.DATAABERTURA " + 
			Utils.whereLoja("vec.") +
			"	group by vec.data, vec.loja"
		);
				
		try {
			while(rst.next()) {
				conInt.executeSQL(new StringBuilder()
						.append("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) ")
						.append("VALUES  ( ")
						.append(conInt.toString(Double.parseDouble(rst.getInt("LOJA") + "" + 0 + UtilDate.format(rst.getDate("DATA"), "ddMMyyyy"))))
						.append(", ")
						.append(conInt.toString(rst.getInt("LOJA")))
						.append(", ")
						.append(conInt.toString(rst.getDate("DATA")))
						.append(", ")
						.append(conInt.toString(0))
						.append(", ")
						.append(conInt.toString(EnumSituacaoBlocoX.SITUACAO_ERRO.getCodigo()))
						.append(", ")
						.append(conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro()))
						.append(")")
					.toString()
				);
			}
		} catch (Exception e) {
			Sistema.log.write("ERRO AO RODAR CONTROLE DE ESTOQUE " + e.getMessage());
			e.printStackTrace();
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
	/**
	 * Calcular diferença em milissegundos até a próxima meia-noite
	 */
	public long calculaDif() {
		long dif = 0;
		Calendar c = Calendar.getInstance();
		Date dtAtual = c.getTime();
		
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    
    // Measures from now to midnight of the current day; when that comes out negative, the target
    // moves one day ahead and is measured again.
    dif = (long) UtilDate.getDiferencaEntreDatas(dtAtual, c.getTime(), (byte) 3);
    
    if (dif < 0) {
    	c.add(Calendar.DAY_OF_MONTH, 1);
    	dif = (long) UtilDate.getDiferencaEntreDatas(dtAtual, c.getTime(), (byte) 3);
    }
    
    return dif;
}
	
	protected void finalize() throws Throwable {
		Application.getInstance().closeConexao(conInt);
	};

}

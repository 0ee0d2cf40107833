/*
 * Every interval, hourly by default, moves stock exports in the error situation back to the
 * to-process situation once their entry in LIBERACAO_ESTOQUE has a release date up to now. run
 * calls roda first and then sleeps until the next interval boundary given by calculaDif.
 * Exceptions are logged and the loop goes on.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;

public class RunControleLiberaEstoque implements Runnable {
	private Conexao conInt;
	
	public RunControleLiberaEstoque() {
		conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
	}

	public void run() {
		while (true) {
			try {
				this.roda();
				Thread.sleep( this.calculaDif() );
			} catch (Exception e) {
				Sistema.log.write("ERRO AO EXECUTAR CONTROLE LIBERA DE ESTOQUE " + e.getMessage());
			}
		}
		
	}
	
	/** 
	 * Roda o processo 
	 */
	private void roda() {
		// Joins each release row to the stock export of the same store and processing date.
		IRecordSet rst = conInt.getRecordSet(
				"select * from LIBERACAO_ESTOQUE le " + 
				"	inner join exportacao_fiscal ef on le.LOJA = ef.LOJA and le.DATA_PROCESSO = ef.data" +
				" and ef.TIPO_CADASTRO = " + conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro()) +
				" where ef.SITUACAO = " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_ERRO.getCodigo()) +
				" and le.DATA_LIBERACAO <= " + conInt.toString( UtilDate.now() )
		);
		
		try {
			while(rst.next()) {				
				// A new Atualizador is built for each row, keyed by processing date, store and the
				// stock type.
				Atualizador atualizador = new Atualizador(
					conInt, 
					rst.getDate("data_processo"),
					rst.getInt("LOJA"),
					EnumProcessoBlocoX.PROCESSO_ESTOQUE					
				);
				
				atualizador.atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_APROCESSAR);						
			}
		} catch (Exception e) {
			// Rows not yet updated keep the error situation, so the same query selects them again
			// on the next pass.
			Sistema.log.write("ERRO AO RODAR CONTROLE DE ESTOQUE " + e.getMessage());
			e.printStackTrace();
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
	
	/**
	 * Calcular diferença em milissegundos até o próximo intervalo de monitoramento
	 */
	public long calculaDif() {
		int minutos;
		long time;
		
		try {
			minutos = Integer.parseInt(Funcoes.getParametro("GERAL.TEMPOESPERAMONITORAMENTO", "60"));
		} catch (Exception e) {
			minutos = 60;
		}
		// Zero or less would throw below and the loop would retry at once without sleeping.
		if (minutos <= 0) minutos = 60;
		
		// Aligns to the next multiple of the interval on the clock, e.g. 60 minutes at 10:20:00
		// gives 2400000 ms.
		time = (minutos * 60 * 1000) - (UtilDate.now().getTime() % (minutos * 60 * 1000));
		// The extra second places the wake just past the boundary.
		time = time + 1000;
		
		return time;
	}
	
	protected void finalize() throws Throwable {
		Application.getInstance().closeConexao(conInt);
	}

}

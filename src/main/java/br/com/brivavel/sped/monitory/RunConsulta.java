/*
 * Polls the integration database for fiscal exports still waiting for a reply and asks again for
 * the status of each one, repeating while any of them keeps waiting. Each pass of run calls
 * consultar, which loads the matching rows into the processos queue through makeQuery and
 * adicionaProcesso. enviarConsulta then drains that queue, building a ReducaoZ or an Estoque for
 * each row. The isAguardando flag is cleared at the start of a pass and set again by any row still
 * waiting, so it decides whether the loop sleeps and repeats.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.Processo;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.negocio.estoque.Estoque;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Processo de consulta de processos aguardando.
 * Esse processo fica rodando enquanto existir processos aguardando,
 * verificando apenas a cada um tempo configurado em parametro.
 *
 */
public class RunConsulta implements Runnable {	
	/**
	 * Shared by every instance, so while one loop is running, any other run call returns at once.
	 */
	private static boolean emUso;
	private EnumProcessoBlocoX enumProcesso;
	private Conexao conBsp;
	private Conexao conLog;
	private Conexao conInt;
	private boolean isAguardando;
	private int tempoConsulta;
	private Queue<ProcessoData> processos;
	
	public RunConsulta(Conexao conBsp, Conexao conLog, Conexao conInt) {
		this(conBsp, conLog, conInt, EnumProcessoBlocoX.PROCESSO_INDEFINIDO);
	}	
	
	public RunConsulta(Conexao conBsp, Conexao conLog, Conexao conInt, EnumProcessoBlocoX enumProcesso) {
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.conInt = conInt;
		this.enumProcesso = enumProcesso;
		isAguardando = true;
		try {
			// With the default of 30 minutes the wait becomes 1800000 ms; a missing or non-numeric
			// value also falls back to 30.
			tempoConsulta = Integer.parseInt(Funcoes.getParametro("GERAL.TEMPOCONSULTA", "30"));
		} catch (Exception e) {
			tempoConsulta = 30;
		}
		
		//convertendo minutos para milisegundos
		tempoConsulta = (tempoConsulta * 60)*1000;
		
		processos = new LinkedList<ProcessoData>();
	}

	@Override
	public void run() {
		if (emUso) {
			return;
		}
		
		emUso = true;
		
		try {
			// Even the last pass, which finds nothing waiting, sleeps once before the loop ends.
			while (isAguardando) {
				Sistema.log.write("PROCESSO DE CONSULTA ATIVADO");
				consultar();
				try {
					Thread.sleep(tempoConsulta);
				} catch (Exception e) {}
			}
		} finally {
			// Also when a pass throws, so later runs are not skipped for good.
			emUso = false;
		}
		
		Sistema.log.write("PROCESSO DE CONSULTA FINALIZADO");
	}
	
	
	/**
	 * Consultar
	 */
	private void consultar() {   
		// Cleared first so that only a row still waiting in this pass keeps the loop going.
		isAguardando = false;
		IRecordSet rst = conInt.getRecordSet( this.makeQuery() );		
		try {
			while ( rst.next() ) {
				adicionaProcesso(rst);
			}
		} catch (Exception e) {
			// Rows read before the error stay in the queue and are still sent below.
			e.printStackTrace();
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		
		enviarConsulta();
	}
	
	/**
	 * Consulta cada processo da lista dos processos aguardando retorno.
	 */
	private void enviarConsulta() {		
		while (!processos.isEmpty()) {
			ManagerRequest.addRequest();
			Processo processo;
			ProcessoData data = processos.remove();
			// Any other type, including one the enum lookup could not map, is handled as stock.
			if (data.getEnmProcessoBlocoX() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ) {
				processo = new ReducaoZ(
					conBsp, 
					conLog,
					conInt, 
					data.getLoja(), 
					data.getNumPdv()
				);
			} else {
				processo = new Estoque(
					conBsp, conInt, data.getLoja()
				);
			}
			
			processo.consulta(data.getData(), data.getCodigoRetorno());
			
			// The situation is read after the query has run, so a row answered in this pass no
			// longer counts as waiting.
			if (processo.getAtualizador().getData().getEnmSituacao() == EnumSituacaoBlocoX.SITUACAO_AGUARDANDO) {
				isAguardando = true;
			}
		}
	}
	
	/**
	 * Gerar o sql
	 */
	private String makeQuery() {
		// The left join keeps exports that have no send record, for which CODIGO_RETORNO has no
		// matching value.
		String query =  new StringBuilder("SELECT e.tipo_cadastro, E.LOJA, E.NUM_PDV, E.DATA, EE.CODIGO_RETORNO FROM EXPORTACAO_FISCAL E  LEFT JOIN EXPORTACAO_FISCAL_ENVIO EE ON E.CHAVE = EE.CHAVE WHERE SITUACAO = ")
        	.append(conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo())).toString()
        ;
		
		// The three-argument constructor passes PROCESSO_INDEFINIDO, which leaves this filter off
		// and picks up waiting rows of every type.
		if (this.enumProcesso != EnumProcessoBlocoX.PROCESSO_INDEFINIDO) {
			query += " AND TIPO_CADASTRO = " + conInt.toString(this.enumProcesso.getTipoCadastro());
		}
		
		return query;
	}
	
	/**
	 * Adiciona o processo da linha à fila
	 */
	private void adicionaProcesso(IRecordSet rst) {
		ProcessoData data = new ProcessoData(conBsp, conLog, conInt);
		data.setLoja( rst.getInt("loja") );
		data.setNumPdv( rst.getInt("num_pdv") );
		data.setData( rst.getDate("data") );
		data.setCodigoRetorno( rst.getString("codigo_retorno") );
		// The type code is mapped back to its enum value, which enviarConsulta uses to choose the
		// process class.
		data.setEnmProcessoBlocoX( EnumProcessoBlocoX.getEnumByCodigo(rst.getByte("TIPO_CADASTRO")) );
		processos.add(data);
	}
	
}

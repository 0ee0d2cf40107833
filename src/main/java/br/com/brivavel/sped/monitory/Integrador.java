/*
 * Polls the integration database for fiscal export records still to process and hands each one, in
 * date order, to a Processo chosen by the subclass. The run method skips the call while a run is
 * under way. Otherwise findEventos reads every matching row into the processos queue, closes the
 * record set, drains the queue one record at a time and then starts a RunConsulta thread.
 * Subclasses supply the record type, the Processo and an extra SQL filter, and the constructor
 * fixes the store range.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.Processo;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public abstract class Integrador implements Runnable {
	private boolean emUso;
	private int lojaInicio;
	private int lojaFim;
	private Conexao conBsp;
	private Conexao conLog;
	private Conexao conInt;
	private Queue<ProcessoData> processos;

	public Integrador(Conexao conBsp,Conexao conLog, Conexao conInt, int lojaInicio, int lojaFim) {
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.conInt = conInt;
		this.emUso = false;
		this.lojaInicio = lojaInicio;
		this.lojaFim = lojaFim;
		this.processos = new LinkedList<ProcessoData>();
	}

	@SuppressWarnings("deprecation")
	private void integra(ProcessoData processoData) {
		// Before the record is processed, this may block the thread to throttle (see
		// ManagerRequest).
		ManagerRequest.addRequest();
		getProcesso().processa(processoData);
	}

	@Override
	public void run() {
		// Guards the shared instance, because ProcEstoque and ProcLoja start a new Thread over the
		// same object on each call.
		if (emUso) {
			return;
		}

		emUso = true;
		try {
			findEventos();
		} finally {
			// Also when a query or a row throws, so later runs are not skipped for good.
			emUso = false;
		}
	}

	private void findEventos() {
		IRecordSet rst = conInt.getRecordSet(getQuery());
		rst.setListexceptions(true);

		try {
			while (rst.next()) {
				fillProcessos(rst, new ProcessoData(conBsp,conLog, conInt));
			}

			// Errors reported by the record set are only logged, and the rows already queued are
			// still integrated below.
			if (rst.existExceptions()) {
				Sistema.log.write("Erro ao consultar pendencias.");
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}

		// Runs only after the record set is closed, so no cursor stays open while records are
		// processed.
		integra();
		new Thread(new RunConsulta(conBsp,conLog, conInt)).start();
	}

	private void integra() {
		while (!processos.isEmpty()) {
			ProcessoData processoData = processos.remove();

			Sistema.log.write("Integra " + processoData.toString());
			integra(processoData);
			Sistema.log.write("Termino integração " + processoData.toString());
		}
	}

	private void fillProcessos(IRecordSet rst, ProcessoData processoData) {
		processoData.loadRst(rst);
		processos.add(processoData);
	}

	/**
	 * Store bounds are inclusive, so with range 1 to 999999 and 200 days the query selects LOJA
	 * 1..999999 dated no earlier than now minus 200 days. adicionaFiltro is appended verbatim
	 * before ORDER BY.
	 */
	private String getQuery() {
		return "SELECT e.chave, e.DATA, e.loja, e.NUM_PDV, e.SITUACAO, e.TIPO_CADASTRO, ee.CODIGO_RETORNO"
				+ " FROM exportacao_fiscal e " + " LEFT JOIN EXPORTACAO_FISCAL_ENVIO EE ON E.CHAVE = EE.CHAVE "
				+ " WHERE SITUACAO = " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo())
				+ " AND LOJA >= " + conInt.toString(lojaInicio) 
				+ " AND LOJA <= " + conInt.toString(lojaFim)
				+ " AND DATA >= " + conInt.toString(getDataMinimaProcessa()) 
				+ " AND TIPO_CADASTRO = " + conInt.toString(getEnumProcesso().getTipoCadastro()) 
				+ " " + adicionaFiltro()  
				+ " ORDER BY DATA";
	}
	abstract String adicionaFiltro();

	private Date getDataMinimaProcessa() {
		return UtilDate.addDiasData(UtilDate.now(), getDiasMonitora() * (-1));
	}

	/**
	 * Reads GERAL.DIASMONITORA with a default of 200, and an unparsable value such as "abc" also
	 * falls back to 200.
	 */
	private int getDiasMonitora() {
		try {
			return Integer.parseInt(Funcoes.getParametro("GERAL.DIASMONITORA", "200"));
		} catch (Exception e) {
			return 200;
		}
	}

	public boolean isEmUso() {
		return emUso;
	}

	abstract EnumProcessoBlocoX getEnumProcesso();

	abstract Processo getProcesso();

	@Override
	protected void finalize() throws Throwable {
		Sistema.log.write("ENCERRRANDO " + this.lojaInicio + " " + this.lojaFim);
	}
}

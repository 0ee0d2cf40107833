/*
 * Starts and controls the monitoring. startMonitory reads the store ranges from GERAL.PROC_LOJA,
 * runs a Monitory on its own thread, and then starts the stock control, stock release and taxpayer
 * query threads. stop and wake forward to that Monitory, and isAlive reports on its thread only.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.pedencia.contribuinte.RunControleConsultaContribuinte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gerenciador de Monitoramento
 *
 */
public class RunMonitory {
	private static Thread thread;
	private static Monitory monitory;
	
	/**
	 * Iniciar monitoramento
	 * @throws IOException
	 */
	synchronized public static void startMonitory() throws IOException {
		// Repeated calls are ignored once started; if reading the ranges throws, monitory stays
		// null and a later call can try again.
		if (monitory != null) {
			return;
		}		
		
		List<ProcLoja> procLojas = getProcLojas();
		monitory = new Monitory(procLojas);
		thread = new Thread(monitory);
		thread.start();
		
		// Inicializar as threads de controle de estoque e de consulta de contribuinte.
		RunMonitory.inicializarControleEstoque();
		RunMonitory.inicializarControleConsultaContribuinte();
	}
	
	/**
	 * Parar o monitoramento
	 */
	synchronized public static void stop() {
		// Needs startMonitory to have run first, since monitory is assigned only there; the same
		// holds for wake.
		monitory.stop();
	}
	
	/**
	 * Acordando
	 */
	synchronized public static void wake() {
		monitory.wake();
	}
	
	public static List<ProcLoja> getProcLojas() throws IOException {
		List<ProcLoja> procLojas = new ArrayList<ProcLoja>();
		
		// A value such as "1-10, 20-30" gives the ranges 1 to 10 and 20 to 30; an entry without a
		// dash, or with a non-number, throws.
		for(String strValores : getProcLoja().split(",") ) {
			String[] intervalos = strValores.trim().split("-");
			procLojas.add( new ProcLoja( Integer.parseInt(intervalos[0]), Integer.parseInt(intervalos[1]) ) );
		}		
		return procLojas;
	}
	
	/**
	 * Parametro com os intervalos de lojas processadas
	 */
	private static String getProcLoja() {
		String p = "";
		try {
			p = Funcoes.getParametro("GERAL.PROC_LOJA");
			Sistema.log.write("***** GERENCIADOR: " + p);
		} catch (Exception e) {
			// The lookup error is replaced by a RuntimeException that names the parameter.
			throw new RuntimeException("Parametro GERAL.PROC_LOJA não encontrado.");
		}
		return p.trim();
	}

	/**
	 * É vivo
	 * @return
	 */
	public static boolean isAlive() {
		if (thread != null && thread.isAlive()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Inicializando processos de controle de estoque.
	 */
	private static void inicializarControleEstoque () {
		new Thread(new RunControleEstoque()).start();
		new Thread(new RunControleLiberaEstoque()).start();		
	}	
	
	private static void inicializarControleConsultaContribuinte() {
		try {
			Sistema.log.write("Iniciando thread consulta pendência.");
			new Thread(new RunControleConsultaContribuinte()).start();
		} catch(IOException e) {
			Sistema.log.write("Controle consulta pendência não inicializado, erro ao consultar lojas." + e.getMessage());
		}
	}
}

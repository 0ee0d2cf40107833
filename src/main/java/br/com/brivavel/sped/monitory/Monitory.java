/*
 * Drives the periodic integration cycle: each pass starts the Reducao Z integrators (every
 * ProcLoja given, or one covering all stores), then the stock integrator, and then waits. The run
 * method holds this object's monitor, and stop and wake change the stop flag and notify the
 * monitor to pause the cycle or cut its wait short.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;

import java.util.List;

public class Monitory implements Runnable {
	private ProcEstoque procEstoque;
	private ProcLoja procLoja;
	private List<ProcLoja> procLojas;
	/**
	 * True when the parameter, trimmed and upper-cased, starts with S (for example "sim"), while
	 * the default "NAO" gives false.
	 */
	private static final boolean USAPROCESSOLOJASPARALELO = Funcoes.getParametro("GERAL.USAPROCESSOLOJAPARALELO", "NAO").toUpperCase().trim().startsWith("S");
	private boolean stop = false;
		
	public Monitory(List<ProcLoja> procLojas) {
		this.procLojas = procLojas;
		
		this.procEstoque = new ProcEstoque();
		this.procLoja = new ProcLoja();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public synchronized void run() {
		while(true){
			try {
				// A stop() call during the timed wait wakes it, and with stop now true the loop
				// runs roda once more before waiting with no timeout until wake.
				do {
					roda();
					verificaStop();
				} while (stop);	
			} catch (Exception e) {
				Sistema.log.write(e.getMessage());				
				try {
					// After an exception the cycle pauses 5 seconds and then starts over.
					wait(5000);
				} catch (InterruptedException e1) {}
			}
			
			Sistema.log.write("Monitoramento foi encerrado.");
		}
	}
	
	private void roda() {
		Sistema.log.write("Monitoramento foi inicializado");
		
		if(USAPROCESSOLOJASPARALELO) {
			for(ProcLoja procLoja : procLojas) {
				procLoja.integrar();
			}
		} else {
			procLoja.integrar();
		}
        
		procEstoque.integrar();
	}
	
	private void verificaMonitoramento() {
		try {
			wait(calculaDif());
		} catch (InterruptedException e) {}
	}
	
	public long calculaDif() {
		int minutos;
		try {
			minutos = Integer.parseInt(Funcoes.getParametro("GERAL.TEMPOESPERAMONITORAMENTO", "60"));
		} catch (Exception e) {
			minutos = 60;
		}
		
		// Waits until the next multiple of the period since the epoch plus one second, so with 60
		// minutes and now 10 minutes past a multiple the result is 3,000,000 + 1000 ms.
		long time = ((minutos*60*1000) - (UtilDate.now().getTime() % (minutos*60*1000)));
		
		return time + 1000;
	}
		
	private void verificaStop() {
		try {
			if (stop) {
				wait();
			} else {				
				verificaMonitoramento();
			}
		} catch (InterruptedException e) {
			Sistema.log.write("Erro ao parar monitoramento. " + e.getMessage());
		}
	}
	
	public void stop() {
		Sistema.log.write("Parando monitoramento...");
		stop = true;
		notifica();
	}
	
	public void wake() {
		Sistema.log.write("Acordando monitoramento...");
		stop = false;
		notifica();
	}
	
	private void notifica() {
		synchronized (this) {
			notifyAll();
		}
	}
}

/*
 * Owns three connections and one Reducao Z Integrador over an inclusive store range, and starts a
 * new thread running it on each integrar call.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.generico.conexao.Application;

public class ProcLoja {
	private Conexao conBsp = Application.getInstance().getNovaConexao();
	private Conexao conLog = Application.getInstance().getNovaConexaoLog();
	public Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
	private int lojasInicio;
	private int lojasFim;
	private Integrador integrador;
	
	public ProcLoja() {
		// The default range covers stores 1 to 999999.
		this(1, 999999);
	}
	
	public ProcLoja(int lojaIni, int lojaFim) {
		this.lojasInicio = lojaIni;
		this.lojasFim = lojaFim;
		this.integrador = new IntegradorReducaoZ(conBsp, conLog, conInt, lojaIni, lojaFim);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// The connections opened at construction are closed here when the object is finalized.
		Application.getInstance().closeConexao(conBsp);
		Application.getInstance().closeConexao(conLog);
		Application.getInstance().closeConexao(conInt);
	}
	public void integrar() {
		
		
		
		// The thread name comes from toString, for example "Loja: 1 - 999999", which tells
		// parallel store threads apart.
		Thread thread = new Thread(integrador, this.toString());
		thread.start();
	}
	
	/**
	 * True only while the Integrador's run is active.
	 */
	public boolean isEmUso() {
		return integrador.isEmUso();
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("Loja: ")
			.append(this.lojasInicio)
			.append(" - ")
			.append(this.lojasFim)
			.toString();
	}
	
	public int getLojasInicio() {
		return lojasInicio;
	}
	
	public int getLojasFim() {
		return lojasFim;
	}
	
	public Conexao getConBsp() {
		return conBsp;
	}
	
	public Conexao getConLog() {
		return conLog;
	}
	
	public Conexao getConInt() {
		return conInt;
	}
}

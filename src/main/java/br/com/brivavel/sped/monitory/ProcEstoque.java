/*
 * Opens three connections for one stock Integrador covering stores 0 to 999999, and starts a
 * thread on it on each integrar call.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.generico.conexao.Application;

public class ProcEstoque {
	private Integrador integrador;
	private Conexao conBsp = Application.getInstance().getNovaConexao();
	private Conexao conLog = Application.getInstance().getNovaConexaoLog();
	private Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
	private static boolean emUso;
	
	public ProcEstoque() {
		this.integrador = new IntegradorEstoque(conBsp, conLog, conInt, 0, 999999);
		emUso = false;
	}
	
	public void integrar() {
		if(emUso){
			return;
		}
		
		emUso = true;
		// start returns at once, so emUso is false again before the work runs, and Integrador.run
		// blocks overlapping runs.
		new Thread(integrador).start();
		emUso = false;
	}
	
	public boolean isEmUso() {
		return emUso;
	}
}

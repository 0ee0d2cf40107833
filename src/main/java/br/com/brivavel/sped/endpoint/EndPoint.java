/*
 * Base for request handlers. Subclasses turn string parameters into a response string in
 * processar. Three connections can be injected, and each setter ignores later calls once its field
 * is non-null.
 */
package br.com.brivavel.sped.endpoint;

import br.com.maxicode.core.Conexao;

public abstract class EndPoint {
	
	private Conexao conBsp;
	private Conexao conexaoLog;
	private Conexao conexaoInt;
	
	public Conexao getConexaoLog() {
		return conexaoLog;
	}

	public Conexao getConexaoInt() {
		return conexaoInt;
	}
	
	public Conexao getConexaoBsp() {
		return conBsp;
	}

	/**
	 * Passing null leaves the field unset, so a later non-null call still takes effect.
	 */
	public void setConexaoLog(Conexao conexaoLog) {
		if (this.conexaoLog == null)
			this.conexaoLog = conexaoLog;
	}
	
	public void setConexaoInt(Conexao conexaoInt) {
		if (this.conexaoInt == null)
			this.conexaoInt = conexaoInt;
	}

	public void setConexaoBsp(Conexao conBsp) {
		if (this.conBsp == null)
			this.conBsp = conBsp;
	}

	public abstract String processar(String[] param);
}

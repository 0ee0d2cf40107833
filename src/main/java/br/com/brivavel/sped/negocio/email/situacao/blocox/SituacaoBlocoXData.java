/*
 * Holds one row of the Bloco X summary, which is a store and a date with its count of fiscal
 * exports in each situation, and reduces that row to one of three severity levels that the grid
 * uses to colour it.
 */
package br.com.brivavel.sped.negocio.email.situacao.blocox;

import java.util.Date;

public class SituacaoBlocoXData {

	/**
	 * These severity codes are returned by getStyle and turned into row colours by
	 * SituacaoBlocoXGrid.
	 */
	public static final byte OK = 0;
	public static final byte ALERTA = 1;
	public static final byte CRITICO = 2;

	private int loja;
	private Date data;
	private int aguardando;
	private int sucesso;
	private int erro;
	private int processa;
	private int processando;
	
	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getAguardando() {
		return aguardando;
	}

	public int getSucesso() {
		return sucesso;
	}

	public int getErro() {
		return erro;
	}

	public int getProcessa() {
		return processa;
	}

	public int getProcessando() {
		return processando;
	}

	public void setAguardando(int aguardando) {
		this.aguardando = aguardando;
	}

	public void setSucesso(int sucesso) {
		this.sucesso = sucesso;
	}

	public void setErro(int erro) {
		this.erro = erro;
	}

	public void setProcessa(int processa) {
		this.processa = processa;
	}

	public void setProcessando(int processando) {
		this.processando = processando;
	}

	/**
	 * Errors outweigh pending work: erro=1 with processa=5 gives CRITICO, and erro=0 with
	 * processando=2 gives ALERTA. Aguardando and sucesso never raise the level.
	 */
	public byte getStyle() {
		if (erro > 0) {
			return CRITICO;
		}
		
		if (processando > 0 || processa > 0) {
			return ALERTA;
		}
		
		return OK;
	}

}

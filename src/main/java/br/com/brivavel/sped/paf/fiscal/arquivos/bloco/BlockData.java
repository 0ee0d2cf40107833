/*
 * Holds one run's parameters for a Block: the reducao Z flag, the log connection, the output
 * target, store, PDV, date range and whether signatures must be validated. Every field is set in
 * the constructor, and the class offers no setters.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;

public class BlockData {
	private boolean isReducaoZ;
	private Conexao conLog;
	/**
	 * Block.writeBlock prints through this Saida, so every block of a run built with the same
	 * Saida shares one output.
	 */
	private Saida saida;
	private int loja;
	private short pdv=0;
	private Date data=null;
	private Date dataFim=null;
	private boolean validarAssinatura;

	public BlockData(boolean isReducaoZ, Conexao conLog, Saida saida, int loja, boolean validarAssinatura, short pdv, 
			Date data, Date dataFim){
		
		this.isReducaoZ=isReducaoZ;
		this.conLog=conLog;
		this.saida=saida;
		this.loja=loja;
		this.validarAssinatura=validarAssinatura;
		this.pdv=pdv;
		this.data=data;
		this.dataFim=dataFim;
	}

	public boolean isReducaoZ() {
		return isReducaoZ;
	}

	public Conexao getConLog() {
		return conLog;
	}

	public Saida getSaida() {
		return saida;
	}

	public int getLoja() {
		return loja;
	}

	public boolean isValidarAssinatura() {
		return validarAssinatura;
	}	

	public short getPdv() {
		return pdv;
	}	

	public Date getData() {
		return data;
	}
	
	public Date getDataFim() {
		return dataFim;
	}
}

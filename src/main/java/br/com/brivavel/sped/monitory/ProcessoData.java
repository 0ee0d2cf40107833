/*
 * Holds one fiscal export record read by Integrador, together with the three connections its
 * Processo works through. loadRst fills the fields from the current record-set row, and the
 * setters let other code change them afterwards. toString builds the log label written before and
 * after each record is integrated.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;

import java.util.Date;

public class ProcessoData {
	/**
	 * These are shared with the Integrador that created this object, and ProcessoData never closes
	 * them.
	 */
	private Conexao conBsp, conInt, conLog;
	private Date data; 
	private int loja;
	private int numPdv;
	private EnumSituacaoBlocoX enmSituacaoBlocoX;
	private EnumProcessoBlocoX enmProcessoBlocoX;
	/**
	 * Comes from a LEFT JOIN, so it is SQL NULL when the record has no EXPORTACAO_FISCAL_ENVIO
	 * row.
	 */
	private String codigoRetorno;
	
	public ProcessoData(Conexao conBsp,Conexao conLog, Conexao conInt) {
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.conInt = conInt;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public int getNumPdv() {
		return numPdv;
	}

	public void setNumPdv(int numPdv) {
		this.numPdv = numPdv;
	}

	public EnumSituacaoBlocoX getEnmSituacaoBlocoX() {
		return enmSituacaoBlocoX;
	}

	public void setEnmSituacaoBlocoX(EnumSituacaoBlocoX enmSituacaoBlocoX) {
		this.enmSituacaoBlocoX = enmSituacaoBlocoX;
	}

	public EnumProcessoBlocoX getEnmProcessoBlocoX() {
		return enmProcessoBlocoX;
	}

	public void setEnmProcessoBlocoX(EnumProcessoBlocoX enmProcessoBlocoX) {
		this.enmProcessoBlocoX = enmProcessoBlocoX;
	}
	
	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}
	
	public Conexao getConInt() {
		return conInt;
	}

	public void setConInt(Conexao conInt) {
		this.conInt = conInt;
	}

	public Conexao getConLog() {
		return conLog;
	}

	public void setConLog(Conexao conLog) {
		this.conLog = conLog;
	}

	public Conexao getConBsp() {
		return conBsp;
	}

	public void setConBsp(Conexao conBsp) {
		this.conBsp = conBsp;
	}

	/**
	 * Reads only the current row and leaves cursor movement to the caller, while SITUACAO and
	 * TIPO_CADASTRO are read as bytes and mapped to their enums by code.
	 */
	public void loadRst(IRecordSet rst) {
		this.data = rst.getDate("DATA");
		this.loja = rst.getInt("LOJA");
		this.numPdv = rst.getInt("NUM_PDV");
		this.enmSituacaoBlocoX = EnumSituacaoBlocoX.getEnumByCodigo(rst.getByte("SITUACAO"));
		this.enmProcessoBlocoX = EnumProcessoBlocoX.getEnumByCodigo(rst.getByte("TIPO_CADASTRO"));
		this.codigoRetorno = rst.getString("CODIGO_RETORNO");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public String toString() {
		return new StringBuilder()
			.append("Processo: ").append(getEnmProcessoBlocoX().getNome())
			.append(" Data: ").append(UtilDate.format(data,"dd/MM/yyyy"))
			.append(" Loja: ").append(Funcoes.format(loja,"000000"))
			.append(" Pdv: ").append(Funcoes.format(numPdv,"000"))
			.toString();
	}
}

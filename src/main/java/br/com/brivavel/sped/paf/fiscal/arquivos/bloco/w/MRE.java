/*
 * Holds one mobile sale record that W4 builds from a VENDA row and later fills with cupom data.
 * The constructor sets the identifying fields, status starts as R and numeroFabricacao as empty,
 * and setters supply consumo, nroCCF, vendaLiquida, the manufacturing number and status.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w;

import java.util.Date;

public class MRE {
	private int loja;
	private Date data;
	/**
	 * Field shares the class name, so setMRE assigns it through the bare name MRE.
	 */
	private long MRE;
	private long numeroExterno;
	private long consumo;
	private long nroCCF;
	private double vendaLiquida;
	private String numeroFabricacao;
	private String status;
	
	@Override
	public String toString() {
		// Only the four constructor fields are printed; consumo, the sale amount and status are
		// left out.
		return "MRE [loja=" + loja + ", data=" + data + ", MRE=" + MRE + ", numeroExterno=" + numeroExterno + "]";
	}
	public MRE(int loja, Date data, long MRE, long numeroExterno) {
		this.loja = loja;
		this.data = data;
		this.MRE = MRE;
		this.numeroExterno  = numeroExterno;
		// A record with no matching cupom in W4 keeps R, since only a match overwrites status with
		// A or D.
		this.status = "R";
		numeroFabricacao = "";
	}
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
	public long getMRE() {
		return MRE;
	}
	public void setMRE(long mRE) {
		MRE = mRE;
	}
	public long getNumeroExterno() {
		return numeroExterno;
	}
	public void setNumeroExterno(long numeroExterno) {
		this.numeroExterno = numeroExterno;
	}
	public long getConsumo() {
		return consumo;
	}
	public void setConsumo(long consumo) {
		this.consumo = consumo;
	}
	public long getNroCCF() {
		return nroCCF;
	}
	public void setNroCCF(long nroCCF) {
		this.nroCCF = nroCCF;
	}
	public double getVendaLiquida() {
		return vendaLiquida;
	}
	public void setVendaLiquida(double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}
	public String getNumeroFabricacao() {
		return numeroFabricacao;
	}
	public void setNumeroFabricacao(String numeroFabricacao) {
		this.numeroFabricacao = numeroFabricacao;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}


}

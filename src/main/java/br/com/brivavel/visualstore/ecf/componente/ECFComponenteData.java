/*
 * Filled by ECFComponente.editarCorrespondente from one COMPONENTES row of type 'P'. Each lookup
 * creates a fresh instance, so after a failed lookup every field keeps its null or 0 default and
 * only erros has content.
 */
package br.com.brivavel.visualstore.ecf.componente;

import br.com.maxicode.core.Erros;

import java.util.Date;

/**
 * Dados do ECF de um componente PDV.
 */
public class ECFComponenteData {

	public Erros erros = new Erros();

	/**
	 * Read from the SERIE column.
	 */
	private String numerofabricacao;
	private String mfadicional;
	/**
	 * Read from the MODELO column.
	 */
	private String modeloDesc;
	private String marca;
	private String tipoEcf;
	/**
	 * Read from NROORDEMUSUARIO with getInt.
	 */
	private int nroordemusuario;
	private String versaosb;
	/**
	 * Read with getDate from DATAHORAGRAVSB.
	 */
	private Date datahoragravsb;
	private String versaopdv;
	private String md5exe;

	public String getNumerofabricacao() {
		return numerofabricacao;
	}

	public void setNumerofabricacao(String numerofabricacao) {
		this.numerofabricacao = numerofabricacao;
	}

	public String getMfadicional() {
		return mfadicional;
	}

	public void setMfadicional(String mfadicional) {
		this.mfadicional = mfadicional;
	}

	public String getModeloDesc() {
		return modeloDesc;
	}

	public void setModeloDesc(String modeloDesc) {
		this.modeloDesc = modeloDesc;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getTipoEcf() {
		return tipoEcf;
	}

	public void setTipoEcf(String tipoEcf) {
		this.tipoEcf = tipoEcf;
	}

	public int getNroordemusuario() {
		return nroordemusuario;
	}

	public void setNroordemusuario(int nroordemusuario) {
		this.nroordemusuario = nroordemusuario;
	}

	public String getVersaosb() {
		return versaosb;
	}

	public void setVersaosb(String versaosb) {
		this.versaosb = versaosb;
	}

	public Date getDatahoragravsb() {
		return datahoragravsb;
	}

	public void setDatahoragravsb(Date datahoragravsb) {
		this.datahoragravsb = datahoragravsb;
	}

	public String getVersaopdv() {
		return versaopdv;
	}

	public void setVersaopdv(String versaopdv) {
		this.versaopdv = versaopdv;
	}

	public String getMd5exe() {
		return md5exe;
	}

	public void setMd5exe(String md5exe) {
		this.md5exe = md5exe;
	}
}

/*
 * Holds the identity of an ECF printer record together with its signature, and checks that
 * signature once when the object is built. The result is kept in regValidado and read through
 * isValidado. Since the class offers no setters, the stored result keeps matching the stored
 * fields.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco;

import br.com.brivavel.visualstore.tlog.cadastro.Abertura;

import java.util.Date;

public class ImpressoraData {
	private int loja;
	private Date data;
	private int pdv;
	private int cupom;
	private String assina;
	
	private String mfAdicional;
	private String modeloEcf;
	private int numeroUsuario;
	private String numeroDeFabricacao;
	private String tipoEcf;
	private String marcaEcf;
	private boolean regValidado;
	
	public ImpressoraData(int loja, Date data, int pdv, int cupom, 
			String assina, String mfAdicional, String modeloEcf, 
			int numeroUsuario, String numeroDeFabricacao, String tipoEcf, 
			String marcaEcf){
		this.mfAdicional = mfAdicional; 
		this.modeloEcf = modeloEcf;
		this.numeroUsuario = numeroUsuario;
		this.numeroDeFabricacao = numeroDeFabricacao;
		this.tipoEcf = tipoEcf;
		this.marcaEcf = marcaEcf;
		
		this.loja = loja;
		this.data = data;
		this.pdv = pdv;
		this.cupom = cupom;
		this.assina = assina;
		
		// The check must run after every field is assigned, because validarChave reads all of
		// them.
		this.validarChave();
	}
	
	private void validarChave() {
		// Abertura.validSignature receives the signature with store, date, PDV, coupon and the
		// printer's identity fields, and its boolean result is stored here.
		this.regValidado = Abertura.validSignature(assina, loja, data, pdv, cupom, 
				tipoEcf, modeloEcf, marcaEcf, mfAdicional, numeroUsuario, numeroDeFabricacao);
	}

	public String getMfAdicional() {
		return mfAdicional;
	}
	
	public String getModeloEcf() {
		return modeloEcf;
	}
	
	public int getNumeroUsuario() {
		return numeroUsuario;
	}

	public String getNumeroDeFabricacao() {
		return numeroDeFabricacao;
	}
	
	public String getTipoEcf() {
		return tipoEcf;
	}
	
	public String getMarcaEcf() {
		return marcaEcf;
	}
	
	public boolean isValidado() {
		return regValidado;
	}
}

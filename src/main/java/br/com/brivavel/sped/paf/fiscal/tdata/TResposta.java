package br.com.brivavel.sped.paf.fiscal.tdata;

/**
 * Classe que representa o contrato resposta utilizado para troca de
 * informações entre PAF X Brivavel.<p>
 * <p>
 * Layout:
 * <p>
 * R|campos|<p>
 */
public class TResposta extends TMensagem {
	
	/**
	 * Construtor
	 */
	public TResposta() {
		// Every answer line starts with R, followed by the fields added by the caller.
		super.setIdentificador("R");
	}

}

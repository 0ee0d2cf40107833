package br.com.brivavel.sped.paf.fiscal.tdata;

/**
 * Estrutura que será utilizada para troca de informações com o PAF, utilizada
 * para as informações do endereço do cliente.<p>
 * Identificador da mensagem: ENDERECO.<p>
 */
public class TClienteEndereco extends TMensagem {
	
	/**
	 * Construtor
	 */
	public TClienteEndereco() {
		// The identifier is the first column of every ENDERECO line, so lines are found by that
		// name.
		super.setIdentificador("ENDERECO");
	}

}

package br.com.brivavel.sped.exception;

/**
 * Exceção gerada quando a ação chamada não existe.
 */
public class ActionNotFoundException extends ActionException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is "Ação inválida. " followed by the action name as passed.
	 */
	public ActionNotFoundException(String acao) {
		super("Ação inválida. " + acao);
	}
}

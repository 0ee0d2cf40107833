/*
 * Checked exception whose getMessage returns the text passed to the constructor, kept in its own
 * field.
 */
package br.com.brivavel.sped.exception;

public class ActionException extends Exception {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private String msg;
	
	public ActionException(String msg) {
		super(msg);
		this.msg = msg;
	}
	
	@Override
	public String getMessage() {
		return msg;
	}
}

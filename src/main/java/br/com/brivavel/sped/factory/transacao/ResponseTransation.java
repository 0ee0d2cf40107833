/*
 * Holds one response string: setMessage stores it and getReturn reads it back.
 */
package br.com.brivavel.sped.factory.transacao;

public class ResponseTransation {
	String msg;
	
	public String getReturn() {
		return msg;
	}
	
	public void setMessage(String msg) {
		this.msg = msg;
	}
}

/*
 * Unchecked exception, thrown without a throws clause, with or without a message.
 */
package br.com.brivavel.sped.exception;

//CHECKSTYLE:OFF
public class DataMismatchException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataMismatchException() {
		super();
	}

	public DataMismatchException(String message) {
		super(message);
	}
}

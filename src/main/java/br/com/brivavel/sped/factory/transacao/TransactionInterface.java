/*
 * Single request entry point, implemented by Transaction and the pooling TransactionFactory.
 */
package br.com.brivavel.sped.factory.transacao;

public interface TransactionInterface {

	public ResponseTransation execute(String action, String message, String ipClient);

}

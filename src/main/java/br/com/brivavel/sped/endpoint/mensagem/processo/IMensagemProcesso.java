/*
 * Contract for process replies: success, pending-file wording and count-based replies.
 */
package br.com.brivavel.sped.endpoint.mensagem.processo;

public interface IMensagemProcesso {

	String transmitida();

	String arquivoPendente();
	
	String pendencia(int pendencia);
}

/*
 * Shared logic that turns a pending-transmission count into a reply. A count of zero delegates to
 * the subclass's transmitida. Any other count gets a header with empty message and complement
 * fields, followed by the count, the subclass's arquivoPendente and comandoTransmitir texts, and
 * advice chosen by comparing the count with getQuantidadeInicial and getQuantidadePermitida.
 */
package br.com.brivavel.sped.endpoint.mensagem.processo;

import br.com.brivavel.sped.endpoint.mensagem.Mensagem;
import br.com.brivavel.sped.negocio.enm.EnumCodigoRetorno;

public abstract class MensagemProcesso extends Mensagem implements IMensagemProcesso {

	protected abstract String comandoTransmitir();
	
	public abstract int getQuantidadePermitida();
	
	public abstract int getQuantidadeInicial();
	
	@Override
	public String pendencia(int qtdPendencias) {
		if( qtdPendencias == 0 )
			return transmitida();

		// Blocking starts when the count reaches the permitted quantity. For Redução Z (10
		// permitted), 10 blocks and 9 still gets the error code. Negative counts fall into the
		// error branch.
		EnumCodigoRetorno enumRetorno = ( qtdPendencias > ( getQuantidadePermitida() - 1 ) ) ? 
				EnumCodigoRetorno.RETORNO_BLOQUEIA_PDV : EnumCodigoRetorno.RETORNO_POSSUI_ERRO;
		
		// The message and complement fields stay empty, so the header reads "R|<code>|||" and all
		// readable text follows it, with "@" used as the line break.
		String msgRetorno = new StringBuilder(PREFIXO_RETORNO)
				.append(SEPARADOR_MENSAGEM)
				.append(enumRetorno.getCodigo())
				.append(SEPARADOR_MENSAGEM)				
				.append(SEPARADOR_MENSAGEM)				
				.append(SEPARADOR_MENSAGEM).toString();

		msgRetorno += new StringBuilder(" HÁ ")
			.append(qtdPendencias)
			.append(" ")
			.append(arquivoPendente())
			.append(" O CONTRIBUINTE PODE TRANSMITIR OS ARQUIVOS PELO ")
			.append(QUEBRA_LINHA_PDV)
			.append(" MENU FISCAL POR MEIO DO COMANDO ")
			.append(QUEBRA_LINHA_PDV)
			.append(comandoTransmitir())
			.append(QUEBRA_LINHA_PDV)
			.toString();
		
		// For Redução Z (initial 5, permitted 10), counts 5 to 8 get this advice. Counts below 5,
		// or from 10 up, get no advice line.
		if( qtdPendencias >= getQuantidadeInicial() && qtdPendencias <= ( getQuantidadePermitida() - 2 ) ){
			msgRetorno += new StringBuilder("VERIFIQUE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.").toString();
		
		} else if( qtdPendencias == ( getQuantidadePermitida() - 1 ) ){
			// Reached only at permitted minus one, for example 9 for Redução Z, which warns that
			// the next pending transmission blocks.
			msgRetorno += new StringBuilder("A PARTIR DA ")
				.append( getQuantidadePermitida() )
				.append("ª TRANSMISSÃO PENDENTE,")
				.append(QUEBRA_LINHA_PDV )
				.append(" O SEU PROGRAMA SERÁ BLOQUEADO E SOMENTE SERÁ LIBERADO APÓS")
				.append(QUEBRA_LINHA_PDV)
				.append(" TODAS AS TRANSMISSÕES SEREM REALIZADAS.")
				.append(QUEBRA_LINHA_PDV)
				.append(" VERIFIQUE URGENTEMENTE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.")
				.toString();
		}	
		return msgRetorno;
	}
	
}

/*
 * Redução Z reply texts and thresholds for MensagemProcesso.pendencia. With 10 permitted and 5
 * initial, counts 5 to 8 add advice, 9 adds the final blocking warning, and 10 or more get the
 * block code. transmitida picks the plain or automatic OK code from the automatic flag, which the
 * consulting endpoint sets from its fourth parameter.
 */
package br.com.brivavel.sped.endpoint.mensagem.processo;

import br.com.brivavel.sped.negocio.enm.EnumCodigoRetorno;

public class MensagemReducaoZ extends MensagemProcesso {

	private boolean automatico = false;
	
	@Override
	public String transmitida() {
		byte enumCodigo = EnumCodigoRetorno.RETORNO_OK.getCodigo();
		if( automatico )
			enumCodigo = EnumCodigoRetorno.RETORNO_OK_AUTOMATICO.getCodigo();
		return new StringBuilder(PREFIXO_RETORNO)
				.append(SEPARADOR_MENSAGEM)
				.append(enumCodigo)
				.append(SEPARADOR_MENSAGEM)
				.append(MENSAGEM_DISPLAY3)
				.append(SEPARADOR_MENSAGEM)
				.append(MENSAGEM_DISPLAY4)
				.append(SEPARADOR_MENSAGEM)
				.append("Arquivos com Informações da Redução Z do PAF-ECF transmitido com sucesso.")
				.toString();
		
	}

	@Override
	public String arquivoPendente() {
		return new StringBuilder(" ARQUIVOS COM INFORMAÇÕES")
				.append(QUEBRA_LINHA_PDV)
				.append(" DA REDUÇÃO Z DO PAF-ECF PENDENTES DE TRANSMISSÃO AO FISCO.")
				.append(QUEBRA_LINHA_PDV)
				.toString();
	}

	@Override
	protected String comandoTransmitir() {
		// Unlike the stock command, this one ends with a period after the closing quote.
		return " 'TRANSMITIR ARQUIVO REDUÇÃO Z DDMMAAAA'.";
	}

	public void setAutomatico(boolean automatico) {
		this.automatico = automatico;
	}
	
	@Override
	public int getQuantidadePermitida(){
		// Counts at or above this value get the block return code.
		return 10;
	}

	@Override
	public int getQuantidadeInicial(){
		return 5;
	}

}

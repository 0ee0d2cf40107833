/*
 * Monthly-stock reply texts and thresholds for MensagemProcesso.pendencia. With 5 permitted and 2
 * initial, a count of 1 gets the error code with base text only. Counts of 2 to 3 add supplier
 * advice, 4 adds the final blocking warning, and 5 or more get the block code.
 */
package br.com.brivavel.sped.endpoint.mensagem.processo;

import br.com.brivavel.sped.negocio.enm.EnumCodigoRetorno;

public class MensagemEstoque extends MensagemProcesso {

	/**
	 * Defaults to false, so transmitida reports the plain OK code unless setAutomatico(true) was
	 * called.
	 */
	private boolean automatico;
	
	@Override
	public String transmitida() {
		byte enumCodigo = EnumCodigoRetorno.RETORNO_OK.getCodigo();
		if( automatico )
			enumCodigo = EnumCodigoRetorno.RETORNO_OK_AUTOMATICO.getCodigo();
		// The display lines fill the message and complement fields, and the success text follows
		// the last separator without a trailing one.
		return new StringBuilder(PREFIXO_RETORNO)
				.append(SEPARADOR_MENSAGEM)
				.append(enumCodigo)
				.append(SEPARADOR_MENSAGEM)
				.append(MENSAGEM_DISPLAY3)
				.append(SEPARADOR_MENSAGEM)
				.append(MENSAGEM_DISPLAY4)
				.append(SEPARADOR_MENSAGEM)
				.append("Arquivos com Informações do Estoque Mensal do Estabelecimento transmitido com sucesso.")
				.toString();
	}

	@Override
	public String arquivoPendente() {
		return new StringBuilder("ARQUIVOS COM INFORMAÇÕES")
				.append(QUEBRA_LINHA_PDV)
				.append(" DO ESTOQUE MENSAL DO ESTABELECIMENTO PENDENTES DE TRANSMISSÃO AO FISCO.")
				.append(QUEBRA_LINHA_PDV)
				.toString();
	}

	@Override
	protected String comandoTransmitir() {
		// Inserted verbatim, quotes included, into the pending reply as the menu command to run.
		return " 'TRANSMITIR ARQUIVO ESTOQUE MENSAL MMAAAA'";
	}
	
	public void setAutomatico(boolean automatico) {
		this.automatico = automatico;
	}
	
	@Override
	public int getQuantidadePermitida(){
		return 5;
	}

	@Override
	public int getQuantidadeInicial(){
		return 2;
	}

}

/*
 * Builds pipe-delimited reply strings of the form prefix, return code, message, complement, each
 * followed by the separator. The overloads that take an Erros use its message with the error
 * return code, the overloads that take plain text use the OK code, and getAcaoInvalida uses the
 * invalid-action code. Subclasses reuse the protected static prefix, separators and display texts
 * to build their own replies.
 */
package br.com.brivavel.sped.endpoint.mensagem;

import br.com.maxicode.core.Erros;
import br.com.brivavel.sped.negocio.enm.EnumCodigoRetorno;

public class Mensagem {

	protected static String PREFIXO_RETORNO = "R";
	protected static String QUEBRA_LINHA_PDV = "@";
	protected static String SEPARADOR_MENSAGEM = "|";

	protected static String MENSAGEM_DISPLAY3 = "VERIFIQUE MENSAGEM";
	protected static String MENSAGEM_DISPLAY4 = " NO MONITOR";
	
	public String get(Erros erros){
		return get(erros, "");
	}
	
	public String get(Erros erros, String complemento){
		return get(erros.getMensagem(), complemento, EnumCodigoRetorno.RETORNO_POSSUI_ERRO);
	}

	public String get(String mensagem){
		return get(mensagem, "");
	}
	
	public String get(String mensagem, String complemento){
		return get(mensagem, complemento, EnumCodigoRetorno.RETORNO_OK);
	}
	
	public String getAcaoInvalida(){
		return get("Ação inválida", "", EnumCodigoRetorno.RETORNO_ACAO_INVALIDA);
	}
	
	/**
	 * Every field ends with the separator, so get("x") yields "R|<code>|x||", where the empty
	 * complement leaves two adjacent separators.
	 */
	private String get(String mensagem, String complemento, EnumCodigoRetorno enmRetorno) {
		return new StringBuilder(PREFIXO_RETORNO)
		.append(SEPARADOR_MENSAGEM)
		.append(enmRetorno.getCodigo())
		.append(SEPARADOR_MENSAGEM)
		.append(mensagem)
		.append(SEPARADOR_MENSAGEM)
		.append(complemento)
		.append(SEPARADOR_MENSAGEM)
		.toString();
	}
}

/*
 * Endpoint that validates a store and PDV pair and delegates to a new ReducaoZConsultar that
 * shares its three connections. Its reply is the consultation's reply. The automatic mode defaults
 * to true here and is passed on as "1" or "2" in the fourth slot, with an empty third slot, so the
 * consultation reports the automatic OK code unless the caller sent a non-"1" fourth parameter.
 */
package br.com.brivavel.sped.endpoint.reducaoz;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.endpoint.EndPoint;
import br.com.brivavel.sped.endpoint.mensagem.Mensagem;

public class ReducaoZEnviar extends EndPoint {

	private Erros erros = new Erros();

	private int loja, numPdv;

	private Mensagem msg = new Mensagem();
	
	private boolean automatico = true;

	@Override
	public String processar(String[] param) {
		validarParam(param);
		if(erros.getErro())
			return msg.get(erros);
		
		fillProcesso(param);

		ReducaoZConsultar rzConsulta = new ReducaoZConsultar();
		rzConsulta.setConexaoInt(getConexaoInt());
		rzConsulta.setConexaoLog(getConexaoLog());
		rzConsulta.setConexaoBsp( getConexaoBsp() );
		
		
		// Any value other than "1" in the fourth slot makes the consultation's automatic flag
		// false.
		return rzConsulta.processar( new String[]{ String.valueOf(loja), String.valueOf(numPdv), "", ( automatico ? "1" : "2")} );
	}

	public void fillProcesso(String[] param){
		loja = Integer.parseInt( param[0] );
		numPdv = Integer.parseInt( param[1] );
	}
	
	public void validarParam(String[] param){
		if(param.length < 2){
			erros.gerarErro("Parâmetros inválidos. Esperado Loja e Pdv.");
			return;
		}
		if( !Funcoes.isInt( param[0] ) ){
			erros.gerarErro("Parâmetro Loja deve ser um inteiro.");
		}
		if( !Funcoes.isInt( param[1] ) ){
			erros.gerarErro("Parâmetro Pdv deve ser um inteiro.");
		}
		try{
			// This runs even after a validation error. A missing fourth parameter throws, is
			// swallowed and leaves automatico unchanged, which is true by default.
			automatico = param[3].trim().equals("1");
		} catch (Exception e) {}
	}

	public Erros getErros(){
		return erros;
	}
	
}

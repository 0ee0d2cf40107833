/*
 * Endpoint that reports pending Redução Z transmissions for a store and PDV. It validates the
 * parameters and returns an error reply if they fail. Otherwise it parses them and sets the
 * automatic flag from the fourth parameter. It then starts a background RunConsulta thread for the
 * Redução Z process, reads the pending count from a new ReducaoZ and returns MensagemReducaoZ's
 * reply for that count.
 */
package br.com.brivavel.sped.endpoint.reducaoz;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.endpoint.EndPoint;
import br.com.brivavel.sped.endpoint.mensagem.processo.MensagemReducaoZ;
import br.com.brivavel.sped.monitory.RunConsulta;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;

public class ReducaoZConsultar extends EndPoint {

	private Erros erros = new Erros();
	
	private int loja;
	private int numPdv;

	private ReducaoZ reducaoZ;
	private MensagemReducaoZ msg = new MensagemReducaoZ();
	
	@Override
	public String processar(String[] param) {
		validarParam(param);
		if( erros.getErro() )
			return msg.get( erros );
			
		fillProcesso(param);

		reducaoZ = new ReducaoZ( getConexaoBsp(), getConexaoLog(), getConexaoInt(), loja, numPdv);
		// The thread is started but never joined, so the pending count below is read while it may
		// still be running.
		Thread t = new Thread( new RunConsulta( getConexaoBsp(), getConexaoLog(), getConexaoInt(), EnumProcessoBlocoX.PROCESSO_REDUCAOZ ) );
		t.start();
		int qtdPendencias = reducaoZ.getPendencias();
		return msg.pendencia( qtdPendencias );
	}

	private void validarParam(String[] param){
		// Returning early keeps the isInt checks from indexing a short array. With two or more
		// entries, both checks run, so both errors can be recorded.
		if(param.length < 2){
			erros.gerarErro("Quantidade de parâmetros inválida. Esperado Loja e Pdv");
			return;
		}
		if( !Funcoes.isInt(param[0]) ){
			erros.gerarErro("Parâmetro Loja inválida.");
		}
		if( !Funcoes.isInt(param[1]) ){
			erros.gerarErro("Parâmetro Pdv inválido.");
		}
	}
	
	private void fillProcesso(String[] param){
		loja = Integer.parseInt( param[0] );
		numPdv = Integer.parseInt( param[1] );
		try{
			// The fourth parameter is optional. If it is absent, the exception is swallowed and
			// the flag keeps its previous value, false by default. Only the text "1" sets it to
			// automatic.
			msg.setAutomatico( param[3].trim().equals("1"));
		}catch (Exception e) {}
	}
	
}

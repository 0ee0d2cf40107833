/*
 * Runs one request by looking up the EndPoint for the action, handing it this object's three
 * connections and wrapping its answer, or an error line, in a ResponseTransation.
 * TransactionFactory pools these objects and lends each one to a single caller at a time.
 */
package br.com.brivavel.sped.factory.transacao;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.endpoint.ActionList;
import br.com.brivavel.sped.endpoint.EndPoint;

public class Transaction implements TransactionInterface {
	private boolean freeProcess;
	/**
	 * Each instance opens its own log, "INTEGRACAO" and default connections, and finalize closes
	 * them.
	 */
	private Conexao conLog = Application.getInstance().getNovaConexaoLog();
	private Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
	private Conexao conBsp = Application.getInstance().getNovaConexao();

	@Override
	protected void finalize() throws Throwable {

		Application.getInstance().closeConexao(conLog);
		Application.getInstance().closeConexao(conInt);
		Application.getInstance().closeConexao(conBsp);
	}

	@Override
	public ResponseTransation execute(String acao, String mensagem, String ipClient) {
		ResponseTransation r = new ResponseTransation();
		
		

		// The lookup key is lower-case whatever case the caller sends.
		acao = acao.toLowerCase();
		Sistema.log.write(" acao = " + acao + "&msg=" + mensagem);
		String retorno = "";
		try {

			EndPoint endPoint = ActionList.getInstance().getBusiness(acao);
			endPoint.setConexaoInt(conInt);
			endPoint.setConexaoLog(conLog);
			endPoint.setConexaoBsp(conBsp);

			Sistema.log.write("endpoint processa");
			// Splits on a literal pipe, and String.split drops trailing empties, so "a|b||"
			// becomes ["a","b"].
			retorno = endPoint.processar(mensagem.split("[|]"));
			Sistema.log.write(retorno);

			r.setMessage(retorno);
		} catch (Exception e) {
			Sistema.log.write("Exception!!!" + e.getMessage());
			r.setMessage("R|1|Erro interno|" + e.getMessage() + "|");
		}

		return r;
	}

	public boolean isFreeProcess() {
		return freeProcess;
	}

}

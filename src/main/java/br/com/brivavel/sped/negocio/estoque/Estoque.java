/*
 * Builds the monthly stock file for one store, zips it as XML, sends it through a SOAP proxy and
 * records the returned receipt through an Atualizador. processa() walks every date flagged as "A
 * processar" in EXPORTACAO_FISCAL, while processa(ProcessoData) handles a single date. Both turn
 * the date into a range from the first of its month up to that day. The consulta methods re-fetch
 * receipts for rows left in SITUACAO_AGUARDANDO. Connections and the store code must be set,
 * through the three-argument constructor or processa(ProcessoData), before any method that queries
 * conInt.
 */
package br.com.brivavel.sped.negocio.estoque;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.monitory.ProcessoData;
import br.com.brivavel.sped.negocio.Processo;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.wsdl.RecepcaoSoapProxy;
import br.com.brivavel.sped.xml.XML;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

public class Estoque implements Processo {
	/**
	 * Accumulates error messages; only processa() resets it.
	 */
	private Erros erros;
	private Conexao conBsp;
	private Conexao conInt;
	private int loja;
	/**
	 * Replaced by every send and every receipt query, so getAtualizador reflects only the last
	 * month or receipt handled.
	 */
	private Atualizador atualizador;
	
	/**
	 * Leaves both connections null and the store at 0.
	 */
	public Estoque() {
		this(null, null, 0);	
	}

	public Estoque(Conexao conBsp, Conexao conInt, int loja) {
		this.conBsp = conBsp;
		this.conInt = conInt;
		this.loja = loja;
		this.erros = new Erros();
	}

	public void processa() {
		erros.inicializar();
		
		Calendar cIni = Calendar.getInstance();
		Calendar cFim = Calendar.getInstance();
		
		IRecordSet rst = conInt.getRecordSet(getQueryPendencia());
		try {
			while (rst.next()) {
				// The format/parse round trip drops the time of day. A row on the 15th at 14:30
				// gives an end of the 15th at midnight and a start of the 1st of that month.
				Date dtFim = UtilDate.strToDate(UtilDate.format(rst.getDate("DATA"), "yyyy-MM-dd"),	"yyyy-MM-dd");
				Date dtIni = UtilDate.strToDate(UtilDate.format(dtFim, "yyyy-MM") + "-01", "yyyy-MM-dd");
				
				cIni.setTime(dtIni);
				cFim.setTime(dtFim);				
			
				processa(cIni, cFim);
			}
		} catch (NullPointerException e) {
			erros.gerarErro("Erro ao consultar estoque. " + e.getMessage());
			Sistema.log.write(erros.getMensagem());
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
	@Override
	public void processa(ProcessoData data) {
		this.conInt = data.getConInt();
		this.conBsp = data.getConBsp();
		this.loja = data.getLoja();
		
		Calendar cIni = Calendar.getInstance();
		Calendar cFim = Calendar.getInstance();
		
		cFim.setTime(data.getData());
		cIni.setTime(UtilDate.strToDate("01/" + UtilDate.format(data.getData(), "MM/yyyy"), "dd/MM/yyyy"));
		
		processa(cIni, cFim);
	}
	
	/**
	 * Marks the row as processing and stamps the send date, then loads, zips, sends, registers and
	 * saves the receipt. Any failure is registered through atualizador and returns at once, so the
	 * later steps never run.
	 */
	private void processa(Calendar cIni, Calendar cFim) {
		this.atualizador = new Atualizador(conInt, cFim.getTime(), loja, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
		this.atualizador.atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_PROCESSANDO);
		this.atualizador.atualizaDataEnvio();
		
		EstoqueDAO daoE;
	
		try {
			// Both catch branches record the same message; only the general one also prints the
			// stack trace.
			daoE = getEstoqueFilled(cIni, cFim);
			
		} catch (NullPointerException e) {
			erros.gerarErro("FALHA AO CARREGAR O ESTOQUE " + e.getMessage());
			atualizador.registraErro("FALHA AO CARREGAR O ESTOQUE " + e.getMessage());
			return;
		} catch (Exception e) {
			erros.gerarErro("FALHA AO CARREGAR O ESTOQUE " + e.getMessage());
			atualizador.registraErro("FALHA AO CARREGAR O ESTOQUE " + e.getMessage());
			e.printStackTrace();
			return;
		}
		
		XML xml = new XML(daoE.getEstoque(), atualizador);
		
		byte[] byteZip;
		try {
			byteZip = xml.geraBytesZip();
		} catch (Exception e) {
			erros.gerarErro("Erro ao criar xml. " + e.getMessage());
			atualizador.registraErro(e.getMessage());
			Sistema.log.write(e.getMessage());
			return;
		}
		
		String xmlRecibo = null;
		try {
			xmlRecibo = new RecepcaoSoapProxy().enviar(byteZip);
		} catch (RemoteException e) {
			erros.gerarErro("Erro ao enviar xml. " + e.getMessage());
			atualizador.registraErro(e.getMessage());
			Sistema.log.write(e.getMessage());
			return;
		}
		
		// The receipt is registered first, because consultaJaProcessado reads the message that
		// registra leaves in atualizador.
		atualizador.registra(xmlRecibo);
		
		xml.salvaRecibo(xmlRecibo);
		
		consultaJaProcessado();
	}
	
	/**
	 * Runs only when that message contains "com sucesso". The last space-separated token is used
	 * as the return code, so a message ending in "com sucesso ABC" queries "ABC". A
	 * RemoteException is swallowed.
	 */
	private void consultaJaProcessado() {
		if (!atualizador.getMensagem().toString().contains ("com sucesso"))
		return;
		
		String resposta = atualizador.getMensagem().toString();
		resposta = resposta.substring(resposta.lastIndexOf(" ") + 1, resposta.length());		
		
		try {
			consultaProcesso(atualizador.getData().getData(), resposta.trim());
		} catch (RemoteException e) {	}	
	}
	
	private EstoqueDAO getEstoqueFilled(Calendar cIni, Calendar cFim) throws NullPointerException {
		EstoqueDAO daoE = new EstoqueDAO(conBsp, conInt, loja, cIni, cFim);
		daoE.carregarEstoque();
		
		return daoE;
	}

	/**
	 * Selects stock rows of this store in state 3 ("A processar"), ordered by date so months are
	 * sent oldest first.
	 */
	private String getQueryPendencia() {
		return "SELECT DATA FROM EXPORTACAO_FISCAL"
				+ " WHERE TIPO_CADASTRO = " +  conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro())
				+ " AND LOJA = " + conInt.toString(loja) 
				+ " AND SITUACAO = " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo())
				+ " ORDER BY DATA";
	}

	
	@Override
	public void consulta(Date data, String codigoRetorno) {
		try {
			consultaProcesso(data, codigoRetorno);
			
		} catch (RemoteException e) {
			erros.gerarErro("Erro ao consultar o recibo. " + e.getMessage());
			Sistema.log.write("Erro ao consultar o recibo. " +e.getMessage());
		}
	}
	
	/**
	 * Counts stock rows of this store whose state is neither 1, 0 nor 4; among the defined codes
	 * that leaves 2 (error) and 3 (to process). It returns 0 when the query yields no row.
	 */
	public int getPendencias()	{
		int numPendencias = 0;
		IRecordSet rst = conInt.getRecordSet(" SELECT COUNT(1) AS numPendencia FROM exportacao_fiscal " 
				+ " WHERE SITUACAO <> " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_SUCESSO.getCodigo())
				+ " AND SITUACAO <> " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo())
				+ " AND SITUACAO <> " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_PROCESSANDO.getCodigo())
				+ " AND TIPO_CADASTRO = " + conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro())
				+ " AND LOJA = " + conInt.toString(loja));
		try {
			if (rst.next()) {
				numPendencias = rst.getInt("numPendencia");
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		return  numPendencias;
	}

	/**
	 * The left join leaves codigo_retorno null for rows with no send record. The first
	 * RemoteException or NullPointerException stops the loop.
	 */
	@Override
	public void consulta() {
		IRecordSet rst = conInt.getRecordSet("SELECT e.data, ee.codigo_retorno FROM EXPORTACAO_FISCAL e "
				+ " left join exportacao_fiscal_envio ee on e.chave = ee.chave "
				+ " WHERE SITUACAO = " + conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo())
				+ " AND TIPO_CADASTRO = " + conInt.toString(EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro())
				+ " AND LOJA = " + conInt.toString(loja));
		try {			
			while (rst.next()) {
				consultaProcesso(rst.getDate("data"), rst.getString("CODIGO_RETORNO"));
			}
		} catch (NullPointerException e) {
			erros.gerarErro("Erro ao consutar dados de exportação. " + e.getMessage());
			Sistema.log.write(erros.getMensagem());
		} catch (RemoteException e) {
			erros.gerarErro("Erro ao consultar os recibos. Erro: " + e.getMessage());
			Sistema.log.write(erros.getMensagem());
		} finally {
			Funcoes.closeRecordSet(rst);			
		}
	}

	/**
	 * Each call starts a fresh Atualizador for the reference date, fetches the receipt by return
	 * code and registers it. The receipt is then saved through an XML built without stock data.
	 */
	private void consultaProcesso(Date dataReferencia, String codigoRetorno) throws RemoteException {
		this.atualizador = new Atualizador(conInt, dataReferencia, loja, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
		
		String xmlRecibo = new RecepcaoSoapProxy().consultar(codigoRetorno);
		atualizador.registra(xmlRecibo);
		
		XML xml = new XML(null, atualizador);
		xml.salvaRecibo(xmlRecibo);
	}
	
	public Erros getErros() {
		return this.erros;
	}
	
	@Override
	public Atualizador getAtualizador()	{
		return atualizador;
	}

}

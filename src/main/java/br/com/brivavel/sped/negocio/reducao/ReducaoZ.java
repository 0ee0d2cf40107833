/*
 * Sends Reduction Z fiscal data for one store and PDV to a remote reception service, then queries
 * the result of each send. processa() reads pending dates from exportacao_fiscal through conInt.
 * For each date, processaReducao marks the row as processing, loads the data through
 * ReducaoZDAONovo from conBsp and conLog, builds a zipped XML, sends it with RecepcaoSoapProxy and
 * records the returned receipt through Atualizador. consulta() reads rows that are waiting for a
 * result and queries each one by its return code. Connections, loja and numPdv must be set through
 * the constructor or processa(ProcessoData) before any query runs.
 */
package br.com.brivavel.sped.negocio.reducao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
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

public class ReducaoZ implements Processo
{
	/**
	 * Collects error messages; processaReducao resets it with inicializar at the start of each
	 * date.
	 */
	private Erros		erros;
	private int			loja;
	private int			numPdv;
	private Conexao		conInt;
	private Conexao		conLog;
	/**
	 * Bound to the date now being sent or queried; processaReducao and consultaReducao each create
	 * a new one.
	 */
	private Atualizador	atualizador;
	private Conexao		conBsp;
	
	public ReducaoZ()
	{
		// Leaves every connection null and both loja and numPdv zero, so processa(ProcessoData)
		// must fill them before any work is done.
		this(null, null, null, 0 , 0);
	}

	public ReducaoZ(Conexao conBsp, Conexao conLog, Conexao conInt , int loja , int numPdv)
	{
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.conInt = conInt;
		this.loja = loja;
		this.numPdv = numPdv;
		this.erros = new Erros();
	}
	
	public void processa()
	{
		// The query orders pending rows by DATA, so older reductions are sent first.
		IRecordSet rst = this.conInt.getRecordSet(this.getQueryPendencia());
		
		try
		{
			while(rst.next()){
				this.processaReducao(rst.getDate("data"));
			}
		}
		catch (NullPointerException e) 
		{
			// Only NullPointerException is caught here, and it ends the loop, so any dates after
			// the failing one are not processed in this call.
			this.erros.gerarErro("Erro: " + e.getMessage());
			Sistema.log.write("Erro: " + e.getMessage());
		}
		finally{
			Funcoes.closeRecordSet(rst);
		}

	}
	
	@Override
	public void processa(ProcessoData data)
	{
		try
		{
			// Overwrites the connections, store and PDV from data, so this instance then works on
			// the store and PDV that the process data carries.
			this.loadProcessoData(data);
			this.processaReducao(data.getData());
		}
		catch (Exception e)
		{
			this.erros.gerarErro("Erro ao processar. " + e.getMessage());
			Sistema.log.write("Erro ao processar. " + e.getMessage());
		}
	}
	
	private void loadProcessoData(ProcessoData data)
	{
		this.conBsp = data.getConBsp();
		this.conInt = data.getConInt();
		this.conLog = data.getConLog();
		this.loja = data.getLoja();
		this.numPdv = data.getNumPdv();
	}
	
	private String getQueryPendencia()
	{
		// Selects rows still to be processed for this process type, store and PDV; conInt.toString
		// formats each value into the SQL text.
		return " SELECT data FROM exportacao_fiscal " +
			   " WHERE SITUACAO = " + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo()) +
			   " AND TIPO_CADASTRO = " + this.conInt.toString(EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro()) +
			   " AND LOJA = " + this.conInt.toString(this.loja) + 
			   " AND NUM_PDV = " + this.conInt.toString(this.numPdv) +
			   " ORDER BY DATA ";
	}
	
	private void processaReducao(Date data)
	{
		this.erros.inicializar();
		
		this.atualizador = new Atualizador(this.conInt , data , this.loja , this.numPdv , EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		// The row is marked as processing and its send date is stamped before any step that can
		// fail.
		this.atualizador.atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_PROCESSANDO);
		this.atualizador.atualizaDataEnvio();
		
		ReducaoZDAONovo daoZ;
		
		try
		{
			// The DAO reports validation failures as a NullPointerException that carries the
			// message, so that message is recorded as the reason the XML was not sent.
			daoZ = this.getDaoFilled(data);
		}
		catch (NullPointerException e) 
		{
			String mensagemErro = "XML não transmitido para a SeFaz, pois não passou na validação abaixo:\r\n" +
								   e.getMessage();
			this.erros.gerarErro(mensagemErro);
			this.atualizador.registraErro(mensagemErro);
			Sistema.log.write(mensagemErro);
			
			return;
		}
		
		XML xml = new XML(daoZ.getReducaoZ(), this.atualizador);
		
		byte[] byteXml;
		
		try
		{
			byteXml = xml.geraBytesZip();
		}
		catch (Exception e)
		{
			this.erros.gerarErro("Erro ao criar xml. " + e.getMessage());
			this.atualizador.registraErro(this.erros.getMensagem());
			Sistema.log.write("Erro ao criar xml. " + e.getMessage());
			return;
		}
		
		String xmlRecibo;
		
		try
		{
			Sistema.log.write("ENVIANDO XML");
			// The service reply is the receipt XML; only RemoteException is handled here, and any
			// other exception goes to the caller.
			xmlRecibo = new RecepcaoSoapProxy().enviar(byteXml);
			Sistema.log.write("XML ENVIADO");
		}
		catch (RemoteException e)
		{
			this.erros.gerarErro("Erro ao enviar xml. " + e.getMessage());
			this.atualizador.registraErro(this.erros.getMensagem());
			Sistema.log.write("Erro ao enviar xml. " + e.getMessage());
			return;
		}
		
		// consultaJaProcessado reads the message that atualizador holds after registra, so this
		// step must come before it.
		this.atualizador.registra(xmlRecibo);

		xml.salvaRecibo(xmlRecibo);
		
		this.consultaJaProcessado();
	}
	
	private void consultaJaProcessado()
	{
		// Only a message containing "com sucesso" leads to an immediate query; any other reply
		// ends here.
		if(!this.atualizador.getMensagem().toString().contains("com sucesso"))
		{
			return;
		}
		
		String resposta = this.atualizador.getMensagem().toString();
		
		// the last word of the success message is the return code to query
		resposta = resposta.substring(resposta.lastIndexOf(" ") + 1, resposta.length()).trim();
		
		try
		{
			// For a message ending in "com sucesso ABC123", resposta is "ABC123" and is used as
			// the return code; a RemoteException from this query is ignored.
			this.consultaReducao(this.atualizador.getData().getData() , resposta);
		}
		catch (RemoteException e){}
	}
	
	/**
	 * Turns the date into a Calendar for the DAO; carregarReducaoZ reads from conBsp and conLog
	 * and reports failures as NullPointerException.
	 */
	private ReducaoZDAONovo getDaoFilled(Date date) throws NullPointerException
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		ReducaoZDAONovo dao = new ReducaoZDAONovo(this.conBsp, this.conLog, this.loja, c, this.numPdv);
		dao.carregarReducaoZ();
		
		return dao;
	}
	
	/**
	 * Counts rows for this process, store and PDV whose status is not success, waiting or
	 * processing; returns 0 if the query yields no row.
	 */
	public int getPendencias()
	{
		int numPendencias = 0;
		IRecordSet rst = this.conInt.getRecordSet(" SELECT COUNT(1) AS numPendencia FROM exportacao_fiscal " +
											 	  " WHERE SITUACAO <> " + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_SUCESSO.getCodigo()) +
											 	  " AND SITUACAO <> " + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo()) +
											 	  " AND SITUACAO <> " + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_PROCESSANDO.getCodigo()) +
											 	  " AND TIPO_CADASTRO = " + this.conInt.toString(EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro()) +
											 	  " AND LOJA = " + this.conInt.toString(this.loja) +
											 	  " AND NUM_PDV = " + this.conInt.toString(this.numPdv));
		try
		{
			if(rst.next())
			{
				numPendencias = rst.getInt("numPendencia");
			}
		}
		finally
		{
			Funcoes.closeRecordSet(rst);
		}
		
		return numPendencias;
	}
	
	@Override
	public void consulta()
	{
		// The left join keeps rows that have no envio record; for those, codigo_retorno is null
		// and is passed on as null.
		IRecordSet rst = this.conInt.getRecordSet("SELECT e.data, ee.codigo_retorno " + 
												  "FROM EXPORTACAO_FISCAL e " + 
												  "left join exportacao_fiscal_envio ee on e.chave = ee.chave " + 
												  " WHERE SITUACAO = " + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo()) +
											 	  " AND TIPO_CADASTRO = " + this.conInt.toString(EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro()) +
											 	  " AND LOJA = " + this.conInt.toString(this.loja) + 
											 	  " AND NUM_PDV = " + this.conInt.toString(this.numPdv));
		
		try
		{
			while(rst.next()){
				this.consulta(rst.getDate("data") , rst.getString("CODIGO_RETORNO"));
			}
		}
		catch (NullPointerException e) 
		{
			this.erros.gerarErro("Erro ao realizar consultar " + e.getMessage());
		}
		finally{
			Funcoes.closeRecordSet(rst);
		}
	}

	@Override
	public void consulta(Date data, String codigoRetorno)
	{
		try
		{
			this.consultaReducao(data , codigoRetorno);
		}
		catch (RemoteException e)
		{
			this.erros.gerarErro("Erro ao consultar processo junto a recepção. " + e.getMessage());
		}
	}
	
	/**
	 * Asks the service for the receipt of codigoRetorno, registers it against dataReferencia and
	 * saves it through an XML built without reduction data.
	 */
	private void consultaReducao(Date dataReferencia, String codigoRetorno) throws RemoteException
	{
		this.atualizador = new Atualizador(this.conInt , dataReferencia , this.loja , this.numPdv , EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		
		String xmlRecibo = new RecepcaoSoapProxy().consultar(codigoRetorno);
		
		this.atualizador.registra(xmlRecibo);

		XML xml = new XML(null, atualizador);
		xml.salvaRecibo(xmlRecibo);
	}

	public Erros getErros()
	{
		return this.erros;
	}
	
	/**
	 * Returns the atualizador of the last date sent or queried, or null if none has been handled
	 * yet.
	 */
	@Override
	public Atualizador getAtualizador()
	{
		return this.atualizador;
	}
}

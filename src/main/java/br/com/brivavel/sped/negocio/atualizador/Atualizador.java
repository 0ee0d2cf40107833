/*
 * Keeps the status of one fiscal export, identified by store, point-of-sale number, date and
 * process type, in sync with the EXPORTACAO_FISCAL tables. The constructor builds one
 * AtualizadorData and derives its numeric key once. That key and a shared AtualizadorLog go to the
 * message helper (EXPORTACAO_FISCAL_MENSAGEM) and the sending helper (EXPORTACAO_FISCAL_ENVIO).
 * Most update paths call carrega() first, so the in-memory status, message text and sending data
 * match the database before writing. Responses arrive as XML and are parsed into RespostaBlocoX.
 * They are mapped to a status, and their message and receipt code are stored; any failure is
 * recorded as SITUACAO_ERRO with an explanatory message.
 */
package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.xsd.respostablocox.RespostaBlocoX;

import java.util.Date;

import javax.xml.bind.JAXBException;

public class Atualizador
{
	private Conexao conInt;
	private AtualizadorData data;
	private AtualizadorMensagem atualizadorMensagem;
	private AtualizadorEnvio atualizadorEnvio;
	private AtualizadorLog log;

	/**
	 * The shorter constructor uses point-of-sale number 0.
	 */
	public Atualizador(Conexao conInt, Date dataReferencia, int loja, EnumProcessoBlocoX enmProcesso)
	{
		this(conInt, dataReferencia, loja, 0, enmProcesso);
	}

	public Atualizador(Conexao conInt, Date dataReferencia, int loja, int numPdv, EnumProcessoBlocoX enmProcesso)
	{
		this.conInt = conInt;
		this.data = new AtualizadorData(dataReferencia, loja, numPdv, enmProcesso);
		this.log = new AtualizadorLog(conInt);
		// The key is read once here, so changing store, PDV or date through getData() later does
		// not change the key the helpers use.
		atualizadorMensagem = new AtualizadorMensagem(conInt, log, data.getKey());
		atualizadorEnvio = new AtualizadorEnvio(conInt, log, data.getKey());
	}

	public int atualizaDataEnvio()
	{
		return atualizadorEnvio.atualizaDataEnvio();
	}

	/**
	 * Inserts the main row. data.getEnmSituacao() must already be set, because calling getCodigo()
	 * on a null status throws. The audit log is written only when executeSQL returns a
	 * non-negative result.
	 */
	public int geraExportacaoFiscal()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL");
		sql.addCampo("CHAVE", conInt.toString(data.getKey()), true);
		sql.addCampo("TIPO_CADASTRO", (conInt.toString(data.getEnmProcesso().getTipoCadastro())));
		sql.addCampo("SITUACAO", conInt.toString(data.getEnmSituacao().getCodigo()));
		sql.addCampo("DATA", conInt.toString(data.getData()));
		sql.addCampo("LOJA", conInt.toString(data.getLoja()));
		sql.addCampo("NUM_PDV", conInt.toString(data.getNumPdv()));

		log.preparaLog(sql);

		int resposta = conInt.executeSQL(sql.getInsert());
		if (resposta >= 0)
			LogManager.getInstance().gravaLog(log, sql);

		return resposta;
	}

	/**
	 * Reloads state, clears the stored message and upserts the sending row before updating
	 * SITUACAO. Any status change therefore also wipes the earlier message text. The in-memory
	 * status changes only after the update succeeds.
	 */
	public int atualizaSituacao(EnumSituacaoBlocoX enmSituacaoBlocoX)
	{
		carrega();

		atualizadorMensagem.deleteMensagem();
		atualizadorEnvio.registra();

		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL");
		sql.addCampo("CHAVE", conInt.toString(data.getKey()), true);
		sql.addCampo("SITUACAO", conInt.toString(enmSituacaoBlocoX.getCodigo()));

		log.preparaLog(sql);

		int resposta = conInt.executeSQL(sql.getUpdate());
		if (resposta >= 0)
		{
			data.setEnmSituacao(enmSituacaoBlocoX);
			LogManager.getInstance().gravaLog(log, sql);
		}
		return resposta;
	}

	/**
	 * carrega() runs first so the other sending fields come from the database, not from defaults,
	 * before the receipt code is written.
	 */
	public int atualizaCodigoRetorno(String codRetorno)
	{
		carrega();
		atualizadorEnvio.getData().setCodigoRetorno(codRetorno);
		return atualizadorEnvio.atualizaCodigoRecibo();
	}

	/**
	 * Any exception inside the try, such as a null receipt code, is turned into an error status
	 * and message, and the method returns -1.
	 */
	private int registra(RespostaBlocoX respX)
	{
		int retorno = -1;
		try
		{
			EnumSituacaoBlocoX situacao = EnumSituacaoBlocoX.getEnumByCodigo(respX.getCodSituacao());
			// An unknown status code counts as an error only when the receipt is empty or says
			// "Não gerado". Otherwise situacao stays null, atualizaSituacao throws on getCodigo(),
			// and the catch block handles it.
			if ((situacao == null) && ((respX.getCodRecibo().isEmpty()) || (respX.getCodRecibo().contains("Não gerado"))))
				situacao = EnumSituacaoBlocoX.SITUACAO_ERRO;

			atualizaSituacao(situacao);
		} catch (Exception e)
		{
			Erros erros = new Erros();
			erros.gerarErro("Erro ao atualizar situação, por favor analise o XML de retorno.");
			registraErro("Erro ao atualizar situação, por favor analise o XML de retorno.");

			Sistema.log.write(e.getMessage());
			return -1;
		}

		// The message and receipt are stored only after the status update succeeds.
		atualizadorMensagem.registra(respX);
		atualizadorEnvio.registra(respX);

		return retorno;
	}

	/**
	 * atualizaSituacao already deletes the old message; registra(String) then stores erro as the
	 * new message text.
	 */
	public void registraErro(String erro)
	{
		atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_ERRO);
		atualizadorMensagem.registra(erro);
	}

	/**
	 * Loads the status and then the helpers' data. When no row has the computed key, it instead
	 * re-keys an existing row that matches the same date, store, PDV and process type.
	 */
	public void carrega()
	{
		SQLCreator sql = new SQLCreator("EXPORTACAO_FISCAL");
		sql.addCampo("CHAVE", conInt.toString(data.getKey()), true);
		sql.addCampo("SITUACAO");

		IRecordSet rst = conInt.getRecordSet(sql.getSelect());
		try
		{
			if (rst.next())
			{
				data.setEnmSituacao(EnumSituacaoBlocoX.getEnumByCodigo(rst.getByte("SITUACAO")));
				atualizadorMensagem.carrega();
				atualizadorEnvio.carrega();
			} else
			{
				atualizaChaveProcesso();
			}
		} finally
		{
			Funcoes.closeRecordSet(rst);
		}
	}

	/**
	 * The key is text derived from the store, PDV and date. This update lets a row inserted under
	 * another key be found again by its natural columns.
	 */
	private void atualizaChaveProcesso()
	{
		conInt.executeSQL(
				"UPDATE EXPORTACAO_FISCAL SET CHAVE = " +
				conInt.toString(data.getKey()) +
				" WHERE DATA = " + conInt.toString(data.getData()) +
				" AND LOJA = " + conInt.toString(data.getLoja()) +
				" AND NUM_PDV = " + conInt.toString(data.getNumPdv()) +
				" AND TIPO_CADASTRO = " + conInt.toString(data.getEnmProcesso().getTipoCadastro())
				);
	}

	/**
	 * On a parse failure, the error goes to the screen handler, to the stored status and message,
	 * and to the system log, and the response is not processed.
	 */
	public void registra(String xml)
	{
		RespostaBlocoX respX = new RespostaBlocoX();

		try
		{
			respX.carrega(xml);
		} catch (JAXBException e)
		{
			Erros erros = new Erros();
			erros.gerarErro(new StringBuilder().append("Erro ao carregar XML de recibo. Erro: ").append(e.getMessage()).toString());

			registraErro(new StringBuilder().append("Erro ao carregar XML de recibo. Erro: ").append(e.getMessage()).toString());

			Sistema.log.write(e.getMessage());

			return;
		}

		registra(respX);
	}

	public AtualizadorEnvioData getAtualizadorEnvio()
	{
		return atualizadorEnvio.getData();
	}

	public StringBuilder getMensagem()
	{
		return atualizadorMensagem.getMensagem();
	}

	public void setMensagem(StringBuilder mensagem)
	{
		atualizadorMensagem.setMensagem(mensagem);
	}

	public AtualizadorData getData()
	{
		return data;
	}
}

/*
 * Builds and sends one Bloco X status e-mail for a single process type, covering the seven days up
 * to today. carrega must run before envia: it queries EXPORTACAO_FISCAL on the integration
 * connection and fills the grid, and envia embeds that grid's HTML in the message body. envia
 * writes and sends the notification through the main connection.
 */
package br.com.brivavel.sped.negocio.email.situacao.blocox;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.visualstore.cadastro.email.notificacao.Notificacao;
import br.com.brivavel.visualstore.cadastro.email.notificacao.NotificacaoData;
import br.com.brivavel.visualstore.cadastro.email.notificacao.TipoEmailEnvio;

import java.util.Date;

/**
 * One instance per send. Each constructor opens two connections, which envia closes when the
 * mail is sent (finalize too, if envia is never called).
 */
public class SituacaoBlocoXNotifica {
	
	private SituacaoBlocoXGrid sGrid;
	private Conexao conInt;
	private Conexao conBsp;
	private EnumProcessoBlocoX enumProcesso;
	private TipoEmailEnvio tipoEnvio;
	private Date dataIni;
	private Date dataFim;

	public SituacaoBlocoXNotifica(TipoEmailEnvio tipoEnvio, EnumProcessoBlocoX enumProcesso) {
		this.tipoEnvio = tipoEnvio;
		this.enumProcesso = enumProcesso;
		this.sGrid = new SituacaoBlocoXGrid();
		this.conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		this.conBsp = Application.getInstance().getNovaConexao();
		// Formatting to dd/MM/yyyy and parsing back drops the time of day, so both bounds fall at
		// midnight. Run on the 15th at 14:00, the range is the 8th to the 15th.
		this.dataIni = UtilDate.strToDate(UtilDate.format(UtilDate.addDiasData(UtilDate.now(), -7), "dd/MM/yyyy"), "dd/MM/yyyy");
		this.dataFim = UtilDate.strToDate(UtilDate.format(UtilDate.now(), "dd/MM/yyyy"), "dd/MM/yyyy");
	}
	
	
	public void carrega() {
		
		// The inner query counts rows per date, store and situation, and places each count in the
		// column for its situation code (0 to 4). The outer query sums those columns, so each date
		// and store becomes one row. Rows with errors come first, then rows waiting to be
		// processed.
		IRecordSet rst = conInt.getRecordSet("SELECT "
				+ "DATA, LOJA, SUM(AGUARDANDO) AS AGUARDANDO, SUM(SUCESSO) AS SUCESSO, SUM(ERRO) AS ERRO, "
				+ "	SUM(PROCESSA) AS PROCESSA, SUM(PROCESSANDO) AS PROCESSANDO"
				+ "	FROM ("
				+ "	SELECT DATA, LOJA, "
				+ "		CASE WHEN SITUACAO = 0 THEN COUNT(1) ELSE 0 END as aguardando, "
				+ "		CASE WHEN SITUACAO = 1 THEN COUNT(1) ELSE 0 END as sucesso, "
				+ "		CASE WHEN SITUACAO = 2 THEN COUNT(1) ELSE 0 END as erro, "
				+ "		CASE WHEN SITUACAO = 3 THEN COUNT(1) ELSE 0 END as processa, "
				+ "		CASE WHEN SITUACAO = 4 THEN COUNT(1) ELSE 0 END as processando "
				+ "	FROM EXPORTACAO_FISCAL "
				+ "	WHERE DATA >= " + conInt.toString(dataIni) + " AND DATA <= " + conInt.toString(dataFim) + " "
				+ "		AND TIPO_CADASTRO = " + conInt.toString(enumProcesso.getTipoCadastro())
				+ "	GROUP BY DATA, LOJA, SITUACAO "
				+ ") X "
				+ "GROUP BY DATA, LOJA "
				+ "ORDER BY ERRO DESC, PROCESSA DESC, DATA, LOJA " );

		while(rst.next()) {
			sGrid.adicionaLinha(populaData(rst));
		}
		Funcoes.closeRecordSet(rst);
	}
	
	private SituacaoBlocoXData populaData(IRecordSet rst) {
		SituacaoBlocoXData sData = new SituacaoBlocoXData();
		sData.setData(rst.getDate("data"));
		sData.setLoja(rst.getInt("LOJA"));
		sData.setAguardando(rst.getInt("AGUARDANDO"));
		sData.setSucesso(rst.getInt("SUCESSO"));
		sData.setErro(rst.getInt("ERRO"));
		sData.setProcessa(rst.getInt("PROCESSA"));
		sData.setProcessando(rst.getInt("PROCESSANDO"));	
		return sData;
	}


	public void envia() {
		
		Notificacao notifica = new Notificacao(conBsp, 999999);
		notifica.incluir();
		
		notifica.data.setTipo(tipoEnvio.getTipo());
		// The subject shows the same period that carrega used in its query.
		notifica.data.setAssunto(tipoEnvio.getDescricao() + " Data Inicial: " + UtilDate.format(dataIni, "dd/MM/yyyy") + " Data Final: " + UtilDate.format(dataFim, "dd/MM/yyyy"));
		notifica.data.setMensagem(	"<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/></head>"
									+ "<body><pre>"
									+ "<br><br>"
									+ sGrid.getHtml() +
									"<br>"
									+ "<br>Enviado por Visual Store<br><br>"
									+ "OBS: Esta mensagem é automática. Favor não responder.<br>" 
									+ "</pre></body>");		

		notifica.data.setSituacao(NotificacaoData.Situacao.Cancelado.getSituacao());
		notifica.data.setNivel(NotificacaoData.Nivel.Normal.getNivel());
		notifica.salvar();
		// The notification is saved, flagged and sent in this order. The connections close only
		// after enviar returns, so an exception in any step leaves them open until finalize runs.
		notifica.updateEnviar();
		notifica.enviar();
		Application.getInstance().closeConexao(conInt);
		Application.getInstance().closeConexao(conBsp);
	}
	
	@Override
	protected void finalize() throws Throwable {
		Application.getInstance().closeConexao(conInt);
		Application.getInstance().closeConexao(conBsp);
	}
}

package br.com.brivavel.visualstore.cadastro.email.notificacao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * E-mail notification kept in NOTIFICACAO: incluir, fill data, salvar, updateEnviar, enviar.
 * The SMTP server and the recipients come from the EMAIL.* parameters.
 */
public class Notificacao {

	public NotificacaoData data;
	public Erros erros;
	private Conexao con;
	private int usuario;

	public Notificacao(Conexao con, int usuario) {
		this.con = con;
		this.usuario = usuario;
		this.data = new NotificacaoData();
		this.erros = new Erros();
	}

	/** Starts a new notification with the next code; nothing is written until salvar. */
	public void incluir() {
		data = new NotificacaoData();
		IRecordSet rst = con.getRecordSet("SELECT MAX(CODIGO) AS CODIGO FROM NOTIFICACAO");
		try {
			data.setCodigo(rst.next() ? rst.getInt("CODIGO") + 1 : 1);
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		data.setUsuario(usuario);
		data.setDataInclusao(UtilDate.now());
	}

	public int salvar() {
		SQLCreator sql = new SQLCreator("NOTIFICACAO");
		sql.addCampo("CODIGO", con.toString(data.getCodigo()), true);
		sql.addCampo("TIPO", con.toString(data.getTipo()));
		sql.addCampo("ASSUNTO", con.toString(data.getAssunto()));
		sql.addCampo("MENSAGEM", con.toString(data.getMensagem()));
		sql.addCampo("SITUACAO", con.toString(data.getSituacao()));
		sql.addCampo("NIVEL", con.toString(data.getNivel()));
		sql.addCampo("USUARIO", con.toString(data.getUsuario()));
		sql.addCampo("DATA_INCLUSAO", con.toString(data.getDataInclusao()));
		int resposta = con.executeSQL(sql.getInsert());
		if (resposta < 0) {
			erros.gerarErro("Erro ao gravar a notificação " + data.getCodigo() + ".");
		}
		return resposta;
	}

	/** Releases the saved notification for sending. */
	public int updateEnviar() {
		return gravaSituacao(NotificacaoData.Situacao.Enviar);
	}

	/** Sends the notification released by updateEnviar; the row ends as Enviado or Erro. */
	public boolean enviar() {
		if (data.getSituacao() != NotificacaoData.Situacao.Enviar.getSituacao()) {
			return false;
		}
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", Funcoes.getParametro("EMAIL.SERVIDOR"));
			props.put("mail.smtp.port", Funcoes.getParametro("EMAIL.PORTA", "25"));
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(Funcoes.getParametro("EMAIL.REMETENTE")));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(Funcoes.getParametro("EMAIL.DESTINATARIOS")));
			msg.setSubject(data.getAssunto(), "UTF-8");
			msg.setContent(data.getMensagem(), "text/html; charset=UTF-8");
			Transport.send(msg);
		} catch (MessagingException | RuntimeException e) {
			erros.gerarErro("Erro ao enviar a notificação " + data.getCodigo() + ". " + e.getMessage());
			gravaSituacao(NotificacaoData.Situacao.Erro);
			return false;
		}
		data.setDataEnvio(UtilDate.now());
		return gravaSituacao(NotificacaoData.Situacao.Enviado) >= 0;
	}

	private int gravaSituacao(NotificacaoData.Situacao situacao) {
		SQLCreator sql = new SQLCreator("NOTIFICACAO");
		sql.addCampo("CODIGO", con.toString(data.getCodigo()), true);
		sql.addCampo("SITUACAO", con.toString(situacao.getSituacao()));
		if (data.getDataEnvio() != null) {
			sql.addCampo("DATA_ENVIO", con.toString(data.getDataEnvio()));
		}
		int resposta = con.executeSQL(sql.getUpdate());
		if (resposta >= 0) {
			data.setSituacao(situacao.getSituacao());
		}
		return resposta;
	}
}

/*
 * All methods work on the shared data object: incluir replaces it, salvar inserts it, and
 * gravaSituacao keeps its situacao in step with the row. enviar checks that situacao before it
 * mails anything. Failures are collected in erros instead of being thrown.
 */
package br.com.brivavel.visualstore.cadastro.email.notificacao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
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
	private Erros erros;
	private Conexao con;
	/**
	 * Stamped as USUARIO on each notification that incluir starts.
	 */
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
			// The next code is MAX(CODIGO) + 1, so 41 gives 42. The value 1 is used only when the
			// query returns no row at all.
			data.setCodigo(rst.next() ? rst.getInt("CODIGO") + 1 : 1);
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		data.setUsuario(usuario);
		data.setDataInclusao(UtilDate.now());
	}

	public int salvar() {
		int resposta = con.executeSQL("INSERT INTO NOTIFICACAO (CODIGO, TIPO, ASSUNTO, MENSAGEM, SITUACAO, NIVEL, USUARIO,"
				+ " DATA_INCLUSAO) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", data.getCodigo(), data.getTipo(), data.getAssunto(),
				data.getMensagem(), data.getSituacao(), data.getNivel(), data.getUsuario(), data.getDataInclusao());
		// A negative executeSQL result counts as failure; the message goes to erros and the
		// negative value is still returned to the caller.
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
		// Only a notification whose situacao is Enviar (0) is mailed; Enviado, Erro and Cancelado
		// return false without recording a message.
		if (data.getSituacao() != NotificacaoData.Situacao.Enviar.getSituacao()) {
			return false;
		}
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", Funcoes.getParametro("EMAIL.SERVIDOR"));
			// "25" is the default passed to getParametro for EMAIL.PORTA.
			props.put("mail.smtp.port", Funcoes.getParametro("EMAIL.PORTA", "25"));
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(Funcoes.getParametro("EMAIL.REMETENTE")));
			// InternetAddress.parse accepts a comma-separated list, so EMAIL.DESTINATARIOS may
			// name several recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(Funcoes.getParametro("EMAIL.DESTINATARIOS")));
			msg.setSubject(data.getAssunto(), "UTF-8");
			msg.setContent(data.getMensagem(), "text/html; charset=UTF-8");
			Transport.send(msg);
		} catch (MessagingException | RuntimeException e) {
			erros.gerarErro("Erro ao enviar a notificação " + data.getCodigo() + ". " + e.getMessage());
			gravaSituacao(NotificacaoData.Situacao.Erro);
			return false;
		}
		// dataEnvio is set before gravaSituacao so that the Enviado update also writes DATA_ENVIO.
		data.setDataEnvio(UtilDate.now());
		// Returns true only when the mail went out and the Enviado update did not report failure.
		return gravaSituacao(NotificacaoData.Situacao.Enviado) >= 0;
	}

	private int gravaSituacao(NotificacaoData.Situacao situacao) {
		// DATA_ENVIO is written only once dataEnvio is set; on the error path it is normally still
		// null, so only SITUACAO changes.
		int resposta = data.getDataEnvio() == null
				? con.executeSQL("UPDATE NOTIFICACAO SET SITUACAO = ? WHERE CODIGO = ?", situacao.getSituacao(), data.getCodigo())
				: con.executeSQL("UPDATE NOTIFICACAO SET SITUACAO = ?, DATA_ENVIO = ? WHERE CODIGO = ?",
						situacao.getSituacao(), data.getDataEnvio(), data.getCodigo());
		// The in-memory situacao changes only after a non-negative write result, so a failed write
		// leaves data as it was.
		if (resposta >= 0) {
			data.setSituacao(situacao.getSituacao());
		}
		return resposta;
	}
}

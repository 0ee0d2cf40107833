/*
 * Mutable bean for one NOTIFICACAO row, read and written field by field by Notificacao. The nested
 * enums supply the byte codes stored in SITUACAO and NIVEL.
 */
package br.com.brivavel.visualstore.cadastro.email.notificacao;

import java.util.Date;

/**
 * One row of NOTIFICACAO: the e-mail, its kind, level and sending situation.
 */
public class NotificacaoData {

	/**
	 * Codes 0 to 3 are the values SITUACAO holds; Notificacao compares and writes them through
	 * getSituacao.
	 */
	public enum Situacao {
		Enviar((byte) 0), Enviado((byte) 1), Erro((byte) 2), Cancelado((byte) 3);

		private byte situacao;

		private Situacao(byte situacao) {
			this.situacao = situacao;
		}

		public byte getSituacao() {
			return situacao;
		}
	}

	public enum Nivel {
		/**
		 * Normal has code 1, while the nivel field starts at 0 until it is set.
		 */
		Normal((byte) 1);

		private byte nivel;

		private Nivel(byte nivel) {
			this.nivel = nivel;
		}

		public byte getNivel() {
			return nivel;
		}
	}

	private int codigo;
	/**
	 * Same short type as TipoEmailEnvio.getTipo.
	 */
	private short tipo;
	private String assunto;
	private String mensagem;
	/**
	 * Starts at 0, the code of Enviar, so a freshly built notification already passes the check in
	 * Notificacao.enviar.
	 */
	private byte situacao;
	private byte nivel;
	private int usuario;
	private Date dataInclusao;
	/**
	 * Null until set; Notificacao.enviar sets it after a successful send, and gravaSituacao writes
	 * DATA_ENVIO only when it is not null.
	 */
	private Date dataEnvio;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public short getTipo() {
		return tipo;
	}

	public void setTipo(short tipo) {
		this.tipo = tipo;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public byte getSituacao() {
		return situacao;
	}

	public void setSituacao(byte situacao) {
		this.situacao = situacao;
	}

	public byte getNivel() {
		return nivel;
	}

	public void setNivel(byte nivel) {
		this.nivel = nivel;
	}

	public int getUsuario() {
		return usuario;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public Date getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}
}

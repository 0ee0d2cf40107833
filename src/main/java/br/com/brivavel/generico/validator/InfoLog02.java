/*
 * Holds the audit data of one insert or edit. The constructor stamps the current time and the
 * operating-system user, and the caller supplies the store, the user code and the ISistema. The
 * getters for the program id, name and version fall back to 0, "" and 0 when no ISistema is given.
 * ValidatorCRUD subclasses extend this class, so the same object also carries the operation that
 * salvar will run and the Erros list that the critique fills.
 */
package br.com.brivavel.generico.validator;

import br.com.brivavel.generico.log.EnmCamposLogIncluir;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;

import java.util.Date;

/**
 * Dados de auditoria (quem, quando e com qual programa) de uma inclusão ou alteração, e base dos
 * dados gravados por um ValidatorCRUD (operação de inclusão ou edição e os erros da crítica).
 */
public class InfoLog02 {
	public static final int OPERACAO_INCLUSAO = 1;
	public static final int OPERACAO_EDICAO = 2;

	private Date dataAlteracao;
	private short lojaAlteracao;
	private int codUsuAlteracao;
	private String nomeUsuAlteracao;
	private ISistema sistema;
	/**
	 * New objects start as inclusão, and ValidatorCRUD.editar switches them to edição only when
	 * the record is found.
	 */
	private int operacao = OPERACAO_INCLUSAO;
	private Erros erros = new Erros();

	public InfoLog02() {
		this(0, (short) 0, null);
	}

	public InfoLog02(int codUsuario, short loja, ISistema sistema) {
		this.dataAlteracao = new Date();
		this.lojaAlteracao = loja;
		this.codUsuAlteracao = codUsuario;
		// Read once, at construction, and set to "" when the property is absent.
		this.nomeUsuAlteracao = System.getProperty("user.name", "");
		this.sistema = sistema;
	}

	/**
	 * Acrescenta ao comando as colunas de auditoria do usuário, loja e programa informados.
	 */
	public static void loadSQLCreatorInsert(Conexao con, SQLCreator sql, int usuario, short loja, ISistema sistema) {
		// A fresh instance is built only to reuse the same defaults, so DATAALTERACAO is the
		// moment of this call.
		InfoLog02 info = new InfoLog02(usuario, loja, sistema);
		sql.addCampo(EnmCamposLogIncluir.clDataAlteracao.getNome(), con.toString(info.getDataAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clLojaAlteracao.getNome(), con.toString(info.getLojaAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clCodUsuAlteracao.getNome(), con.toString(info.getCodUsuAlteracao()));
		sql.addCampo(EnmCamposLogIncluir.clNomeUsuAlteracao.getNome(), con.toString(Funcoes.mid(info.getNomeUsuAlteracao(), 0, 20)));
		sql.addCampo(EnmCamposLogIncluir.clIdExeOperacao.getNome(), con.toString(info.getIdExeOperacao()));
		sql.addCampo(EnmCamposLogIncluir.clNomeExeOperacao.getNome(), con.toString(info.getNomeExeOperacao()));
		sql.addCampo(EnmCamposLogIncluir.clVrsExeOperacao.getNome(), con.toString(info.getVrsExeOperacao()));
	}

	public Date getDataAlteracao() {
		return dataAlteracao;
	}

	public short getLojaAlteracao() {
		return lojaAlteracao;
	}

	public int getCodUsuAlteracao() {
		return codUsuAlteracao;
	}

	public String getNomeUsuAlteracao() {
		return nomeUsuAlteracao;
	}

	public byte getIdExeOperacao() {
		return sistema == null ? 0 : sistema.getId();
	}

	public String getNomeExeOperacao() {
		return sistema == null ? "" : sistema.getNome();
	}

	public int getVrsExeOperacao() {
		return sistema == null ? 0 : sistema.getVersao();
	}

	public void setInclusao() {
		operacao = OPERACAO_INCLUSAO;
	}

	public void setEdicao() {
		operacao = OPERACAO_EDICAO;
	}

	public int getOperacao() {
		return operacao;
	}

	public Erros getErros() {
		return erros;
	}
}

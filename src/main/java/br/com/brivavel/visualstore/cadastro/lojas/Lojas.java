/*
 * Reads one store from LOJAS into LojasData and checks its stored signature. editar must succeed
 * before validSignature, because the check reads the loaded fields. After a failed editar the
 * fields keep their defaults (0 and empty strings), and the check runs on those.
 */
package br.com.brivavel.visualstore.cadastro.lojas;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Cadastro de lojas (tabela LOJAS): editar carrega a loja em data.
 */
public class Lojas {

	private Conexao con;
	private int usuario;
	public LojasData data = new LojasData();

	public Lojas(Conexao con, int usuario) {
		this.con = con;
		this.usuario = usuario;
	}

	/** Carrega a loja; false, com a razão em data.erros, quando ela não existe. */
	public boolean editar(int codigoLoja) {
		// A fresh LojasData on every call, so a failed lookup does not leave the previous store's
		// values in data.
		data = new LojasData();
		IRecordSet rst = con.getRecordSet("SELECT * FROM LOJAS WHERE CODIGO = ?", codigoLoja);
		try {
			if (!rst.next()) {
				// usuario appears only in this message.
				data.erros.gerarErro("Loja " + codigoLoja + " não cadastrada (usuário " + usuario + ").");
				return false;
			}
			data.codigo = rst.getInt("CODIGO");
			data.cgc = rst.getLong("CGC");
			// The IE is kept as read, punctuation included; the punctuation is stripped only
			// inside validSignature.
			data.inscestadual = texto(rst.getString("INSCESTADUAL"));
			data.inscmunicipal = texto(rst.getString("INSCMUNICIPAL"));
			data.razaosocial = texto(rst.getString("RAZAOSOCIAL"));
			data.uf = texto(rst.getString("UF"));
			data.assina = texto(rst.getString("ASSINA"));
			return true;
		} finally {
			rst.close();
		}
	}

	/** Confere ASSINA da loja carregada: chave 1 sobre CGC, IE (só dígitos), IM e razão social. */
	public boolean validSignature() {
		// Punctuation is dropped from the IE only for the hash, so "123.456-7" becomes "1234567".
		// CGC, IM and razão social go in as loaded.
		return new SignatureHash().generate((byte) 1, Arrays.<Object>asList(data.cgc,
				data.inscestadual.replaceAll("[./-]", ""), data.inscmunicipal, data.razaosocial)).equals(data.assina);
	}

	/**
	 * Null becomes "" and other values are trimmed, so the string getters always return non-null
	 * values.
	 */
	private static String texto(String valor) {
		return valor == null ? "" : valor.trim();
	}

	public static class LojasData {
		public Erros erros = new Erros();
		private int codigo;
		private long cgc;
		private String inscestadual = "";
		private String inscmunicipal = "";
		private String razaosocial = "";
		private String uf = "";
		private String assina = "";

		public long getCgc() {
			return cgc;
		}

		public String getInscestadual() {
			return inscestadual;
		}

		public String getInscmunicipal() {
			return inscmunicipal;
		}

		public String getRazaosocial() {
			return razaosocial;
		}

		public String getAssina() {
			return assina;
		}

		/**
		 * Returns null when uf is empty or does not match any TypeUF name.
		 */
		public TypeUF getTypeUf() {
			return TypeUF.getTypeUF(uf);
		}

		@Override
		public String toString() {
			return "Loja " + codigo + " - " + razaosocial + " (" + uf + ")";
		}
	}
}

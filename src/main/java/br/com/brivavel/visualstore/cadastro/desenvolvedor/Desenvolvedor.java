package br.com.brivavel.visualstore.cadastro.desenvolvedor;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;

/**
 * Empresa desenvolvedora do PAF-ECF (tabela DESENVOLVEDOR, um registro): carregar o lê em data.
 */
public class Desenvolvedor {

	private Conexao con;
	public DesenvolvedorData data = new DesenvolvedorData();

	public Desenvolvedor(Conexao con) {
		this.con = con;
	}

	/** Carrega o desenvolvedor; false, com a razão em data.erros, quando não há registro. */
	public boolean carregar() {
		// Reset first, so a failed load leaves empty fields and only this call's error.
		data = new DesenvolvedorData();
		// ORDER BY CNPJ fixes which row is read when the table holds more than one: the lowest
		// CNPJ.
		IRecordSet rst = con.getRecordSet("SELECT * FROM DESENVOLVEDOR ORDER BY CNPJ");
		try {
			if (!rst.next()) {
				data.erros.gerarErro("Desenvolvedor do PAF-ECF não cadastrado.");
				return false;
			}
			data.cnpj = rst.getLong("CNPJ");
			// The registrations keep their digits only, as the fixed-width numeric fields print them.
			data.inscestadual = texto(rst.getString("INSCESTADUAL")).replaceAll("\\D", "");
			data.inscmunicipal = texto(rst.getString("INSCMUNICIPAL")).replaceAll("\\D", "");
			data.razaosocial = texto(rst.getString("RAZAOSOCIAL"));
			data.nomePafecf = texto(rst.getString("NOMEPAFECF"));
			data.assina = texto(rst.getString("ASSINA"));
			return true;
		} finally {
			rst.close();
		}
	}

	/**
	 * Null columns become empty strings and surrounding blanks are dropped, so the getters never
	 * return null text.
	 */
	private static String texto(String valor) {
		return valor == null ? "" : valor.trim();
	}

	public static class DesenvolvedorData {
		public Erros erros = new Erros();
		private long cnpj;
		private String inscestadual = "";
		private String inscmunicipal = "";
		private String razaosocial = "";
		private String nomePafecf = "";
		private String assina = "";

		public long getCnpj() {
			return cnpj;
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

		public String getNomePafecf() {
			return nomePafecf;
		}

		public String getAssina() {
			return assina;
		}
	}
}

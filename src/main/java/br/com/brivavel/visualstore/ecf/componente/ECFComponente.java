package br.com.brivavel.visualstore.ecf.componente;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

/**
 * Impressora fiscal (ECF) cadastrada como componente PDV de uma loja (tabela COMPONENTES).
 */
public class ECFComponente {

	private Conexao con;

	public ECFComponenteData data = new ECFComponenteData();

	public ECFComponente(Conexao con) {
		this.con = con;
	}

	/**
	 * Carrega o ECF que corresponde ao PDV da loja; devolve false, com a mensagem em data.erros,
	 * quando não está cadastrado.
	 */
	public boolean editarCorrespondente(int loja, short pdv) {
		data = new ECFComponenteData();

		// The PDV number is matched against CODIGO, and TIPO 'P' restricts the lookup to PDV
		// components.
		IRecordSet rst = con.getRecordSet("SELECT * FROM COMPONENTES WHERE LOJA = ? AND CODIGO = ? AND TIPO = 'P'", loja, pdv);
		try {
			if (!rst.next()) {
				data.erros.gerarErro("ECF não cadastrado. Loja: " + loja + " Pdv: " + pdv);
				return false;
			}
			// SERIE fills numerofabricacao and MODELO fills modeloDesc. The text values are
			// neither trimmed nor defaulted, so they may be null.
			data.setNumerofabricacao(rst.getString("SERIE"));
			data.setMfadicional(rst.getString("MFADICIONAL"));
			data.setModeloDesc(rst.getString("MODELO"));
			data.setMarca(rst.getString("MARCA"));
			data.setTipoEcf(rst.getString("TIPOECF"));
			data.setNroordemusuario(rst.getInt("NROORDEMUSUARIO"));
			data.setVersaosb(rst.getString("VERSAOSB"));
			data.setDatahoragravsb(rst.getDate("DATAHORAGRAVSB"));
			data.setVersaopdv(rst.getString("VERSAOPDV"));
			data.setMd5exe(rst.getString("MD5EXE"));
			return true;
		} finally {
			rst.close();
		}
	}
}

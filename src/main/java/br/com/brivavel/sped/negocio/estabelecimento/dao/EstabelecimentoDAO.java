/*
 * Reads the INSCESTADUAL column of the LOJAS row for one store code and writes it, with every
 * non-digit removed, into an IEstabelecimento.
 */
package br.com.brivavel.sped.negocio.estabelecimento.dao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;

public class EstabelecimentoDAO {
	private final Conexao conBsp;
	private final int loja;

	public EstabelecimentoDAO(Conexao conBsp, int loja) {
		this.conBsp = conBsp;
		this.loja = loja;
	}

	/**
	 * A missing row or a null column ends in the catch, where the message is logged and rethrown
	 * as NullPointerException. The record set is closed in every case. For example, "12.345-6" is
	 * stored as "123456".
	 */
	public void popular(IEstabelecimento estabelecimento) throws NullPointerException {
		IRecordSet rst = conBsp.getRecordSet("SELECT INSCESTADUAL FROM LOJAS"
				+ " WHERE codigo = " + conBsp.toString(loja));
		
		try { 
			if (!rst.next()) {
				throw new Exception("Cnpj estabelecimento não cadastrado.");
			}

			estabelecimento.setIe(rst.getString("INSCESTADUAL").replaceAll("[^0-9]", ""));
			
		} catch (Exception e) {
			Sistema.log.write(e.getMessage());
			throw new NullPointerException(e.getMessage());
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
}

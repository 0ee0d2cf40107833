/*
 * Integrador for stock records that selects rows of the PROCESSO_ESTOQUE type, filters them with
 * Utils.whereLoja("") and processes each with an Estoque.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.sped.negocio.Processo;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.estoque.Estoque;
import br.com.brivavel.sped.utils.Utils;

public class IntegradorEstoque extends Integrador {
	public IntegradorEstoque(Conexao conBsp, Conexao conLog,Conexao conInt, int lojaInicio, int lojaFim) {
		super(conBsp, conLog, conInt, lojaInicio, lojaFim);
	}

	@Override
	EnumProcessoBlocoX getEnumProcesso() {
		return EnumProcessoBlocoX.PROCESSO_ESTOQUE;
	}

	@Override
	Processo getProcesso() {
		// A new Estoque for every record, because integra calls getProcesso once per record.
		return new Estoque();
	}
	
	@Override
	String adicionaFiltro() {
		return Utils.whereLoja("");
	}
}

/*
 * Integrador for Reducao Z records that selects rows of the PROCESSO_REDUCAOZ type, filters them
 * with Utils.whereLoja("") and processes each with a ReducaoZ.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.sped.negocio.Processo;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;
import br.com.brivavel.sped.utils.Utils;

public class IntegradorReducaoZ extends Integrador {
	public IntegradorReducaoZ(Conexao conBsp, Conexao conLog, Conexao conInt, int lojaInicio, int lojaFim) {
		super(conBsp, conLog, conInt, lojaInicio, lojaFim);
	}

	@Override
	EnumProcessoBlocoX getEnumProcesso() {
		return EnumProcessoBlocoX.PROCESSO_REDUCAOZ;
	}

	@Override
	Processo getProcesso() {
		// A new ReducaoZ for every record, because integra calls getProcesso once per record.
		return new ReducaoZ();
	}

	@Override
	String adicionaFiltro() {
		return Utils.whereLoja("");
	}
}

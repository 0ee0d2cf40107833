/*
 * Builds the block list for this layout: U1 first, then D2 and D3 only when Parameters.POSSUI_DAV
 * is set, then R01. U1 and E3 are created first because later blocks take the u1 instance or
 * e3.impressoraData as constructor arguments.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.layout;

import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.e.E3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R01;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;

import java.util.ArrayList;
import java.util.List;

public class LayoutMG extends Layout {

	@Override
	public List<Block> listBlocks() {
		blocks = new ArrayList<Block>();
		
		U1 u1 = new U1(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(u1);
		
		// E3 is built only so its impressoraData can go to D2 and R01. Unlike LayoutSP, it is
		// never added to the list.
		E3 e3 = new E3(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);

		if (Parameters.POSSUI_DAV) {
			blocks.add(new D2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1, e3.impressoraData));
			blocks.add(new D3(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim));
		}

		R01 r01 = new R01(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, laudo, e3.impressoraData);
		blocks.add(r01);
		
		return blocks;
	}

}

/*
 * Builds the fullest block list: U1, A2, P2, E2, E3, the optional D2 and D3, H2, R01 to R07, and
 * J1 and J2, in that order. The u1 and e3 objects are created once and shared with later blocks,
 * so the order of construction matters. D2 and D3 are included only when Parameters.POSSUI_DAV is
 * set.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.layout;

import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.a.A2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.e.E2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.e.E3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.h.H2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.j.J1;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.j.J2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.p.P2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R01;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R02;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R03;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R04;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R05;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R06;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R07;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;

import java.util.ArrayList;
import java.util.List;

public class LayoutSP extends Layout {

	@Override
	public List<Block> listBlocks() {
		blocks = new ArrayList<Block>();
		
		// This u1 instance goes to P2, E2, D2, H2, J1 and J2, so they all receive the same object.
		U1 u1 = new U1(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(u1);

		blocks.add(new A2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim));

		blocks.add(new P2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1));
		
		// E2 is the only block that receives produtosFiltro. After the short initialize overload
		// it gets an empty list.
		blocks.add(new E2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1, produtosFiltro));
		
		// Unlike LayoutMG, E3 is added to the list here. Its impressoraData is also read right
		// after construction and passed to D2, H2 and R01 to R07, so E3 must be created before any
		// of them.
		E3 e3 = new E3(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(e3);
		
		// When the flag is off, the list goes straight from E3 to H2.
		if (Parameters.POSSUI_DAV) {
			blocks.add(new D2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1, e3.impressoraData));
			blocks.add(new D3(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim));
		}
		
		blocks.add(new H2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1, e3.impressoraData));
		
		// R01 is the only R block that also receives laudo.
		blocks.add(new R01(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, laudo, e3.impressoraData));
		blocks.add(new R02(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		blocks.add(new R03(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		blocks.add(new R04(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		blocks.add(new R05(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		blocks.add(new R06(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		blocks.add(new R07(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, e3.impressoraData));
		
		blocks.add(new J1(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1));
		blocks.add(new J2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, u1));
		
		return blocks;
	}

}

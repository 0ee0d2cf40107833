/*
 * Builds five W blocks in a fixed order, W1 through W5, all from the settings stored by
 * Layout.initialize. W3 also gets laudo, nomeLaudo and versao, and W5 gets the W4 instance.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.layout;

import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w.W1;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w.W2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w.W3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w.W4;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w.W5;

import java.util.ArrayList;
import java.util.List;

public class LayoutMre extends Layout {

	@Override
	public List<Block> listBlocks() {
		blocks = new ArrayList<Block>();
		
		W1 w1 = new W1(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(w1);
		
		W2 w2 = new W2(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(w2);
		
		W3 w3 = new W3(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, laudo, nomeLaudo, versao);
		blocks.add(w3);

		W4 w4 = new W4(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		blocks.add(w4);
		
		// W5 takes the same w4 object that is already in the list, so W4 has to be constructed
		// before W5.
		W5 w5 = new W5(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim, w4);
		blocks.add(w5);

		return blocks;
	}

}

/*
 * Writes a single W3 line: the block descriptor, then laudo, nomeLaudo and versao as given to the
 * constructor, padded to 10, 50 and 10 columns, upper-cased, stripped of accents and ended by
 * CRLF.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;

public class W3 extends Block {
	
	private String laudo;
	private String nomeLaudo;
	private String versao;
	
	public W3(Saida saida, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, String laudo, String nomeLaudo, String versao) {
		super(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		this.laudo = laudo;
		this.nomeLaudo = nomeLaudo;
		this.versao = versao;
	}

	@Override
	public StringBuffer makeBlock() {
		stringBufferAux.append(getEnumBlock().getDescricao());
		// Upper-casing runs before padding and accent removal after it; laudo, nomeLaudo and
		// versao must be non-null, since toUpperCase is called on each.
		stringBufferAux.append(Funcoes.removerAcento(format(laudo.toUpperCase(), 10)));
		stringBufferAux.append(Funcoes.removerAcento(format(nomeLaudo.toUpperCase(), 50)));
		stringBufferAux.append(Funcoes.removerAcento(format(versao.toUpperCase(), 10)));
		stringBufferAux.append("\r\n");
		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.W3;
	}

}

/*
 * Builds the E2 block by handing all the work to EstoquePaf. It sets the store and product codes,
 * sends the EstoquePaf output to an in-memory buffer, and appends the text that print() wrote to
 * the shared stringBufferAux.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.e;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.EstoquePaf;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * E2 - Relação das mercadorias em estoque: as linhas são as de EstoquePaf para a loja, com o
 * filtro de produtos (códigos de automação com o dígito) do arquivo.
 */
public class E2 extends Block {

	/**
	 * Each code is passed to EstoquePaf.add in list order.
	 */
	private List<Long> produtosFiltro;

	public E2(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
			Date dataFim, U1 u1, List<Long> produtosFiltro) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		this.produtosFiltro = produtosFiltro;
	}

	@Override
	public StringBuffer makeBlock() {
		// EstoquePaf gets the block's log connection, the application's main connection and the
		// block's table key count.
		EstoquePaf estoque = new EstoquePaf(data.getConLog(), Application.getInstance().getConexaoPrincipal(),
				getKeyCountTables());
		estoque.setLoja(data.getLoja());
		for (Long produto : produtosFiltro)
			estoque.add(produto);
		ByteArrayOutputStream linhas = new ByteArrayOutputStream();
		// The output must be set before print() so the lines land in the local buffer instead of
		// another stream.
		estoque.setOut(linhas);
		try {
			estoque.print();
		} catch (IOException e) {
			// makeBlock declares no checked exceptions, so an I/O failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
		// toString() decodes the buffered bytes with the platform default charset.
		stringBufferAux.append(linhas.toString());
		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.E2;
	}
}

/*
 * Holds the settings that every concrete layout needs to build its list of fiscal-file blocks. A
 * caller sets them through one of the initialize overloads and then calls listBlocks, which in
 * each subclass reads these protected fields as constructor arguments. Calling listBlocks before
 * initialize leaves the fields null or zero.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.layout;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Layout {
	
	/**
	 * Each listBlocks shown reassigns this to a new list, so it holds only the result of the
	 * latest call.
	 */
	protected List<Block> blocks;
	/**
	 * Only LayoutSP passes this list on, to E2. The short initialize overload fills it with an
	 * empty list.
	 */
	protected List<Long> produtosFiltro;
	
	protected String laudo;
	protected Saida saida;
	protected boolean isReducaoZ;
	protected Conexao conLog;
	protected int loja;
	protected boolean validarAssinatura;
	protected short pdv;
	protected Date data;
	protected Date dataFim;
	protected String nomeLaudo;
	protected String versao;
	
	/**
	 * The returned order is the order in which blocks are added.
	 */
	public abstract List<Block> listBlocks();
	
	/**
	 * Delegates with a new empty ArrayList, so this path never leaves produtosFiltro null.
	 */
	public void initialize(Saida saida, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, String laudo, String nomeLaudo, String versao){
		this.initialize(saida, isReducaoZ, conLog, loja,
				validarAssinatura, pdv, data, dataFim, laudo, new ArrayList<Long>(), nomeLaudo, versao);
	}
	
	public void initialize(Saida saida, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura,
			short pdv, Date data, Date dataFim, String laudo, List<Long> produtosFiltro, String nomeLaudo, String versao) {
		this.saida = saida;
		this.isReducaoZ = isReducaoZ;
		this.conLog = conLog;
		this.loja = loja;
		this.validarAssinatura = validarAssinatura;
		this.pdv = pdv;
		this.data = data;
		this.dataFim = dataFim;
		this.laudo = laudo;
		this.produtosFiltro = produtosFiltro;
		this.nomeLaudo = nomeLaudo;
		this.versao = versao;
	}

}

/*
 * Writes the E2 stock records for one store through the inherited Saida print methods: each line
 * holds the store's 14-digit CNPJ, a product code, description, unit and a signed quantity in
 * thousandths. print first reads the store register to get the CNPJ. It then takes stock from one
 * of two sources, chosen by the GERAL.PAFELETRO parameter: the vw_estoque view on a separate
 * INTEGRACAO connection, or the product list EstoqueCalculo computes for today. add and clear
 * manage a code filter, and an empty filter lets every product through. run calls print and then
 * closes the output, so setLoja must be called before it.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.utils.KeyCountTables;
import br.com.brivavel.sped.paf.fiscal.utils.PafGenerico;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EstoquePaf extends Saida implements Runnable{
	/**
	 * Connection objects that take over the ones passed in, via setConexao in the constructor;
	 * conInt is replaced by a fresh INTEGRACAO connection on each print in the PAFELETRO branch.
	 */
	private Conexao con = new Conexao();
	private Conexao conBsp = new Conexao();
	private Conexao conInt = new Conexao();
	EstoqueCalculo estCalc;
	private int loja = 0;
	private short pdv = 1;
	/**
	 * Product codes to output, compared against the full code including the check digit; when
	 * empty, no filtering is done.
	 */
	private List<Long> produtosFiltro = new ArrayList<Long>();
	private boolean pafEletro = false;
	private KeyCountTables keyCountTables;

	/**
	 * The calculator is built from the connections passed in, not from the field copies, and its
	 * invalid-record update flag is turned off.
	 */
	public EstoquePaf(Conexao con, Conexao conBsp, KeyCountTables keyCountTables) {
		this.keyCountTables = keyCountTables;
		this.con.setConexao(con);
		this.conBsp.setConexao(conBsp);
		estCalc = new EstoqueCalculo(con, conBsp);
		estCalc.setAtualizaRegistroInvalido(false);
	}

	public void add(long codAutomaca){
		produtosFiltro.add(codAutomaca);
	}

	public void clear() {
		produtosFiltro.clear();
	}

	public void print() throws IOException{
		List<EstoqueCalculo.ProdutoEstoque> produtos = new ArrayList<EstoqueCalculo.ProdutoEstoque>();
		estCalc.setAtualizaEstoque(false);
		// Today's date is formatted to dd/MM/yyyy and parsed back, which drops the time, so the
		// calculation runs for midnight of the current day; the list is loaded with stock updating
		// off, then sorted by the ProdutoEstoque natural order.
		produtos.addAll(estCalc.getProdutos(getLoja(), UtilDate.strToDate(UtilDate.format(new Date(), "dd/MM/yyyy"), "dd/MM/yyyy")));
		Collections.sort(produtos);
		// Any value starting with S, in any case, selects the vw_estoque branch; the default NAO
		// selects the EstoqueCalculo list.
		pafEletro = Funcoes.getParametro("GERAL.PAFELETRO", "NAO").toUpperCase().startsWith("S");

		int cont = 0;
		String cnpj = "";
		String inscEst = "";
		String inscMuni = "";
		Lojas lojaInfo = new Lojas(estCalc.conBsp,999999);
		// If the store cannot be read, print stops with the register's error message before any
		// record is written.
		if (!lojaInfo.editar(getLoja())){
			throw new RuntimeException(lojaInfo.data.erros.getMensagem());
		}
		inscEst = lojaInfo.data.getInscestadual();
		inscMuni = lojaInfo.data.getInscmunicipal();
		inscEst= inscEst.replaceAll("[./-]","");
		inscMuni= inscMuni.replaceAll("[.-/]","");
		// The CNPJ is zero-padded to 14 digits and cut to 14 characters, giving the fixed-width
		// field that follows E2.
		cnpj = Funcoes.mid(Funcoes.format(lojaInfo.data.getCgc(),"00000000000000"),0,14);

		PafGenerico.isTabelaInalterada(estCalc.conBsp, keyCountTables, 3);

		if(pafEletro) {
			// Opened on each call and closed after the loop below.
			conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
			
			SQLCreator sql = new SQLCreator("vw_estoque");
			sql.addCampo("*");
			sql.addCampo("loja",conInt.toString(loja),true);
			sql.addSort("produto_id", true);
			
			IRecordSet rst = conInt.getRecordSet(sql.getSelect());
			while (rst.next()) {
				// The code is the product id with the automation digit appended, padded to 13
				// digits: id 789123 with digit 4 gives "0000007891234"; the filter check parses
				// this string back to a long.
				String ean = Funcoes.format((rst.getLong("produto_id") * 10) + rst.getShort("DIGITO_AUTOMACAO"), "0000000000000");
				String desc = rst.getString("DESCRICAO_COMPLETA");
				String unidade_medida = rst.getString("DESCRICAO");
				boolean producao_propria = rst.getBoolean("FABRICACAO_PROPRIA");
				double estoque = rst.getDouble("qtd_estoque");
				if (produtosFiltro.size() == 0 || produtosFiltro.contains(Long.valueOf(ean))) {
					super.print("E2");		          // tipo do registro
					super.print(cnpj);            // CNPJ do estabelecimento
					super.print(ean, 14);         // Codigo Interno
					super.print(desc,50); 
					// Rows whose MODIFICADO is not 0 get their unit through the print overload
					// that also takes "?".
					if (rst.getInt("MODIFICADO")==0){
						super.print(unidade_medida,6);
					}	else {
						super.print(unidade_medida,6, "?");
					}										
					// Own-production items are written with zero stock.
					if (producao_propria){
						estoque=0;
					}
					if (estoque < 0) {
						super.print("-");				  // Estoque negativo
					} else {
						super.print("+");				  // Estoque positivo
					}
					// The quantity is written as its absolute value in thousandths, as nine digits
					// after the sign: -12.5 gives "-" and then "000012500".
					super.print(Funcoes.format(Math.abs(estoque)*1000,"000000000"));
					super.print("\r\n");
					cont++;
				}
			}
			rst.close();
			conInt.close();
		} else {
			for(EstoqueCalculo.ProdutoEstoque obj: produtos){
				// Only products flagged existeEstoque are written here, a check the view branch
				// does not make.
				if (obj.existeEstoque && (produtosFiltro.size() == 0 || produtosFiltro.contains(Long.valueOf(obj.ean)))){
					super.print("E2");		          // tipo do registro
					super.print(cnpj);            // CNPJ do estabelecimento
					super.print(obj.ean, 14);         // Codigo Interno
					super.print(obj.desc,50); 
					if (obj.validaAssinatura){
						super.print(obj.unidade_medida,6);  	
					}	else {
						super.print(obj.unidade_medida,6, "?");  
					}								
					if (obj.producao_propria){
						// This zeroes the stock on the list object itself, not just in the output.
						obj.estoque=0;
					}
					if (obj.estoque < 0) {
						super.print("-");				  // Estoque negativo
					} else {
						super.print("+");				  // Estoque positivo
					}
					super.print(Funcoes.format(Math.abs(obj.estoque)*1000,"000000000"));
					super.print("\r\n");
					cont++;
				}
			}
		}

	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public short getPdv() {
		return pdv;
	}

	public void setPdv(short pdv) {
		this.pdv = pdv;
	}

	private String formatatexto(String text, int fixedSize)	throws IOException{
		text = Funcoes.mid(text, 0, fixedSize);
		while(text.length() < fixedSize){
			text+=" ";
		}
		return text;
	}

	/**
	 * Console connections looked up by the EstoqueCalculo class name, with a BSP suffix for the
	 * second one.
	 */
	protected static Conexao getConLog() {
		return ConexaoConsole.getConexao(EstoqueCalculo.class.getCanonicalName());
	}

	protected static Conexao getConBsp() {
		return ConexaoConsole.getConexao(EstoqueCalculo.class.getCanonicalName()+"BSP");
	}

	public static void main(String[] args) throws IOException {
		// Stand-alone run: builds console connections and a KeyCountTables, then prints the stock
		// of store 1.
		EstoquePaf obj = new EstoquePaf(getConLog(), getConBsp(), new KeyCountTables(1, 1, UtilDate.strToDate("28/07/2010", "dd/MM/yyyy")));
		obj.setLoja(1);
		obj.print();
	}

	@Override
	public void run() {
		try {
			this.print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isAtualizaEstoque() {
		return estCalc.isAtualizaEstoque();
	}

	/**
	 * Delegates to the calculator; print sets this flag to false itself before loading products.
	 */
	public void setAtualizaEstoque(boolean atualizaEstoque) {
		estCalc.setAtualizaEstoque(atualizaEstoque);
	}
}

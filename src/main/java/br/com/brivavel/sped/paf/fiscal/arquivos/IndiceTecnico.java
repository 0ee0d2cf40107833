/*
 * Writes a fixed-width text table of product compositions for one store, each row pairing a
 * product with a component, the component's full description and its factor. print runs one joined
 * query and streams the rows into the inherited Saida output, and run wraps print and then closes
 * that output. The store must be set before print.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

public class IndiceTecnico extends Saida implements Runnable {

	private Conexao con = new Conexao();
	private Date data = null;
	private Date dataFim = null;
	private int loja = 0;
	
	/**
	 * Construtor
	 */
	public IndiceTecnico(Conexao conBsp) {
		this.con.setConexao(conBsp);
	}

	/**
	 * Gera o arquivo sem compactação.
	 * @throws IOException
	 */
	public void print() throws IOException {
		String vrProduto;
		String vrComposicao;
		String vrFator;
		
		SQLCreator sql = new SQLCreator("PRODUTOS_INDICETECNICO PI INNER JOIN PRODUTOS P ON PI.COMPOSICAO = P.PRODUTO_ID INNER JOIN EMBALAGEM_LOJA EL ON PI.PRODUTO_ID = EL.PRODUTO_ID");
		// Ties the query to the configured store through the packaging rows joined on the composed
		// product.
		sql.addCampo("EL.loja", con.toString(loja), true);
		sql.addCampo("PI.*");
		sql.addCampo("P.DESCRICAO_COMPLETA");
		// Sorting by product and then component keeps all components of one product next to each
		// other.
		sql.addSort("PI.PRODUTO_ID", true);
		sql.addSort("PI.COMPOSICAO", true);
		

		IRecordSet rst = con.getRecordSet(sql.getSelect());

		super.print("Tab. Indice Tecnico\r\n");
		// The header widths are 9, 9, 26 and 8. In each row the 25-character description plus one
		// space fills the same 26 columns.
		super.print("Produto", 9);
		super.print("Agregado", 9);
		super.print("Descricao", 26);
		super.print("Qt Posic", 8);
		super.print("\r\n");
		
		while (rst.next()) {

			vrProduto = Funcoes.format(rst.getInt("PRODUTO_ID"), "00000000");
			vrComposicao = Funcoes.format(rst.getInt("COMPOSICAO"), "00000000");
			// The factor is multiplied by 100 before formatting, so a factor of 1.5 is written as
			// 150 with leading zeros.
			vrFator = Funcoes.format(rst.getFloat("FATOR") * 100, "0000000");

			super.print(vrProduto, 9);
			super.print(vrComposicao, 9);
			super.print(rst.getString("DESCRICAO_COMPLETA"), 25);
			super.print(" ");
			
			super.print(vrFator, 8);
			super.print("\r\n");

		}

		rst.close();
		rst = null;
	}
	
	private static Conexao getConBsp() {
		return ConexaoConsole.getConexao(IndiceTecnico.class.getCanonicalName());
	}

	/**
	 * Executa a geração e fecha a saída.
	 */
	public void run() {
		try {
			print();
			// Closing here ends the output only after every row is written. An IOException is only
			// printed, while other exceptions leave run.
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retorna... data.
	 * @return the data
	 */
	public Date getData() {
		return data;
	}

	/**
	 * Seta... data.
	 * @param data the data to set
	 */
	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Retorna... loja.
	 * @return the loja
	 */
	public int getLoja() {
		return loja;
	}

	/**
	 * Seta... loja.
	 * @param loja the loja to set
	 */
	public void setLoja(int loja) {
		this.loja = loja;
	}

	/**
	 * Retorna... dataFim.
	 * @return the dataFim
	 */
	public Date getDataFim() {
		return dataFim;
	}

	/**
	 * Seta... dataFim.
	 * @param dataFim the dataFim to set
	 */
	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	/**
	 * Runs print once for store 1 on the console connection named after this class.
	 */
	public static void main(String args[]) throws IOException {		
		IndiceTecnico obj = new IndiceTecnico(getConBsp());
		obj.setData(UtilDate.strToDate("28/07/2010", "dd/MM/yyyy"));
		obj.setDataFim(UtilDate.strToDate("29/07/2010", "dd/MM/yyyy"));
		obj.setLoja(1);
		
		obj.print();
	}
	
}

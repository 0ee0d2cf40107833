/*
 * Command-line utility working on the main database through Application: main starts the
 * application from a named configuration file, fills the ASSINA column of every DESENVOLVEDOR row,
 * then closes the application. The other routines share one pattern: read rows, mostly distinct
 * product, store and date groups from ITEM_VENDA on the log connection, then build an SQLCreator
 * statement for each on the main connection. Most of them fill ASSINA from a SignatureHash over
 * selected column values. The generateSignature overloads differ in which values they list, their
 * order and the leading byte passed to generate. A counter is printed for each row to show
 * progress.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeradorDados {
	public static void main(String[] args) {
		// Assigned before initialize is called, so initialize sees this file name.
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
		System.out.println("Inciando");
		assinarDesenvolvedor();
		System.out.println("Fim");
		Application.getInstance().close();
	}
	
	private static void assinarDesenvolvedor() {
		// Reads every developer row; the result set stays open while each row is updated through
		// the same main connection.
		IRecordSet rst = Application.getInstance().getConexaoPrincipal().getRecordSet("SELECT CNPJ, INSCESTADUAL, INSCMUNICIPAL, RAZAOSOCIAL FROM DESENVOLVEDOR");
		Conexao conexao = Application.getInstance().getConexaoPrincipal();
		int i = 0;
		while(rst.next()) {
			i++;
			// The update is keyed by the row's CNPJ, so each pass rewrites ASSINA on that row only.
			SQLCreator sql = new SQLCreator("DESENVOLVEDOR");
			// The signature covers CNPJ, state registration, municipal registration and company
			// name, in that order; the CNPJ is read as a number and padded to 14 digits, so 123
			// becomes "00000000000123".
			sql.addCampo("ASSINA",
					conexao.toString(generateSignature(Funcoes.format(rst.getDouble("CNPJ"), "00000000000000"),
													   rst.getString("INSCESTADUAL"),
	  												   rst.getString("INSCMUNICIPAL"),
													   rst.getString("RAZAOSOCIAL"))));
			// The "?" is bound by the extra argument of executeSQL below, where the CNPJ is read
			// as a long rather than as the padded string used in the signature.
			sql.addCampo("CNPJ", "?", true);
			System.out.println(i);
			conexao.executeSQL(sql.getUpdate(), rst.getLong("CNPJ"));
		}

	}
	
	/**
	 * Developer signature: the four strings in fixed order with leading byte 3, the same byte the
	 * stock overload uses.
	 */
	private static String generateSignature(String cnpj, String inscEstadual, String inscMunicipal, String razao) {
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		list.add(cnpj);
		list.add(inscEstadual);
		list.add(inscMunicipal);
		list.add(razao);
		return obj.generate((byte) 3, list);
	}
	
	/**
	 * Re-signs the ESTOQUE rows of store 120 by passing each row's own values, plus the counter,
	 * back to inserirEstoque.
	 */
	private static void atualizarDataEstoque() {
		IRecordSet rst = Application.getInstance().getConexaoPrincipal().getRecordSet("SELECT PRODUTO, LOJA, DATA, ESTOQUE FROM ESTOQUE WHERE LOJA = 120");
		int i = 0;
		while (rst.next()) {
			i++;
			inserirEstoque(Application.getInstance().getConexaoPrincipal(),
					rst.getLong("PRODUTO"),
					rst.getLong("LOJA"),
					rst.getDate("DATA"),
					rst.getInt("ESTOQUE"), i);
			
		}
		rst.close();
	}

	/**
	 * Although named as an insert, this builds with getUpdate and flags all four of PRODUTO, LOJA,
	 * DATA and ESTOQUE as conditions, so each call sets ASSINA on the row already holding exactly
	 * these values.
	 */
	private static void inserirEstoque(Conexao conexao, Long produto, Long loja, Date data, int estoque, int i) {
		SQLCreator sql = new SQLCreator("ESTOQUE");
		sql.addCampo("PRODUTO", conexao.toString(produto.longValue()), true);
		sql.addCampo("LOJA", conexao.toString(loja.longValue()), true);
		sql.addCampo("DATA", conexao.toString(UtilDate.format(data, "yyyy/MM/dd HH:mm:SS")), true);
		sql.addCampo("ESTOQUE",conexao.toString(estoque),true);
		// The int quantity widens to double to match the (Date, double, int, int) overload.
		sql.addCampo("ASSINA", conexao.toString(generateSignature(data, estoque, produto.intValue(), loja.intValue())));
		System.out.println(i);
		conexao.executeSQL(sql.getUpdate());
	}

	/**
	 * The query returns one row per distinct product, store and sale date since a fixed date, so a
	 * product sold in two stores or on two days yields several rows, and insertProdutos is called
	 * once for each.
	 */
	private static void gerarProdutos() {
		IRecordSet rst = Application.getInstance().getConexaoLog().getRecordSet(
				"SELECT cod_interno, loja, data FROM ITEM_VENDA " +
						" WHERE DATA >= " + Application.getInstance().getConexaoLog().toString(UtilDate.strToDate("01/05/2018", "dd/MM/yyyy")) +
						" group by cod_interno, loja, data");

		int i = 0;
		while (rst.next()) {
			i++;
			// The counter names the product: the fifth row gets "Produto5" as both descriptions.
			insertProdutos(Application.getInstance().getConexaoPrincipal(), i, rst.getLong("cod_interno"), rst.getDate("DATA"));

		}
		rst.close();
	}

	/**
	 * Inserts one PRODUTOS row; only PRODUTO_ID, the two descriptions, DATAALTERACAO and ASSINA
	 * vary per call, and every other column gets a zero, empty or fixed default.
	 */
	private static void insertProdutos(Conexao conexao, int i, Long produto, Date data) {
		
		SQLCreator sql = new SQLCreator("PRODUTOS");
		sql.addCampo("PRODUTO_ID", conexao.toString(produto.longValue()));
		sql.addCampo("DESCRICAO_REDUZIDA", conexao.toString("Produto" + i), true);
		sql.addCampo("DESCRICAO_COMPLETA", conexao.toString("Produto" + i), true);
		sql.addCampo("MARGEM_TEORICA", conexao.toString(0));
		sql.addCampo("PESO_VARIAVEL", conexao.toString(0));
		sql.addCampo("PRE_PESADO", conexao.toString(0));
		sql.addCampo("QTD_DECIMAL", conexao.toString(0));
		sql.addCampo("MERCADOLOGICO1", conexao.toString(1));
		sql.addCampo("MERCADOLOGICO2", conexao.toString(0));
		sql.addCampo("MERCADOLOGICO3", conexao.toString(0));
		sql.addCampo("MERCADOLOGICO4", conexao.toString(0));
		sql.addCampo("MERCADOLOGICO5", conexao.toString(0));
		sql.addCampo("VAS_PRODUTO_ID", conexao.toString(0));
		sql.addCampo("VAS_SEQUENCIA", conexao.toString(0));
		sql.addCampo("SITUACAO", conexao.toString("A"));
		sql.addCampo("FORNECEDOR", conexao.toString(1));
		sql.addCampo("DATAALTERACAO", conexao.toString(data), true);
		sql.addCampo("FATOR", conexao.toString(0));
		sql.addCampo("KIT", conexao.toString(0));
		sql.addCampo("ALTERADO", conexao.toString(1));
		sql.addCampo("EMITEETIQUETA", conexao.toString(0));
		sql.addCampo("TRANSFERE", conexao.toString(0));
		sql.addCampo("OBS", conexao.toString(""));
		sql.addCampo("TIPOKIT", conexao.toString(0));
		sql.addCampo("TIPOPRODUTO", conexao.toString(0));
		sql.addCampo("CONVENIOREFEICAO", conexao.toString(0));
		sql.addCampo("DESCRICAO_BALANCA", conexao.toString(""));
		sql.addCampo("TIPOBAIXA", conexao.toString(0));
		sql.addCampo("ENTREGA", conexao.toString(0));
		sql.addCampo("DESCRESPUNIT", conexao.toString(""));
		sql.addCampo("FATORESPUNIT", conexao.toString(0));
		sql.addCampo("FABRICACAO_PROPRIA", conexao.toString(0));
		sql.addCampo("VENDAKIT", conexao.toString(0));
		sql.addCampo("CODIGONCM", conexao.toString(0));
		sql.addCampo("CODCOMPRADOR", conexao.toString(0));
		sql.addCampo("DIGITO_ID", conexao.toString(0));
		sql.addCampo("QTDEVASILHAME", conexao.toString(0));
		sql.addCampo("CODIGOINTEGRACAO", conexao.toString(""));
		// Signed with the same "Produto"+i text written into both description columns, plus the
		// product id, so the signature is built from the inserted values.
		sql.addCampo("ASSINA", conexao.toString(
				generateSignature("Produto" + i, "Produto" + i, produto.longValue())));
		sql.addCampo("AUTOR_ID",conexao.toString(0));
		sql.addCampo("TIPOVENDA",conexao.toString(0));
		sql.addCampo("TIPONROSERIE",conexao.toString(0));
		sql.addCampo("ST_PIS",conexao.toString(0));
		sql.addCampo("PERC_PIS",conexao.toString(0));
		sql.addCampo("ST_COFINS",conexao.toString(0));
		sql.addCampo("REFERENCIA",conexao.toString(""));
		sql.addCampo("TIPOPRODUCAO",conexao.toString(0));
		sql.addCampo("ESPESSURA",conexao.toString(0));
		sql.addCampo("COMPRIMENTO",conexao.toString(0));
		sql.addCampo("LARGURA",conexao.toString(0));
		sql.addCampo("PESOESPECIFICO",conexao.toString(0));
		sql.addCampo("PERCRETALHOMIN",conexao.toString(0));
		sql.addCampo("PERCRETALHOMAX",conexao.toString(0));
		sql.addCampo("COMP_PRODUTO_ID",conexao.toString(0));
		sql.addCampo("COMP_SEQUENCIA",conexao.toString(0));
		sql.addCampo("TIPO_PIS",conexao.toString(""));
		sql.addCampo("TIPOSERVICO",conexao.toString(0));
		sql.addCampo("BEBIDAALCOOLICA",conexao.toString(0));
		sql.addCampo("EXTIPI",conexao.toString(0));
		sql.addCampo("ORIGEM",conexao.toString(0));
		sql.addCampo("TIPOVASILHAME",conexao.toString(0));
		sql.addCampo("PESO_MINIMO",conexao.toString(0));
		sql.addCampo("PESO_MAXIMO",conexao.toString(0));
		sql.addCampo("LOTE",conexao.toString(0));
		sql.addCampo("RETIRATAG",conexao.toString(0));
		sql.addCampo("LOCALPRODUCAO",conexao.toString(0));
		sql.addCampo("CEST",conexao.toString(0));
		sql.addCampo("FAMILIA",conexao.toString(""));
		sql.addCampo("MARCA",conexao.toString(""));
		sql.addCampo("PRAZOVALIDADE",conexao.toString(0));
		sql.addCampo("COMBUSTIVEL",conexao.toString(0));
		conexao.executeSQL(sql.getInsert());
		
	}

	/**
	 * Uses the same ITEM_VENDA grouping as gerarProdutos, so one EMBALAGEM_LOJA insert is made per
	 * distinct product, store and date, each with the same fixed default date.
	 */
	private static void gerarEmbalagemLoja() {
		IRecordSet rst = Application.getInstance().getConexaoLog().getRecordSet(
				"SELECT cod_interno, loja, data FROM ITEM_VENDA " +
						" WHERE DATA >= " + Application.getInstance().getConexaoLog().toString(UtilDate.strToDate("01/05/2018", "dd/MM/yyyy")) +
						" group by cod_interno, loja, data");

		int i = 0;
		while (rst.next()) {
			i++;
			Date data = new Date();
			data = UtilDate.strToDate("1980/01/01 00:00:00", "yyyy/MM/dd HH:MM:SS");
			insertEmbalagemLoja(Application.getInstance().getConexaoPrincipal(),
					rst.getLong("cod_interno"), 
					data, 
					rst.getLong("loja"));

		}
		rst.close();
	}

	/**
	 * Inserts a store package row with sequence 0, all prices, costs and quantities at zero,
	 * TIPO_PROMOCAO_ID 1, every date column set to dataPadrao and an empty ASSINA.
	 */
	private static void insertEmbalagemLoja(Conexao conexao, Long produto, Date dataPadrao, Long loja) {
		
		SQLCreator sql = new SQLCreator("EMBALAGEM_LOJA");
		sql.addCampo("PRODUTO_ID", conexao.toString(produto.longValue()));
		sql.addCampo("SEQUENCIA", conexao.toString(0));
		sql.addCampo("LOJA", conexao.toString(loja.longValue()));
		sql.addCampo("PRECO_VENDA", conexao.toString(0));
		sql.addCampo("DATA_INICIO_PROM", conexao.toString(dataPadrao),true);
		sql.addCampo("DATA_FIM_PROM", conexao.toString(dataPadrao),true);
		sql.addCampo("PRECO_PROMOCAO", conexao.toString(0));
		sql.addCampo("PRECO_PROM_TABELA", conexao.toString(0));
		sql.addCampo("PRECO_CLUBE", conexao.toString(0));
		sql.addCampo("DATA_INICIO_CLUBE", conexao.toString(dataPadrao),true);
		sql.addCampo("DATA_FIM_CLUBE", conexao.toString(dataPadrao),true);
		sql.addCampo("PERC_MAX_DESCONTO", conexao.toString(0));
		sql.addCampo("QTD_MAX_PROMOCAO", conexao.toString(0));
		sql.addCampo("CUSTO_ULTIMA_ENTRADA_SEM_ICMS", conexao.toString(0));
		sql.addCampo("CUSTO_MEDIO_SEM_ICMS", conexao.toString(0));
		sql.addCampo("CUSTO_ULTIMA_ENTRADA_COM_ICMS", conexao.toString(0));
		sql.addCampo("CUSTO_MEDIO_COM_ICMS", conexao.toString(0));
		sql.addCampo("FRENTE", conexao.toString(0));
		sql.addCampo("EMPILHAMENTO", conexao.toString(0));
		sql.addCampo("PROFUNDIDADE", conexao.toString(0));
		sql.addCampo("TIPO_PROMOCAO_ID", conexao.toString(1));
		sql.addCampo("QTD_ETIQUETA_GONDOLA", conexao.toString(0));
		sql.addCampo("TIPO_ETIQUETA_GONDOLA", conexao.toString(0));
		sql.addCampo("DATAALTERACAO", conexao.toString(dataPadrao));
		sql.addCampo("ALTERADO", conexao.toString(0));
		sql.addCampo("EMITEETIQUETA", conexao.toString(0));
		sql.addCampo("QTDE_MAXDIGITACAO", conexao.toString(0));
		sql.addCampo("SEQ_ALT_PROD", conexao.toString(0));
		sql.addCampo("TIPO_CALCULO", conexao.toString(""));
		sql.addCampo("ASSINA", conexao.toString(""));
		sql.addCampo("CONDICAO",conexao.toString(0));
		sql.addCampo("NROPARCELAS",conexao.toString(0));
		sql.addCampo("CONDTABELA",conexao.toString(0));
		sql.addCampo("PROM_CONDICAO",conexao.toString(0));
		sql.addCampo("PROM_NROPARCELAS",conexao.toString(0));
		sql.addCampo("PROM_COND_DATA_INICIO",conexao.toString(dataPadrao));
		sql.addCampo("PROM_COND_DATA_FIM",conexao.toString(dataPadrao));
		sql.addCampo("PROM_CONDTABELA",conexao.toString(0));
		sql.addCampo("PROM_MAX_DESCONTO",conexao.toString(0));
		sql.addCampo("CONDICAO_ORIGEM",conexao.toString(0));
		sql.addCampo("PROM_CONDICAO_ORIGEM",conexao.toString(0));
		sql.addCampo("ENTREGA",conexao.toString(0));
		sql.addCampo("PONTOS",conexao.toString(0));
		sql.addCampo("DATA_INICIO_PONTOS",conexao.toString(dataPadrao));
		sql.addCampo("DATA_FIM_PONTOS",conexao.toString(dataPadrao));
		sql.addCampo("SITUACAO",conexao.toString(0));
		sql.addCampo("PRECO_MONTAGEM",conexao.toString(0));
		sql.addCampo("DESCRICAO_AUX",conexao.toString(""));
		conexao.executeSQL(sql.getInsert());
		
	}

	/**
	 * Makes one stock row per ITEM_VENDA group, all with the same fixed date; groups that differ
	 * only by sale date therefore repeat the same product, store and date.
	 */
	private static void gerarEstoque() {
		IRecordSet rst = Application.getInstance().getConexaoLog().getRecordSet(
				"SELECT cod_interno, loja, data FROM ITEM_VENDA " +
						" WHERE DATA >= " + Application.getInstance().getConexaoLog().toString(UtilDate.strToDate("01/05/2018", "dd/MM/yyyy")) +
						" group by cod_interno, loja, data");
		
		while (rst.next()) {
			// Math.random() is in [0, 1), so the cast gives a quantity from 0 to 79999; for
			// example, 0.5 gives 40000.
			EstoqueTeste t = new EstoqueTeste(
					rst.getLong("cod_interno"), 
					rst.getInt("LOJA"),
					UtilDate.strToDate("22/05/2019", "dd/MM/yyyy"),
					(int) (Math.random() * 80000));
			insertEstoque(Application.getInstance().getConexaoPrincipal(), t);
		}
		rst.close();
	}

	/**
	 * Inserts the row and signs it with the (Date, double, int, int) overload; the product id is
	 * narrowed to int for the signature call.
	 */
	private static void insertEstoque(Conexao conexao, EstoqueTeste t) {
		SQLCreator sql = new SQLCreator("ESTOQUE");
		sql.addCampo("PRODUTO", conexao.toString(t.produto), true);
		sql.addCampo("LOJA", conexao.toString(t.loja), true);
		sql.addCampo("DATA", conexao.toString(t.data), true);
		sql.addCampo("ESTOQUE",conexao.toString(t.estoque));
		sql.addCampo("ASSINA", conexao.toString(generateSignature(t.data, t.estoque, (int) t.produto, t.loja)));
		conexao.executeSQL(sql.getInsert());
	}

	/**
	 * Product signature: full description, short description and id, with leading byte 2.
	 */
	private static String generateSignature(String desccomp, String descred, long prodid) {
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		list.add(desccomp);
		list.add(descred);
		list.add(prodid);
		return obj.generate((byte) 2, list);
	}
	
	/**
	 * Stock signature: the list order is store, date, quantity, product, not the parameter order,
	 * and the leading byte is 3.
	 */
	private static String generateSignature(Date data, double estoque, int produto, int loja) {
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		list.add(loja);
		list.add(data);
		list.add(estoque);
		list.add(produto);
		return obj.generate((byte) 3, list);
	}

}

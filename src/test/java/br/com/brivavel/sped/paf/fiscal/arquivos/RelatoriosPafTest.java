/*
 * Runs the PAF-ECF report generators and signing helpers against a live database reached through
 * the application's main connection. Each test seeds rows for its own store codes in the 800s and
 * product ids in the 8000000 range. It then sets up a report object, captures its Saida output as
 * a string through saida, and compares the fixed-width or pipe-delimited lines with expected
 * strings built in the test. limpa empties those ranges before and after every test, so no test
 * sees another test's rows. comPafEletro swaps the application config for one call, so the same
 * report object can be checked in both modes.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.assina.FactoryAssign;
import br.com.brivavel.sped.paf.fiscal.arquivos.assina.RuleAlphaNumeric;
import br.com.brivavel.sped.paf.fiscal.arquivos.assina.RuleNumeric;
import br.com.brivavel.sped.paf.fiscal.utils.KeyCountTables;
import br.com.brivavel.sped.paf.fiscal.utils.PafGenerico;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.sped.paf.fiscal.utils.TabelasAssinatura;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.brivavel.visualstore.cadastro.estoque.Estoque;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Relatórios PAF-ECF lidos do banco (lojas 801 a 812) e as regras em que se apoiam.
 */
public class RelatoriosPafTest {

	/**
	 * Inserted unquoted as the store's CGC, and it reappears in the expected R01, P, E2, Z and
	 * 0000 lines, so changing it changes every expected string built from it.
	 */
	private static final String CNPJ = "12345678000195";
	/**
	 * Each table here is cleared by its LOJA column over the 800–899 range in limpa. A new table
	 * that a test seeds with store rows must be added here, or its rows survive into the next
	 * test.
	 */
	private static final String[] TABELAS_LOJA = { "TOTAL_DIA", "IMPOSTO_DIA", "TOTAL_CUPOM", "CLIENTE_CUPOM", "ITEM_VENDA",
			"FINALIZADORA_CUPOM", "TOTAL_PAGAMENTOS", "FINALIZADORA_DET", "ENT_OPER_TROCO", "REABASTECIMENTO", "DAV_EMITIDO", "DAV001_EMITIDO",
			"EMBALAGEM_LOJA", "IMPOSTO_LOJA", "ESTOQUE", "VW_ESTOQUE", "EVENTO", "COMPONENTES", "TABELA_ALTERADA" };
	/**
	 * Set once for the class and reassigned only after GeradorDados.main in the developer-signing
	 * test.
	 */
	private static Conexao con;

	/**
	 * Runs once, before any test method, so every helper below can use con.
	 */
	@BeforeClass
	public static void conecta() {
		con = Application.getInstance().getConexaoPrincipal();
	}

	/**
	 * Annotated both Before and After, so each test starts and ends with the seeded ranges empty,
	 * even after an earlier run stopped halfway.
	 */
	@Before
	@After
	public void limpa() {
		for (String t : TABELAS_LOJA)
			con.executeSQL("DELETE FROM " + t + " WHERE LOJA BETWEEN 800 AND 899");
		// Child rows go first, because the subquery finds them through the NOTA_MANUAL rows that
		// the next statement deletes.
		con.executeSQL("DELETE FROM NOTA_MANUAL_PROD WHERE CODIGO IN (SELECT CODIGO FROM NOTA_MANUAL WHERE LOJA BETWEEN 800 AND 899)");
		con.executeSQL("DELETE FROM NOTA_MANUAL WHERE LOJA BETWEEN 800 AND 899");
		con.executeSQL("DELETE FROM LOJAS WHERE CODIGO BETWEEN 800 AND 899");
		// Product ids built by the tests, such as 8010001 or loja*10000+1 = 8100001, all fall
		// inside 8000000–8999999.
		for (String t : new String[] { "PRODUTOS", "EMBALAGEM", "AUTOMACAO", "PRODUTOS_INDICETECNICO" })
			con.executeSQL("DELETE FROM " + t + " WHERE PRODUTO_ID BETWEEN 8000000 AND 8999999");
		// Only the fixed aliquot codes, payment descriptions and developer name that tests insert
		// are removed; other rows of these tables stay.
		con.executeSQL("DELETE FROM ALIQUOTAS WHERE CODIGO IN (801, 802)");
		con.executeSQL("DELETE FROM FINALIZADORAS WHERE DESCRICAO IN ('CARTAO I8', 'DINHEIRO I8')");
		con.executeSQL("DELETE FROM DESENVOLVEDOR WHERE RAZAOSOCIAL = 'SOFTHOUSE TESTE I8'");
	}

	/**
	 * Stops the test at the first command whose executeSQL result is negative, with the SQL text
	 * as the failure message, so a broken setup fails before any report runs.
	 */
	private static void sql(String... comandos) {
		for (String c : comandos)
			assertTrue(c, con.executeSQL(c) >= 0);
	}

	/**
	 * The store's CNPJ, registrations, name and UF feed the header lines that tests compare (R01,
	 * P1, Z1, 0000).
	 */
	private static void loja(int loja) {
		sql("INSERT INTO LOJAS (CODIGO, DESCRICAO, RAZAOSOCIAL, CGC, INSCESTADUAL, INSCMUNICIPAL, ENDERECO, BAIRRO, UF, CEP, TELEFONE)"
				+ " VALUES (" + loja + ", 'LOJA " + loja + "', 'LOJA " + loja + " LTDA', " + CNPJ + ", '253.456.789', '4567-8',"
				+ " 'RUA A 10', 'CENTRO', 'SC', '88000-000', '4833334444')");
	}

	/** Produto com embalagem 1, código de automação id*100000+1 (dígito 5), preço e imposto na loja; assinaturas válidas. */
	private static void produto(int id, int loja, String descricao, String unidade, int fabricacaoPropria) {
		// For id 8010001 this gives 801000100001; with check digit 5 the expected lines render the
		// product as 8010001000015.
		long automacao = id * 100000L + 1;
		// Each of the five rows stores a signature computed from the same values it holds, so a
		// check against them should see this product unchanged. Editing a stored value afterwards,
		// as the produtos test does, breaks that match.
		sql("INSERT INTO PRODUTOS (PRODUTO_ID, DESCRICAO_COMPLETA, DESCRICAO_REDUZIDA, FABRICACAO_PROPRIA, ASSINA) VALUES (" + id + ", '"
				+ descricao + "', 'RED', " + fabricacaoPropria + ", '" + assina(2, descricao, "RED", (long) id) + "')",
				"INSERT INTO EMBALAGEM VALUES (" + id + ", 1, '" + unidade + "')",
				"INSERT INTO AUTOMACAO VALUES (" + id + ", 1, " + automacao + ", 5, '" + assina(4, (byte) 5, automacao) + "')",
				"INSERT INTO EMBALAGEM_LOJA VALUES (" + id + ", 1, " + loja + ", 5.49, 0, 0, 'T', '" + assina(7, 0.0, 0.0, 5.49) + "')",
				"INSERT INTO IMPOSTO_LOJA VALUES (" + id + ", 1, " + loja + ", 17, 'T', '" + assina(6, 17.0, "T") + "')");
	}

	/**
	 * Passes chave as the first argument to SignatureHash.generate and the values as a list in the
	 * given order. Callers that compare with a signature stored by the reports must use the same
	 * order and Java types.
	 */
	private static String assina(int chave, Object... valores) {
		return new SignatureHash().generate((byte) chave, Arrays.asList(valores));
	}

	/**
	 * Returns the description actually stored, not the argument: with ON CONFLICT DO NOTHING, a
	 * row that already has this code keeps its own description, and expected lines use that one.
	 */
	private static String finalizadora(int codigo, String descricao) {
		sql("INSERT INTO FINALIZADORAS VALUES (" + codigo + ", '" + descricao + "') ON CONFLICT DO NOTHING");
		IRecordSet rst = con.getRecordSet("SELECT DESCRICAO FROM FINALIZADORAS WHERE CODIGO = " + codigo);
		// The row is assumed to exist after the insert; the result of next is not checked.
		rst.next();
		String d = rst.getString("DESCRICAO");
		rst.close();
		return d;
	}

	/**
	 * Inserts a fixed developer row and loads it through carregar, asserting the load succeeds;
	 * the returned data gives the expected developer fields in R01, Z2 and Z9.
	 */
	private static Desenvolvedor.DesenvolvedorData desenvolvedor() {
		sql("INSERT INTO DESENVOLVEDOR VALUES (11222333000181, '998-877', '55.44', 'SOFTHOUSE TESTE I8', 'PAF', '')");
		Desenvolvedor d = new Desenvolvedor(con);
		assertTrue(d.carregar());
		return d.data;
	}

	private static Date data(String ddMMyyyy) {
		return UtilDate.strToDate(ddMMyyyy, "dd/MM/yyyy");
	}

	/**
	 * Left-aligns, then pads or cuts to exactly n characters: texto("PAF TESTE", 12) gives "PAF
	 * TESTE" plus three spaces, and a 60-character name with n 40 keeps its first 40.
	 */
	private static String texto(String s, int n) {
		return String.format("%-" + n + "." + n + "s", s);
	}

	/**
	 * Lets print methods that throw checked exceptions be passed as method references or lambdas.
	 */
	interface Impressao {
		void imprimir() throws Exception;
	}

	/**
	 * setOut must come before printing, or the text goes to the report's earlier stream; the
	 * buffer is decoded with the platform default charset.
	 */
	private static String saida(Saida s, Impressao impressao) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setOut(out);
		impressao.imprimir();
		return out.toString();
	}

	/** Carrega um VM_Sped_WS.conf com GERAL.PAFELETRO trocado, roda e volta ao arquivo do projeto. */
	private static void comPafEletro(Impressao impressao) throws Exception {
		// Reads VM_Sped_WS.conf from the working directory, so tests using this helper must run
		// from the project root.
		Path conf = Files.createTempFile("vm_sped_ws", ".conf");
		List<String> linhas = Files.readAllLines(Paths.get("VM_Sped_WS.conf"));
		// Only an existing GERAL.PAFELETRO= line is rewritten; if the file lacks that key, no line
		// is added and the run keeps the current setting.
		linhas.replaceAll(l -> l.startsWith("GERAL.PAFELETRO=") ? "GERAL.PAFELETRO=SIM" : l);
		Files.write(conf, linhas);
		try {
			// Application.initialize rereads the file named by ArquivoConf, so the path has to be
			// set first.
			Application.ArquivoConf = conf.toString();
			Application.initialize();
			impressao.imprimir();
		} finally {
			// Restored in finally, so a failing print still leaves later tests on the project
			// config; the temporary copy is deleted in every case.
			Application.ArquivoConf = "VM_Sped_WS.conf";
			Application.initialize();
			Files.delete(conf);
		}
	}

	/**
	 * Seeds one day of store 801, PDV 1 (a Z reduction, one tax total, one receipt with one item
	 * and one payment) and expects exactly nine lines, R01 through R07. TOTAL_DIA DESCONTOS 5.50
	 * shows as DT 0000000000550, CANCELAMENTOS 1 as Can-T 0000000000100, and the 97 payment as
	 * OPNF 9700 and in R07.
	 */
	@Test
	public void movimentacoesR1R4() throws Exception {
		loja(801);
		produto(8010001, 801, "ARROZ 801", "PCT", 0);
		String dinheiro = finalizadora(48, "DINHEIRO I8");
		Desenvolvedor.DesenvolvedorData dev = desenvolvedor();
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_CUPOM, NUM_REDUCAO, CRO, VENDA_BRUTA, CANCELAMENTOS, DESCONTOS, CANCELAMENTOSISSQN,"
				+ " DESCONTOSISSQN, ACRESCIMOSISSQN, DATAEMISSAO, MFADICIONAL, MODELOECFLIDO, MARCAECFLIDO, TIPOECFLIDO, NROORDEMUSUARIO,"
				+ " NUMERODEFABRICACAO, VERSAOSB, DATAHORAGRAVSB, VERSAOPDV, MD5EXEC, NOMEPAF, CNPJDESENVOLVEDOR) VALUES (801, '2021-03-10', 1, 345,"
				+ " 12, 2, 1234.56, 1, 5.50, 0, 0, 0, '2021-03-10 22:10:05', 'A', 'MP-4200 TH FI', 'BEMATECH', 'ECF-IF', 0, 'BE0912345678901',"
				+ " '01.00.02', '2015-03-01 10:20:30', '1.2.3', 'abcdef0123456789abcdef0123456789', 'PAF TESTE', 11222333000181)",
				"INSERT INTO IMPOSTO_DIA VALUES (801, '2021-03-10', 1, 1, 'T', 17, 1000, '')",
				"INSERT INTO TOTAL_PAGAMENTOS VALUES (801, '2021-03-10', 1, 340, 1, 100, 3)",
				"INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, NSU_INICIAL, VENDA_BRUTA, DESCONTOS, DESCONTOITEM,"
						+ " CANCELAMENTOS, ACRESCIMO, TROCO, DATAABERTURA, CPFCNPJCLIENTE, CANCELADO, NROCCF, TIPOACRESCIMO)"
						+ " VALUES (801, '2021-03-10', 1, 340, 340, 1, 1, 100, 2, 1, 0, 0, 3, '2021-03-10 09:00', 12345678909, 0, 55, 2)",
				"INSERT INTO CLIENTE_CUPOM VALUES (801, '2021-03-10', 1, 340, 'MARIA DA SILVA', 12345678909)",
				"INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, NSUINICIAL, COD_INTERNO, COD_AUTOMACAO,"
						+ " DIG_AUTOMACAO, SEQUENCIA, QUANTIDADE, PRECO_VENDA, PRECO_TOTAL, DESCONTO, PERC_IMPOSTO, TRIBUTACAO, CANCELADO, REGRACALCULO)"
						+ " VALUES (801, '2021-03-10', 1, 340, 1, 340, 1, 1, 8010001, 801000100001, 5, 1, 2, 5.49, 10.98, 0.98, 17, 't', 0, 'T')",
				"INSERT INTO FINALIZADORA_CUPOM VALUES (801, '2021-03-10', 1, 340, 1, 7001, 48, 97)");
		MovimentacoesR1R4 mov = new MovimentacoesR1R4(con, con);
		mov.setLoja(801);
		mov.setPdv((short) 1);
		mov.setData(data("10/03/2021"));
		mov.setDatafim(data("10/03/2021"));
		// Split on CRLF, the separator the report writes between records.
		String[] l = saida(mov, mov::print).split("\r\n");

		// Common ECF prefix of R02–R07: the serial padded to 20, the 'A' from MFADICIONAL, the
		// model padded to 20, then 01.
		String ecf = "BE0912345678901     AMP-4200 TH FI       01";
		assertEquals("R01BE0912345678901     AECF-IF BEMATECH            MP-4200 TH FI       01.00.02  20150301102030000" + CNPJ
				+ "253456789     11222333000181" + "00000000998877" + "00000000005544" + texto(dev.getRazaosocial(), 40) + texto("PAF TESTE", 40)
				+ "1.2.3     abcdef0123456789abcdef01234567892021031020210310" + "0112", l[0]);
		assertTrue(l[1], l[1].startsWith("R02" + ecf + "000012000345000002"));
		assertEquals("R03" + ecf + "000012T  17000000000100000", l[2]);
		assertEquals("R03" + ecf + "000012OPNF   0000000009700", l[3]);
		assertEquals("R03" + ecf + "000012DT     0000000000550", l[4]);
		assertEquals("R03" + ecf + "000012Can-T  0000000000100", l[5]);
		// Holds the receipt's NROCCF 55, COO 340 and date 20210310, then gross 100.00 and discount
		// 2.00 from TOTAL_CUPOM, and ends with the name and CPF from CLIENTE_CUPOM.
		assertEquals("R04" + ecf + "00005500034020210310000000000100000000000000200V0000000000000V00000000009700N0000000000000D"
				+ texto("MARIA DA SILVA", 40) + "00012345678909", l[6]);
		// Quantity 2 appears as 0002000, unit price 5.49 as 00000549, and the product description
		// is padded to 100.
		assertEquals("R05" + ecf + "000340000055001" + "8010001000015 " + texto("ARROZ 801", 100) + "0002000PCT" + "00000549"
				+ "0000009800000000" + "00000000001000" + "T  1700N" + "0000000" + "0000000000000" + "0000000000000" + "TT32", l[7]);
		assertEquals("R07" + ecf + "000340007001000000" + texto(dinheiro, 15) + "0000000009700N0000000000000", l[8]);
		assertEquals(9, l.length);

		// Besides printing, the report is expected to leave 1 in NROORDEMUSUARIO, which was
		// inserted as 0.
		IRecordSet rst = con.getRecordSet("SELECT NROORDEMUSUARIO FROM TOTAL_DIA WHERE LOJA = 801");
		assertTrue(rst.next());
		assertEquals(1, rst.getInt("NROORDEMUSUARIO"));
		rst.close();
	}

	/**
	 * Card fiscal is 50.00, because the canceled 99 row is left out. Cash fiscal is 100.50. Cash
	 * non-fiscal is 20 (TIPOUSO 1) + 30 change fund + 10 refill = 60.00, so the grand total is
	 * 150.50 + 60.00 = 210.50.
	 */
	@Test
	public void pagamentos() throws Exception {
		String cartao = finalizadora(47, "CARTAO I8"), dinheiro = finalizadora(48, "DINHEIRO I8");
		sql("INSERT INTO FINALIZADORA_DET (LOJA, DATA, NUM_PDV, COD_FINALIZ, TIPOUSO, VALOR, CANCELADO) VALUES (802, '2021-03-10', 1, 48, 0, 100.5, 0),"
				+ " (802, '2021-03-10', 1, 47, 0, 50, 0), (802, '2021-03-10', 1, 48, 1, 20, 0), (802, '2021-03-10', 1, 47, 0, 99, 1)",
				"INSERT INTO ENT_OPER_TROCO (LOJA, DATA, NUM_PDV, FUNDO_TROCO, COD_FINALIZ) VALUES (802, '2021-03-10', 1, 30, 48)",
				"INSERT INTO REABASTECIMENTO (LOJA, DATA, NUM_PDV, VALOR, COD_FINALIZADORA) VALUES (802, '2021-03-10', 1, 10, 48)");
		Pagamentos pag = new Pagamentos(con, con);
		pag.setLoja(802);
		pag.setPdv((short) 1);
		pag.setDataini(data("10/03/2021"));
		pag.setDatafim(data("10/03/2021"));
		String s = saida(pag, pag::print);

		// The daily and the period blocks list the same two rows, card before cash, because the
		// period is a single day.
		String linhas = String.format("%s%13s %13s\r\n%s%13s %13s\r\n", texto(cartao, 11), "50,00", "0,00", texto(dinheiro, 11), "100,50", "60,00");
		assertTrue(s, s.contains("-----Movimento do dia 10/03/2021------\r\nIdentificacao    Fiscais   Nao-Fiscais\r\n" + linhas
				+ "             -------------------------\r\n" + String.format("%11s%13s %13s\r\n%25s%13s\r\n", "", "150,50", "60,00", "", "210,50")));
		assertTrue(s.contains("-----Movimento Total  do Periodo------\r\nIdentificacao    Fiscais   Nao-Fiscais\r\n" + linhas));
		assertTrue(s.endsWith("Total fiscal geral....:         150,50\r\nTotal nao-fiscal geral:          60,00\r\n"
				+ "Total geral...........:         210,50\r\n \r\n"));
	}

	/**
	 * For 10/03/2021 15:00 the expected line is the 08/03 reduction, not the 10/03 one: GT
	 * 98765.43 as 0000009876543, reduction 41, CRO 3, gross 321.09 as 0000000032109. Asking for
	 * 08/03 itself must throw RuntimeException "Sem movimentação".
	 */
	@Test
	public void reducaoZ() throws Exception {
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_REDUCAO, CRO, GT_FINAL, VENDA_BRUTA) VALUES (803, '2021-03-08', 10, 41, 3, 98765.43, 321.09),"
				+ " (803, '2021-03-10', 10, 42, 3, 99000, 234.57)");
		ReducaoZ z = new ReducaoZ(con);
		z.setLoja(803);
		z.setNumPdv((short) 10);
		z.setData(UtilDate.strToDate("10/03/2021 15:00", "dd/MM/yyyy HH:mm"));
		assertEquals("08/03/2021|0000009876543|0041|0003|0000000032109|", saida(z, z::print));

		ReducaoZ vazio = new ReducaoZ(con);
		vazio.setLoja(803);
		vazio.setNumPdv((short) 10);
		vazio.setData(data("08/03/2021"));
		try {
			saida(vazio, vazio::print);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Sem movimentação", e.getMessage());
		}
	}

	/**
	 * By default only DAV_EMITIDO rows from 09–10/03 are listed, so number 15 appears and the
	 * 11/03 one does not. With PAFELETRO=SIM the list comes from DAV001_EMITIDO: number 25 with
	 * title ORCAMEN and an empty COO where COO_VENDA is 0.
	 */
	@Test
	public void davEmitidosComESemPafEletro() throws Exception {
		sql("INSERT INTO DAV_EMITIDO VALUES (804, '2021-03-10 11:00', 15, 1234.5, 4321, 'PEDIDO'), (804, '2021-03-11', 16, 9, 1, 'PEDIDO')",
				"INSERT INTO DAV001_EMITIDO (LOJA, DATA, CODIGO, VALOR, COO_VENDA, TITULO) VALUES (804, '2021-03-09', 25, 10, 0, 2)");
		String cabecalho = " \r\nDAV Emitidos\r\n \r\nPeriodo de 09/03/2021 ate 10/03/2021\r\nNumero        Data     Titulo Valor      COO   \r\n";
		String[] s = new String[2];
		DavEmitidos dav = new DavEmitidos(con);
		dav.setLoja(804);
		dav.setData(data("09/03/2021"));
		dav.setDataFim(data("10/03/2021"));
		s[0] = saida(dav, dav::print);
		// The same report object is printed twice; the array lets the lambda hand its result back.
		comPafEletro(() -> s[1] = saida(dav, dav::print));

		String fim = " \r\n \r\n \r\n";
		assertEquals(cabecalho + "0804000000015 10/03/21 PEDIDO   1.234,50 004321\r\n" + fim, s[0]);
		assertEquals(cabecalho + "0804000000025 09/03/21 ORCAMEN     10,00 \r\n" + fim, s[1]);
	}

	/**
	 * The technical factor 0.25 is expected as 0000025, after the component's description padded
	 * to 25.
	 */
	@Test
	public void indiceTecnico() throws Exception {
		produto(8050001, 805, "PAO 805", "KG", 1);
		produto(8050002, 805, "FARINHA 805", "KG", 0);
		sql("INSERT INTO PRODUTOS_INDICETECNICO VALUES (8050001, 8050002, 0.25)");
		IndiceTecnico it = new IndiceTecnico(con);
		it.setLoja(805);
		assertEquals("Tab. Indice Tecnico\r\nProduto  Agregado Descricao                 Qt Posic\r\n08050001 08050002 " + texto("FARINHA 805", 25)
				+ " 0000025 \r\n", saida(it, it::print));
	}

	/**
	 * Without PAFELETRO, E2 lines come from ESTOQUE for all three products. With it, they come
	 * from VW_ESTOQUE, where -2.5 prints as -000002500 and the row with MODIFICADO 1 gets ????
	 * after its unit.
	 */
	@Test
	public void estoquePafComESemPafEletro() throws Exception {
		loja(806);
		produto(8060001, 806, "ARROZ 806", "PCT", 0);
		produto(8060002, 806, "PAO 806", "KG", 1);
		produto(8060003, 806, "FEIJAO 806", "UN", 0);
		// Today's date with the time dropped, so it equals the ESTOQUE dates and the
		// KeyCountTables key.
		Date hoje = UtilDate.strToDate(UtilDate.format(new Date(), "dd/MM/yyyy"), "dd/MM/yyyy");
		sql("INSERT INTO ESTOQUE VALUES (8060001, 806, " + con.toString(hoje) + ", 40, ''), (8060002, 806, " + con.toString(hoje) + ", 7, ''),"
				+ " (8060003, 806, " + con.toString(hoje) + ", 3, 'adulterada')",
				"INSERT INTO VW_ESTOQUE (LOJA, PRODUTO_ID, DIGITO_AUTOMACAO, DESCRICAO_COMPLETA, DESCRICAO, FABRICACAO_PROPRIA, QTD_ESTOQUE, MODIFICADO)"
						+ " VALUES (806, 806000000001, 5, 'ARROZ 806', 'PCT', 0, -2.5, 0), (806, 806000000002, 3, 'FEIJAO 806', 'UN', 0, 1, 1)");
		// Only arroz and pao are edited and saved through Estoque. Feijao keeps the literal
		// 'adulterada' signature, and its expected line carries ???? after UN.
		for (int p : new int[] { 8060001, 8060002 }) {
			Estoque e = new Estoque(con);
			assertTrue(e.editar(p, 806));
			assertTrue(e.salvar());
		}
		String[] s = new String[2];
		EstoquePaf est = new EstoquePaf(con, con, new KeyCountTables(806, 1, hoje));
		est.setLoja(806);
		s[0] = saida(est, est::print);
		comPafEletro(() -> s[1] = saida(est, est::print));

		String e2 = "E2" + CNPJ;
		// Pao, the self-manufactured product, is expected at +000000000 even though 7 was stored;
		// arroz's 40 prints as +000040000.
		assertEquals(e2 + "8060001000015 " + texto("ARROZ 806", 50) + "PCT   +000040000\r\n"
				+ e2 + "8060002000015 " + texto("PAO 806", 50) + "KG    +000000000\r\n"
				+ e2 + "8060003000015 " + texto("FEIJAO 806", 50) + "UN????+000003000\r\n", s[0]);
		assertEquals(e2 + "8060000000015 " + texto("ARROZ 806", 50) + "PCT   -000002500\r\n"
				+ e2 + "8060000000023 " + texto("FEIJAO 806", 50) + "UN????+000001000\r\n", s[1]);
	}

	/**
	 * Changing DESCRICAO_REDUZIDA after produto signed the row makes pao's stored signature stale,
	 * so its P2 line is expected with ???? after KG. P9 counts the two P2 lines.
	 */
	@Test
	public void produtos() throws Exception {
		loja(807);
		produto(8070001, 807, "ARROZ 807", "PCT", 0);
		produto(8070002, 807, "PAO 807", "KG", 1);
		sql("UPDATE PRODUTOS SET DESCRICAO_REDUZIDA = 'ALTERADA' WHERE PRODUTO_ID = 8070002");
		Produtos p = new Produtos(con, new KeyCountTables(807, 1, data("10/03/2021")));
		p.setLoja(807);
		assertEquals("P1" + CNPJ + "253456789     45678         " + texto("LOJA 807 LTDA", 50) + "\r\n"
				+ "P2" + CNPJ + "8070001000015 " + texto("ARROZ 807", 50) + "PCT   TTT1700000000000549\r\n"
				+ "P2" + CNPJ + "8070002000015 " + texto("PAO 807", 50) + "KG????TPT1700000000000549\r\n"
				+ "P9" + CNPJ + "253456789     000002\r\n", saida(p, p::print));
	}

	/**
	 * Over 10–11/03 the CPF's Z4 total is 80 − 5 + 1 = 76.00, from receipt 1 only: receipt 2 is
	 * canceled, and receipt 3 has CPF 0 and no Z4 line. The store CNPJ gets the manual note's
	 * 54.90. Z3 shows the laudo as 0203 and the name upper-cased without accents, and Z9 counts
	 * two Z4 lines.
	 */
	@Test
	public void vendasIdentificadas() throws Exception {
		loja(808);
		Desenvolvedor.DesenvolvedorData dev = desenvolvedor();
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NOMEPAF, VERSAOPDV) VALUES (808, '2021-03-09', 1, 'PAF Ação', '1.0')",
				"INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, DESCONTOS, DESCONTOITEM, CANCELAMENTOS, ACRESCIMO,"
						+ " CPFCNPJCLIENTE, CANCELADO) VALUES (808, '2021-03-10', 1, 1, 1, 80, 5, 0, 0, 1, 12345678909, 0),"
						+ " (808, '2021-03-10', 1, 2, 1, 50, 0, 0, 0, 0, 12345678909, 1), (808, '2021-03-11', 1, 3, 1, 30, 0, 0, 0, 0, 0, 0)",
				"INSERT INTO NOTA_MANUAL (CODIGO, LOJA, DATA, SITUACAO, VALORPRODUTOS, DESCONTO, ACRESCIMO, CLIENTE_CPF_CNPJ)"
						+ " VALUES (808001, 808, '2021-03-11 15:30', 1, 54.9, 0, 0, " + CNPJ + ")");
		VendasIdentificadas v = new VendasIdentificadas(con, con);
		v.setLoja(808);
		v.setPdv((short) 1);
		v.setData(data("10/03/2021"));
		v.setDataFim(data("11/03/2021"));
		v.setLaudo("rn0203");
		String s = saida(v, v::print);

		// Developer CNPJ zero-padded to 14 plus the state registration padded to 14, shared by Z2
		// and Z9.
		String dev14 = Funcoes.format(dev.getCnpj(), "00000000000000") + texto(dev.getInscestadual(), 14);
		assertTrue(s, s.startsWith("Z1" + CNPJ + "253456789     45678         " + texto("LOJA 808 LTDA", 50) + "\r\n"
				+ "Z2" + dev14 + texto(dev.getInscmunicipal(), 14) + texto(Funcoes.removerAcento(dev.getRazaosocial()).toUpperCase(), 50) + "\r\n"
				+ "Z30203      " + texto("PAF ACAO", 50) + "1.0       \r\n"));
		assertTrue(s.contains("\r\nZ40001234567890900000000007600" + "2021031020210311"));
		assertTrue(s.contains("\r\nZ4" + CNPJ + "00000000005490" + "2021031020210311"));
		assertTrue(s.endsWith("\r\nZ9" + dev14 + "000002\r\n"));
	}

	/**
	 * The receipt's 80 gross less 5 discount gives 75,00 and 17% of it 12,75 in C600. The item's
	 * 10.98 gives 1.8666, rounded to 1,87, in C605. The note's 54.90 gives 9,33 in C020, C300 and
	 * C555.
	 */
	@Test
	public void atoCotepe3505() throws Exception {
		loja(809);
		produto(8090001, 809, "ARROZ 809", "PCT", 0);
		sql("INSERT INTO ALIQUOTAS VALUES (801, 'T') ON CONFLICT DO NOTHING",
				"INSERT INTO COMPONENTES VALUES (809, 1, 'P', 0, 0, 'BE0912345678901')",
				"INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, DESCONTOS, DESCONTOITEM, CANCELAMENTOS,"
						+ " CPFCNPJCLIENTE, CANCELADO) VALUES (809, '2021-03-10', 1, 600, 1, 80, 5, 0, 0, 12345678909, 0)",
				"INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, COD_AUTOMACAO, DIG_AUTOMACAO,"
						+ " SEQUENCIA, QUANTIDADE, PRECO_VENDA, PRECO_TOTAL, DESCONTO, ALIQUOTA, PERC_IMPOSTO, CANCELADO)"
						+ " VALUES (809, '2021-03-10', 1, 1, 600, 1, 8090001, 809000100001, 5, 1, 2, 5.49, 10.98, 0, 801, 17, 0)",
				"INSERT INTO NOTA_MANUAL (CODIGO, LOJA, DATA, NOTA, TIPONOTA, SITUACAO, VALORFINAL, CLIENTE_CODIGO, CLIENTE_CPF_CNPJ)"
						+ " VALUES (809001, 809, '2021-03-11 15:30', 809123, 1, 1, 54.9, 77, " + CNPJ + ")",
				"INSERT INTO NOTA_MANUAL_PROD (CODIGO, SEQUENCIAL, CODIGOPRODUTO, COD_AUTOMACAO, DIG_AUTOMACAO, QUANTIDADE, QTDECAIXA, PRECO_UNITARIO,"
						+ " PRECOLIQUIDO, TIPO_ALIQUOTA, PERC_ALIQUOTA) VALUES (809001, 1, 8090001, 809000100001, 5, 10, 1, 5.49, 54.9, 'T', 17)");
		AtoCotepe3505 ato = new AtoCotepe3505(con, con);
		ato.setLoja(809);
		ato.setData(data("10/03/2021"));
		ato.setDataFim(data("11/03/2021"));
		List<String> l = Arrays.asList(saida(ato, ato::print).split("\r\n"));

		// The 0000 header carries the period as ddMMyyyy and the store name, CNPJ, UF and
		// registrations from loja(809).
		assertEquals("|0000|LFPD|1004|||10032021|11032021|0|0|LOJA 809|" + CNPJ + "|||SC|253.456.789|3505708|4567-8||0|", l.get(0));
		assertTrue(l.contains("|0200|8090001000015|ARROZ 809|||"));
		assertTrue(l.contains("|C020|1|0|77|01|00||809123|11032021|11032021||54,90|0||54,90|1||||54,90|9,33|0,00|0,00|0,00||"));
		assertTrue(l.contains("|C300|1|8090001000015|5,49|10,000|PCT|54,90||0||||000|5102|54,90|17,00|9,33|0,00||0,00|||||"));
		assertTrue(l.contains("|C555|1|8090001000015|5,49|10,000|PCT|54,90||000|5102|54,90|17,00|9,33|"));
		assertTrue(l.contains("|C600|12345678909||2D|00|001|BE0912345678901|||000600|10032021|80,00|0,00|0,00|0,00|5,00|5,00|5,00"
				+ "|0,00|0,00|0,00|0,00|75,00|12,75|0,00|0,00|0,00|"));
		assertTrue(l.contains("|C605|1|8090001000015|5,49|2,000|0,000|PCT|10,98|0,00|0,00|0,00|0,00|000|5102|10,98|17,00|1,87|0,00|0,00|0,00|"));
		// Block C is expected to close with a count of 8, and C605 to be listed once in the 9900
		// totals.
		assertTrue(l.contains("|C990|8|") && l.contains("|9900|C605|1|"));
	}

	/**
	 * Both stores get the same stock: farinha 40 on 09/03, sales of 3 (counted) and 5 (canceled),
	 * and pao 10. Only store 810 has an EVENTO row on the cutoff date.
	 */
	@Test
	public void estoqueCalculoRefazEstoqueDoDiaAnterior() {
		Date ontem = data("09/03/2021"), corte = data("10/03/2021");
		for (int loja : new int[] { 810, 811 }) {
			produto(loja * 10000 + 1, loja, "FARINHA " + loja, "KG", 0);
			produto(loja * 10000 + 2, loja, "PAO " + loja, "KG", 1);
			sql("INSERT INTO ESTOQUE VALUES (" + (loja * 10000 + 1) + ", " + loja + ", '2021-03-09', 40, '')",
					"INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, QUANTIDADE, QTD_EMBALAGEM, CANCELADO)"
							+ " VALUES (" + loja + ", '2021-03-09', 1, 1, 1, 1, " + (loja * 10000 + 1) + ", 3, 1, 0), (" + loja + ", '2021-03-09', 1, 2, 1, 1, "
							+ (loja * 10000 + 1) + ", 5, 1, 1), (" + loja + ", '2021-03-09', 1, 3, 1, 1, " + (loja * 10000 + 2) + ", 10, 1, 0)");
		}
		sql("INSERT INTO PRODUTOS_INDICETECNICO VALUES (8100002, 8100001, 0.25)", "INSERT INTO EVENTO VALUES (810, '2021-03-10', 1, 1, 1, 1)");

		// Com abertura (evento 1) no dia do corte: o estoque da véspera perde as vendas não canceladas e passa à data do corte.
		EstoqueCalculo calc = new EstoqueCalculo(con, con);
		// Keyed by product code, so each product can be found whatever order getProdutos returns.
		Map<Integer, EstoqueCalculo.ProdutoEstoque> produtos = new HashMap<Integer, EstoqueCalculo.ProdutoEstoque>();
		for (EstoqueCalculo.ProdutoEstoque p : calc.getProdutos(810, corte))
			produtos.put(p.codigo, p);
		EstoqueCalculo.ProdutoEstoque farinha = produtos.get(8100001);
		assertEquals(37, farinha.estoque, 0);
		assertTrue(farinha.validaAssinatura);
		IRecordSet rst = con.getRecordSet("SELECT DATA, ESTOQUE, ASSINA FROM ESTOQUE WHERE LOJA = 810");
		assertTrue(rst.next());
		assertEquals(corte, rst.getDate("DATA"));
		assertEquals(37, rst.getDouble("ESTOQUE"), 0);
		// The moved row must carry a signature that Estoque.validSignature accepts for the cutoff
		// date, 37 and the product code.
		assertTrue(Estoque.validSignature(rst.getString("ASSINA"), corte, 37, 8100001));
		// A second row would mean the 09/03 row was copied rather than moved.
		assertFalse(rst.next());
		rst.close();
		// O produto sem linha de estoque sai zerado e com assinatura inválida.
		assertEquals(0, produtos.get(8100002).estoque, 0);
		assertFalse(produtos.get(8100002).validaAssinatura);

		// A venda do produto composto baixa o componente pelo fator do índice técnico: 10 x 0,25.
		calc.atualizaProdIndiceTecnico(produtos, 810, ontem, corte);
		// 37 from getProdutos less 10 × 0.25 = 2.5 gives 34.5; the farinha object inside the map
		// is updated in place.
		assertEquals(34.5, farinha.estoque, 0.001);

		// Sem documento no dia do corte, a linha da véspera fica como está.
		new EstoqueCalculo(con, con).getProdutos(811, corte);
		// getProdutos for 811 is called only for its effect on ESTOQUE; its return value is
		// ignored.
		rst = con.getRecordSet("SELECT DATA, ESTOQUE FROM ESTOQUE WHERE LOJA = 811");
		assertTrue(rst.next());
		assertEquals(ontem, rst.getDate("DATA"));
		assertEquals(40, rst.getDouble("ESTOQUE"), 0);
		rst.close();
	}

	/**
	 * The numeric rule adds 24300003 + 12500 + 5670 + 2313410 = 26631583, with 2.5 taken as 2500
	 * and the date as 210310. The alphanumeric rule is expected to equal a key-3 SignatureHash
	 * over store, date, quantity and product, in that order, and to change when the store changes.
	 */
	@Test
	public void regrasDeAssinaturaDoEstoque() {
		Date d = data("10/03/2021");
		// 8100001*3 + 2500*5 + 810*7 + 210310*11
		assertEquals("26631583", new RuleNumeric().sign(8100001, 2.5, 810, d));
		assertEquals(assina(3, 810, d, 2.5, 8100001L), new RuleAlphaNumeric().sign(8100001, 2.5, 810, d));
		assertFalse(new RuleAlphaNumeric().sign(8100001, 2.5, 810, d).equals(new RuleAlphaNumeric().sign(8100001, 2.5, 811, d)));
		// GERAL.TIPOASSINATURA=0 escolhe a regra numérica.
		assertTrue(FactoryAssign.getInstance().getRule() instanceof RuleNumeric);
		// With the numeric rule active, quantity 2.6 would give 2600 × 5 = 13000 instead of 12500,
		// so the same string must be rejected; a null signature must be rejected too.
		assertTrue(EstoqueCalculo.validaAssinatura(8100001, 2.5, 810, d, "26631583"));
		assertFalse(EstoqueCalculo.validaAssinatura(8100001, 2.6, 810, d, "26631583"));
		assertFalse(EstoqueCalculo.validaAssinatura(8100001, 2.5, 810, d, null));
	}

	/**
	 * With no TABELA_ALTERADA rows, the code 11 check returns false. After the counts for codes
	 * 11–15 are signed, with TOTAL_CUPOM at 2, both checks return true. A third receipt makes the
	 * count 3, and isTabelaInalterada for PDV 1 must then return false.
	 */
	@Test
	public void tabelaAlteradaAcusaContagemMudada() {
		Date d = data("10/03/2021");
		KeyCountTables k = new KeyCountTables(812, 1, d);
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV) VALUES (812, '2021-03-10', 1)",
				"INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU) VALUES (812, '2021-03-10', 1, 1, 1), (812, '2021-03-10', 1, 2, 1)");
		assertFalse(PafGenerico.isTabelaAlterada(con, 812, d, d, 11));
		// Assina as contagens 11 a 15 da loja, PDV e dia como assinaRegistros faz.
		String[] tabelas = { "TOTAL_DIA", "TOTAL_CUPOM", "CUPOM_NAOFISCAL", "ITEM_VENDA", "FINALIZADORA_DET" };
		for (int i = 0; i < tabelas.length; i++) {
			// Codes pair with tables by position: 11 TOTAL_DIA, 12 TOTAL_CUPOM, up to 15
			// FINALIZADORA_DET.
			TabelasAssinatura t = new TabelasAssinatura(11 + i, tabelas[i]);
			sql("INSERT INTO TABELA_ALTERADA VALUES (" + t.getCodigo() + ", 812, 1, '2021-03-10', '"
					+ Automacao.generateSignatureTAB(PafGenerico.getCount(con, t, k)) + "')");
		}
		assertEquals(2, PafGenerico.getCount(con, new TabelasAssinatura(12, "TOTAL_CUPOM"), k), 0);
		assertTrue(PafGenerico.isTabelaAlterada(con, 812, d, d, 11));
		assertTrue(PafGenerico.isTabelaInalterada(con, k, 1));

		sql("INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU) VALUES (812, '2021-03-10', 1, 3, 1)");
		assertFalse(PafGenerico.isTabelaInalterada(con, k, 1));
	}

	/**
	 * Signing store 851 after 850 must leave store 850's code 11 row in place. Code 4 covers
	 * DAV001_EMITIDO for store 852: one DAV signed passes, and a second DAV inserted afterwards
	 * must make the check fail.
	 */
	@Test
	public void assinaturaDeTabelaFicaNaChaveDaLojaPdvEDia() {
		Date d = data("10/03/2021");
		// A assinatura da loja 851 não toma a linha da 850.
		PafGenerico.assinaLog(new KeyCountTables(850, 1, d));
		PafGenerico.assinaLog(new KeyCountTables(851, 1, d));
		assertTrue(PafGenerico.isTabelaAlterada(con, 850, d, d, 11));
		// Os DAVs assinados na chave da loja acusam o DAV que entra depois.
		KeyCountTables k = new KeyCountTables(852, 1, d);
		sql("INSERT INTO DAV001_EMITIDO (LOJA, DATA, CODIGO, PDV_VENDA) VALUES (852, '2021-03-10', 1, 1)");
		PafGenerico.assinaDav(k);
		assertTrue(PafGenerico.isTabelaInalterada(con, k, 4));
		sql("INSERT INTO DAV001_EMITIDO (LOJA, DATA, CODIGO, PDV_VENDA) VALUES (852, '2021-03-10', 2, 1)");
		assertFalse(PafGenerico.isTabelaInalterada(con, k, 4));
	}

	/**
	 * With setAtualizaEstoque(false), the 10/03 row's 40.5 is returned as stored, with a valid
	 * signature, rather than rebuilt from the 09/03 row's 7 less its sale of 3; getProdutosView
	 * must return the same 40.5.
	 */
	@Test
	public void estoqueCalculoSemAtualizarLeOEstoqueMaisRecente() {
		loja(861);
		produto(8610001, 861, "FARINHA 861", "KG", 0);
		Date corte = data("10/03/2021");
		// The 10/03 row is signed with key 3 over date, quantity and product, in that order, which
		// getProdutos is expected to accept.
		sql("INSERT INTO ESTOQUE VALUES (8610001, 861, '2021-03-10', 40.5, '" + assina(3, corte, 40.5, 8610001) + "'), (8610001, 861, '2021-03-09', 7, '')",
				"INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, QUANTIDADE, QTD_EMBALAGEM, CANCELADO)"
						+ " VALUES (861, '2021-03-09', 1, 1, 1, 1, 8610001, 3, 1, 0)", "INSERT INTO EVENTO VALUES (861, '2021-03-10', 1, 1, 1, 1)");
		EstoqueCalculo calc = new EstoqueCalculo(con, con);
		calc.setAtualizaEstoque(false);
		EstoqueCalculo.ProdutoEstoque p = calc.getProdutos(861, corte).iterator().next();
		assertEquals(40.5, p.estoque, 0);
		assertTrue(p.validaAssinatura);
		assertEquals(40.5, calc.getProdutosView(861, corte).iterator().next().estoque, 0);
	}

	/**
	 * Two items in one receipt and one note each for stores 862 and 863 must yield one C300 and
	 * one C555 (store 862's note only), and one C600 at 75,00 and 12,75. The 9900 entry for 9900
	 * must equal the number of 9900 lines, and the 9999 total must equal the number of lines.
	 */
	@Test
	public void atoCotepe3505ContaCadaCupomENotaUmaVez() throws Exception {
		produto(8620001, 862, "ARROZ 862", "PCT", 0);
		sql("INSERT INTO ALIQUOTAS VALUES (801, 'T') ON CONFLICT DO NOTHING",
				"INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, DESCONTOS, DESCONTOITEM, CANCELAMENTOS,"
						+ " CPFCNPJCLIENTE, CANCELADO) VALUES (862, '2021-03-10', 1, 600, 1, 80, 5, 0, 0, 0, 0)",
				"INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, SEQUENCIA, QUANTIDADE, PRECO_VENDA,"
						+ " PRECO_TOTAL, DESCONTO, ALIQUOTA, PERC_IMPOSTO, CANCELADO) VALUES (862, '2021-03-10', 1, 1, 600, 1, 8620001, 1, 1, 40, 40, 0, 801, 17, 0),"
						+ " (862, '2021-03-10', 1, 2, 600, 1, 8620001, 1, 1, 40, 40, 0, 801, 17, 0)",
				"INSERT INTO NOTA_MANUAL (CODIGO, LOJA, DATA, NOTA, TIPONOTA, SITUACAO) VALUES (862001, 862, '2021-03-10', 5, 1, 1), (863001, 863, '2021-03-10', 5, 1, 1)",
				"INSERT INTO NOTA_MANUAL_PROD (CODIGO, SEQUENCIAL, CODIGOPRODUTO, QUANTIDADE, QTDECAIXA, PRECOLIQUIDO, TIPO_ALIQUOTA, PERC_ALIQUOTA)"
						+ " VALUES (862001, 1, 8620001, 1, 1, 10, 'T', 17), (863001, 1, 8620001, 1, 1, 20, 'T', 17)");
		AtoCotepe3505 ato = new AtoCotepe3505(con, con);
		ato.setLoja(862);
		ato.setData(data("10/03/2021"));
		ato.setDataFim(data("10/03/2021"));
		List<String> l = Arrays.asList(saida(ato, ato::print).split("\r\n"));

		assertTrue(l.contains("|9900|C300|1|") && l.contains("|9900|C555|1|"));
		assertTrue(l.toString(), l.stream().anyMatch(c -> c.startsWith("|C600|") && c.endsWith("|75,00|12,75|0,00|0,00|0,00|")));
		assertTrue(l.contains("|9900|9900|" + l.stream().filter(c -> c.startsWith("|9900|")).count() + "|"));
		assertEquals("|9999|" + l.size() + "|", l.get(l.size() - 1));
	}

	/**
	 * Store 864 has no movement, so run must throw RuntimeException; output goes to a buffer, so
	 * nothing reaches the console.
	 */
	@Test
	public void vendasIdentificadasSemMovimentoAvisaQuemRoda() {
		loja(864);
		VendasIdentificadas v = new VendasIdentificadas(con, con);
		v.setLoja(864);
		v.setPdv((short) 1);
		v.setData(data("10/03/2021"));
		v.setDataFim(data("10/03/2021"));
		v.setOut(new ByteArrayOutputStream());
		try {
			v.run();
			fail();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Two developer rows share a name but differ in CNPJ and registrations; after main, each
	 * ASSINA must equal a key-3 signature over its own 14-digit CNPJ, state registration,
	 * municipal registration and name.
	 */
	@Test
	public void geradorDadosAssinaCadaDesenvolvedorComOsSeusDados() {
		sql("INSERT INTO DESENVOLVEDOR VALUES (11222333000181, '998-877', '55.44', 'SOFTHOUSE TESTE I8', 'PAF', ''),"
				+ " (11222333000262, '112233', '4455', 'SOFTHOUSE TESTE I8', 'PAF', '')");
		GeradorDados.main(new String[0]);
		// Fetched again after main, so the query below uses the application's current main
		// connection.
		con = Application.getInstance().getConexaoPrincipal();
		IRecordSet rst = con.getRecordSet("SELECT * FROM DESENVOLVEDOR WHERE RAZAOSOCIAL = 'SOFTHOUSE TESTE I8'");
		while (rst.next())
			assertEquals(assina(3, Funcoes.format(rst.getLong("CNPJ"), "00000000000000"), rst.getString("INSCESTADUAL"),
					rst.getString("INSCMUNICIPAL"), "SOFTHOUSE TESTE I8"), rst.getString("ASSINA"));
		rst.close();
	}
}

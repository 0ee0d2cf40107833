/*
 * Generates PAF-ECF movement files with RegistrosPAF and MRE files with MrePaf from rows written
 * directly through JDBC, and compares record types and fixed-width lines. dados seeds stores, a
 * product and one signed day of sales for stores 700 and 701; limpar removes every row for stores
 * 700 to 799 before and after the class. Values are signed with SignatureHash so the generators
 * accept them, and a test that changes a value sees the affected fields marked with '?'. Later
 * tests build single blocks directly for stores 760 to 764 and cover a missing developer, an
 * unreadable PDV log and a missing log folder.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d.D3;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.j.J1;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.j.J2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.p.P2;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r.R04;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.UtilDate;

/**
 * Arquivo de movimento do PAF-ECF (RegistrosPAF) e MRE (MrePaf) de lojas 700 (SP), 701 (MG) e
 * 702 (SP, redução Z convertida do log do PDV), dia 05/03/2024; 764 (SP), log do PDV ilegível.
 */
public class RegistrosPafTest {
	private static final Date DIA = UtilDate.strToDate("05/03/2024", "dd/MM/yyyy");
	private static final String FAB = "BE0123456789", MODELO = "MP-4000 TH FI", MD5 = "0123456789abcdef0123456789abcdef";
	private static final Date EMISSAO = UtilDate.strToDate("05/03/2024 22:10:00", "dd/MM/yyyy HH:mm:ss");
	private static final Date GRAVSB = UtilDate.strToDate("10/01/2023 10:00:00", "dd/MM/yyyy HH:mm:ss");
	/**
	 * Tables cleaned by store range; LOJAS is keyed by CODIGO and every other table by LOJA.
	 */
	private static final String[] LOG = { "ABERTURA", "TOTAL_DIA", "IMPOSTO_DIA", "TOTAL_PAGAMENTOS", "TOTAL_CUPOM",
			"ITEM_VENDA", "FINALIZADORA_DET", "DAV001_EMITIDO", "VENDA", "COMPONENTES", "EMBALAGEM_LOJA", "IMPOSTO_LOJA",
			"ESTOQUE", "TABELA_ALTERADA", "LOJAS" };
	private static final long PRODUTO = 7007001L, EAN = 789700700100L;
	/**
	 * A plain JDBC connection used for seeding, separate from the Application connections the
	 * generators read from.
	 */
	private static Connection db;
	/**
	 * True only when DESENVOLVEDOR was empty and this class inserted its own row, so limpar
	 * deletes only that row.
	 */
	private static boolean desenvolvedorNosso;

	@BeforeClass
	public static void dados() throws Exception {
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
		// Created up front; semAPastaDoLogDeTrabalhoOArquivoSaiAssimMesmo deletes it and recreates
		// it in its finally block.
		new File("C:/visualstore/vmix/log").mkdirs();
		db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/vm_sped_ws", "postgres", "");
		// Runs before seeding as well, to remove rows left behind by an aborted earlier run.
		limpar();
		// An existing developer is kept, and tests that need its CNPJ read it through
		// Desenvolvedor.
		if (!db.createStatement().executeQuery("SELECT 1 FROM DESENVOLVEDOR").next()) {
			desenvolvedorNosso = true;
			exec("INSERT INTO DESENVOLVEDOR VALUES (99888777000166, '123456789', '98765', 'SOFTHOUSE TESTE LTDA', 'PAF TESTE', ?)",
					sign(3, "99888777000166", "123456789", "98765", "SOFTHOUSE TESTE LTDA"));
		}
		loja(700, 11222333000181L, "SP");
		loja(701, 22333444000190L, "MG");
		loja(702, 33444555000102L, "SP");
		exec("INSERT INTO COMPONENTES (LOJA, CODIGO, TIPO) VALUES (700, 1, 'P'), (700, 2, 'P')");
		exec("INSERT INTO PRODUTOS (PRODUTO_ID, DESCRICAO_COMPLETA, DESCRICAO_REDUZIDA, CEST, CODIGONCM, ASSINA) VALUES (?, 'PRODUTO SETECENTOS', 'PROD 700', 1234567, 22021000, ?)"
				+ " ON CONFLICT DO NOTHING", PRODUTO, sign(2, "PRODUTO SETECENTOS", "PROD 700", PRODUTO));
		exec("INSERT INTO EMBALAGEM VALUES (?, 1, 'UN') ON CONFLICT DO NOTHING", PRODUTO);
		exec("INSERT INTO AUTOMACAO VALUES (?, 1, ?, 1, ?) ON CONFLICT DO NOTHING", PRODUTO, EAN, sign(4, (byte) 1, EAN));
		exec("INSERT INTO EMBALAGEM_LOJA (PRODUTO_ID, SEQUENCIA, LOJA, PRECO_VENDA, PRECO_PROMOCAO, PRECO_CLUBE, TIPO_CALCULO, ASSINA) VALUES (?, 1, 700, 75, 0, 0, 'T', ?)",
				PRODUTO, sign(7, 0.0, 0.0, 75.0));
		exec("INSERT INTO IMPOSTO_LOJA VALUES (?, 1, 700, 18, 'T', ?)", PRODUTO, sign(6, 18.0, "T"));
		// Today at midnight, for the stock row; E2 shows its quantity of 12 as +000012000.
		Date hoje = UtilDate.strToDate(UtilDate.format(new Date(), "dd/MM/yyyy"), "dd/MM/yyyy");
		exec("INSERT INTO ESTOQUE VALUES (?, 700, ?, 12, ?)", PRODUTO, hoje, sign(3, hoje, 12.0, (int) PRODUTO));
		movimento(700, 11222333000181L);
		movimento(701, 22333444000190L);
		exec("INSERT INTO VENDA VALUES (700, ?, 555, 9001)", DIA);
	}

	@AfterClass
	public static void limpar() throws Exception {
		for (String t : LOG)
			exec("DELETE FROM " + t + " WHERE " + (t.equals("LOJAS") ? "CODIGO" : "LOJA") + " BETWEEN 700 AND 799");
		exec("DELETE FROM AUTOMACAO WHERE PRODUTO_ID = ?", PRODUTO);
		exec("DELETE FROM EMBALAGEM WHERE PRODUTO_ID = ?", PRODUTO);
		exec("DELETE FROM PRODUTOS WHERE PRODUTO_ID = ?", PRODUTO);
		if (desenvolvedorNosso)
			exec("DELETE FROM DESENVOLVEDOR WHERE CNPJ = 99888777000166");
	}

	/**
	 * Builds a signature from a key byte and the listed values. Argument order and types must
	 * match what the generator recomputes; for example, loja signs the IE with its dots removed.
	 */
	private static String sign(int chave, Object... valores) {
		return new SignatureHash().generate((byte) chave, Arrays.asList(valores));
	}

	private static void exec(String sql, Object... p) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			// java.util.Date values are bound as Timestamp so the time of day is kept, which
			// EMISSAO needs.
			for (int i = 0; i < p.length; i++)
				ps.setObject(i + 1, p[i] instanceof Date ? new Timestamp(((Date) p[i]).getTime()) : p[i]);
			ps.execute();
		}
	}

	private static void loja(int loja, long cgc, String uf) throws Exception {
		String razao = "LOJA " + loja + " LTDA";
		// The stored IE has dots but is signed as digits only, the same form the U1 line prints.
		exec("INSERT INTO LOJAS (CODIGO, RAZAOSOCIAL, CGC, INSCESTADUAL, INSCMUNICIPAL, UF, ASSINA) VALUES (?, ?, ?, '110.042.490.114', '12345', ?, ?)",
				loja, razao, cgc, uf, sign(1, cgc, "110042490114", "12345", razao));
	}

	/** Um dia de vendas do PDV 1: abertura, redução Z com dois impostos, dois cupons com pagamentos e um DAV. */
	private static void movimento(int loja, long cnpj) throws Exception {
		exec("INSERT INTO ABERTURA VALUES (?, ?, 1, 1, ?, ?, 'A', 1, 'ECF-IF', 'BEMATECH', '01.00.01', ?, '1.0', ?, ?)", loja, DIA,
				FAB, MODELO, GRAVSB, MD5, sign(12, loja, DIA, 1, 1, "ECF-IF", MODELO, "BEMATECH", "A", 1, FAB));
		// Reduction 7, COO 15, CRO 2, gross 150,00, cancellations 10,00 and discounts 5,00; these
		// feed the R02 and R03 expectations.
		exec("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_CUPOM, NUM_REDUCAO, CRO, VENDA_BRUTA, CANCELAMENTOS, DESCONTOS, CANCELAMENTOSISSQN,"
				+ " DESCONTOSISSQN, ACRESCIMOSISSQN, DATAEMISSAO, MFADICIONAL, MODELOECFLIDO, NROORDEMUSUARIO, NUMERODEFABRICACAO, MD5EXEC, NOMEPAF,"
				+ " CNPJDESENVOLVEDOR, CNPJUSUARIO, ASSINA) VALUES (?, ?, 1, 15, 7, 2, 150, 10, 5, 0, 0, 0, ?, 'A', ?, 1, ?, ?, 'PAF TESTE', 99888777000166, ?, ?)",
				loja, DIA, EMISSAO, MODELO, FAB, MD5, cnpj,
				sign(20, 150.0, EMISSAO, DIA, 2, 15, 7, FAB, MD5, "PAF TESTE", 99888777000166L, cnpj));
		// Two tax rows, taxed at 18% on 120,00 and under substitution on 30,00, give the first two
		// R03 lines.
		exec("INSERT INTO IMPOSTO_DIA VALUES (?, ?, 1, 1, 'T', 18, 120, ?), (?, ?, 1, 2, 'F', 0, 30, ?)", loja, DIA,
				sign(16, 18.0, "T", 7, FAB), loja, DIA, sign(16, 0.0, "F", 7, FAB));
		exec("INSERT INTO TOTAL_PAGAMENTOS VALUES (?, ?, 1, 20, 1, 50, 0)", loja, DIA);
		// Coupons 10 and 11 each sell one unit at 75,00; coupon 11 adds 5,00 of change, so its
		// payment is 80,00. CCF is the coupon number minus 5 (5 and 6), and the pre-sale number is
		// 8991 plus the coupon (9001 and 9002).
		for (int cupom = 10; cupom <= 11; cupom++) {
			double troco = cupom == 11 ? 5 : 0;
			exec("INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, DESCONTOS, DESCONTOITEM, CANCELAMENTOS,"
					+ " ACRESCIMO, TROCO, DATAABERTURA, CPFCNPJCLIENTE, NROCCF, TIPOACRESCIMO, ASSINA, NUMERODEFABRICACAO)"
					+ " VALUES (?, ?, 1, ?, ?, 1, 75, 0, 0, 0, 0, ?, ?, 0, ?, 0, ?, ?)", loja, DIA, cupom, cupom, troco, DIA, cupom - 5,
					sign(19, 0, 0.0, 0.0, 0.0, 75.0, cupom, cupom - 5, FAB), FAB);
			exec("INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, COD_AUTOMACAO, DIG_AUTOMACAO,"
					+ " SEQUENCIA, QUANTIDADE, PRECO_VENDA, PRECO_TOTAL, DESCONTO, ALIQUOTA, PERC_IMPOSTO, TRIBUTACAO, NROCCF, ASSINA, REGRACALCULO,"
					+ " NUMERODEFABRICACAO, NUMEROPREVENDA) VALUES (?, ?, 1, ?, 1, ?, 1, ?, ?, 1, 1, 1, 75, 75, 0, 1, 18, 'T', ?, ?, 'A', ?, ?)",
					loja, DIA, cupom, cupom, PRODUTO, EAN, cupom - 5,
					sign(17, 0, 18.0, "T", 75.0, 75.0, 1.0, 1, EAN, cupom - 5, cupom, FAB), FAB, 8991L + cupom);
			exec("INSERT INTO FINALIZADORA_DET (LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, COD_FINALIZ, TIPOUSO, VALOR, CCF, GNF, ASSINA, NUMERODEFABRICACAO)"
					+ " VALUES (?, ?, 1, ?, 1, ?, 0, ?, ?, 0, ?, ?)", loja, DIA, cupom, cupom == 10 ? 1 : 2, 75 + troco, cupom - 5,
					sign(15, 0, cupom - 5, cupom, FAB, cupom == 10 ? 1 : 2, 75 + troco, DIA), FAB);
		}
		exec("INSERT INTO DAV001_EMITIDO VALUES (?, ?, 77, 150, 10, 1, 12345678909, 'CLIENTE DAV', 2, ?)", loja, DIA,
				sign(10, 150.0, DIA, 77L, 10, 1, 12345678909L, "CLIENTE DAV"));
	}

	private static String gerar(int loja, boolean redZ, Date inicio) throws Exception {
		// Reads through the Application log and main connections rather than db; the rows seeded
		// through db are already committed because JDBC auto-commit is on by default.
		RegistrosPAF paf = new RegistrosPAF(Application.getInstance().getConexaoLog(), Application.getInstance().getConexaoPrincipal());
		paf.setLoja(loja);
		paf.setPdv((short) 1);
		paf.setData(inicio);
		paf.setDatafim(DIA);
		paf.setLaudo("0203");
		paf.setRed_z(redZ);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		paf.setOut(out);
		paf.print();
		return out.toString();
	}

	/**
	 * R lines use three characters for their type and all other lines two: a line starting R03
	 * gives R03, one starting E2 gives E2. Lines are split on CRLF.
	 */
	private static List<String> tipos(String arquivo) {
		List<String> tipos = new ArrayList<String>();
		for (String linha : arquivo.split("\r\n"))
			tipos.add(linha.startsWith("R") ? linha.substring(0, 3) : linha.substring(0, 2));
		return tipos;
	}

	/**
	 * The common ECF prefix of R lines: the serial padded to 20, 'A', the model padded to 20, then
	 * 01.
	 */
	private static String ecf(String modelo) {
		return String.format("%-20s", FAB) + "A" + String.format("%-20s", modelo) + "01";
	}

	@Test
	public void registrosPafDaLojaDeSaoPaulo() throws Exception {
		String arquivo = gerar(700, false, DIA);
		assertEquals(Arrays.asList("U1", "A2", "A2", "P2", "E2", "E3", "D2", "H2", "R01", "R02", "R03", "R03", "R03", "R03",
				"R03", "R04", "R04", "R05", "R05", "R07", "R07"), tipos(arquivo));
		String hoje = UtilDate.format(new Date(), "yyyyMMdd");
		String[] l = arquivo.split("\r\n");
		assertEquals("U111222333000181110042490114  12345         " + String.format("%-50s", "LOJA 700 LTDA"), l[0]);
		assertTrue(l[1], l[1].startsWith("A220240305") && l[1].endsWith("1000000007500"));
		assertTrue(l[3], l[3].startsWith("P2112223330001817897007001001 123456722021000PRODUTO SETECENTOS")
				&& l[3].endsWith("UN    TTT1800000000007500"));
		// The barcode is EAN 789700700100 followed by digit 1, padded to 14; the stock of 12
		// prints with its sign and three decimals.
		assertEquals("E211222333000181" + "7897007001001 " + String.format("%-50s", "PRODUTO SETECENTOS") + "UN    +000012000", l[4]);
		assertEquals("E3" + String.format("%-20s", FAB) + "AECF-IF BEMATECH            " + String.format("%-20s", MODELO) + hoje + "000000", l[5]);
		assertTrue(l[6], l[6].startsWith("D211222333000181") && l[6].contains("0700000000077" + "20240305ORCAMENTO")
				&& l[6].endsWith("CLIENTE DAV" + " ".repeat(29) + "00012345678909"));
		assertEquals("H211222333000181" + String.format("%-20s", FAB) + "AECF-IF BEMATECH            " + String.format("%-20s", MODELO)
				+ "000000011000000006000000000050020240305" + "00000000000000", l[7]);
		// After the prefix come reduction 000007, COO 000000015 and CRO 000002, then the day, the
		// emission date and time, the time again, and finally 150,00 as 00000000015000 followed by
		// N.
		assertEquals("R02" + ecf(MODELO) + "000007000000015000002" + "20240305" + "20240305221000" + "221000" + "00000000015000N", l[9]);
		// Each R03 line holds a 7-character totalizer plus 13 digits in cents: T with rate 1800
		// and base 120,00 gives "T  1800" then 0000000012000. The following lines hold 30,00,
		// 50,00, the 5,00 discount and the 10,00 cancellation.
		assertEquals("R03" + ecf(MODELO) + "000007T  18000000000012000", l[10]);
		assertEquals("R03" + ecf(MODELO) + "000007F      0000000003000", l[11]);
		assertEquals("R03" + ecf(MODELO) + "000007OPNF   0000000005000", l[12]);
		assertEquals("R03" + ecf(MODELO) + "000007DT     0000000000500", l[13]);
		assertEquals("R03" + ecf(MODELO) + "000007Can-T  0000000001000", l[14]);
		assertTrue(l[17], l[17].contains("7897007001001 PRODUTO SETECENTOS"));
		assertTrue(l[20], l[20].contains("0000000008000N0000000000000"));
	}

	@Test
	public void periodoQueComecaSemAberturaUsaAPrimeiraAberturaDoPdv() throws Exception {
		String arquivo = gerar(700, false, UtilDate.strToDate("04/03/2024", "dd/MM/yyyy"));
		// E3 takes the opening of 05/03 for the blocks that rest on it; R01 reads the opening of the first day only.
		assertEquals(Arrays.asList("U1", "A2", "A2", "P2", "E2", "E3", "D2", "H2", "R02", "R03", "R03", "R03", "R03", "R03",
				"R04", "R04", "R05", "R05", "R07", "R07"), tipos(arquivo));
	}

	@Test
	public void registrosPafDaLojaDeMinasSoTemU1DavER01() throws Exception {
		String arquivo = gerar(701, false, DIA);
		// Store 701 is in MG, so only U1, D2 and R01 are written.
		assertEquals(Arrays.asList("U1", "D2", "R01"), tipos(arquivo));
		Desenvolvedor d = new Desenvolvedor(Application.getInstance().getConexaoPrincipal());
		d.carregar();
		// The developer CNPJ comes from Desenvolvedor rather than a constant, since dados keeps
		// any developer that was already registered.
		assertTrue(arquivo, arquivo.split("\r\n")[2].startsWith("R01" + String.format("%-20s", FAB) + "AECF-IF BEMATECH            "
				+ String.format("%-20s", MODELO) + "01.00.01  20230110100000001" + "22333444000190110042490114  "
				+ String.format("%014d", d.data.getCnpj())));
	}

	@Test
	public void mreDaLoja() throws Exception {
		MrePaf mre = new MrePaf(Application.getInstance().getConexaoLog(), Application.getInstance().getConexaoPrincipal());
		mre.setLoja(700);
		mre.setPdv((short) 1);
		mre.setData(DIA);
		mre.setDatafim(DIA);
		mre.setLaudo("0203");
		mre.setNomeLaudo("laudo teste");
		mre.setVersao("1.0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mre.setOut(out);
		mre.print();
		String[] l = out.toString().split("\r\n");
		// Five lines, W1 to W5.
		assertEquals(5, l.length);
		assertEquals("W111222333000181110042490114  12345         " + String.format("%-50s", "LOJA 700 LTDA"), l[0]);
		assertTrue(l[1], l[1].startsWith("W2"));
		// The laudo name is written in upper case, padded to 50: "laudo teste" becomes LAUDO
		// TESTE.
		assertEquals("W30203      " + String.format("%-50s", "LAUDO TESTE") + "1.0       ", l[2]);
		// The 555 and 9001 come from the VENDA row seeded in dados, and 7500 is the 75,00 coupon
		// value.
		assertEquals("W4" + String.format("%-20s", "MOBILE") + "A000000555" + " ".repeat(13) + "0000009001000000005" + "00000000007500"
				+ String.format("%-20s", FAB), l[3]);
		assertTrue(l[4], l[4].startsWith("W5") && l[4].endsWith("1"));
	}

	@Test
	public void linhaAlteradaFicaMarcadaPelaAssinatura() throws Exception {
		// The row now holds 151 while its signature still covers 150.0, so the fields resting on
		// it are marked.
		exec("UPDATE TOTAL_DIA SET VENDA_BRUTA = 151 WHERE LOJA = 700");
		exec("UPDATE LOJAS SET RAZAOSOCIAL = 'LOJA ALTERADA' WHERE CODIGO = 700");
		try {
			String[] l = gerar(700, false, DIA).split("\r\n");
			// The store's own signature marks the blocks that rest on U1 (P2's unit), not U1's line.
			assertEquals("U111222333000181110042490114  12345         " + String.format("%-50s", "LOJA ALTERADA"), l[0]);
			assertTrue(l[3], l[3].endsWith("UN????TTT1800000000007500"));
			// The model padded to 20 characters, with every blank replaced by '?'.
			String marcado = "MP-4000?TH?FI???????";
			// R02 shows the changed gross, 151,00 as 00000000015100, together with the marked
			// model.
			assertEquals("R02" + ecf(marcado) + "000007000000015000002" + "20240305" + "20240305221000" + "221000" + "00000000015100N", l[9]);
			assertEquals("R03" + ecf(marcado) + "000007T  18000000000012000", l[10]);
			// R04 lines come from TOTAL_CUPOM, which is untouched here, so their model stays
			// unmarked.
			assertTrue(l[15], l[15].startsWith("R04" + ecf(MODELO)));
		} finally {
			// Restores the signed values, because the other tests share the class data.
			exec("UPDATE TOTAL_DIA SET VENDA_BRUTA = 150 WHERE LOJA = 700");
			exec("UPDATE LOJAS SET RAZAOSOCIAL = 'LOJA 700 LTDA' WHERE CODIGO = 700");
		}
	}

	@Test
	public void mainComPdvZeroGeraUmArquivoPorPdvCadastrado() throws Exception {
		File pasta = new File("target/registros-paf-conf").getAbsoluteFile();
		pasta.mkdirs();
		// Copied under the name VM_VisualStore_Adm.conf into the folder that user.dir points at
		// while main runs.
		Files.copy(Paths.get("VM_Sped_WS.conf"), new File(pasta, "VM_VisualStore_Adm.conf").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		String userDir = System.getProperty("user.dir");
		InputStream in = System.in;
		// Um item do DAV da loja: o D3 sai também no arquivo do PDV 2, que não tem abertura (nem ECF) no dia.
		exec("INSERT INTO DAV001_EMITIDOPROD (LOJA, CODIGO, SEQUENCIAL, DATA_INCLUSAO, DESCRICAO, TRIBUTACAO, PERC_IMPOSTO, ASSINA)"
				+ " VALUES (700, 77, 1, ?, 'ARROZ', 'T', 18, ?)", DIA, "0".repeat(34));
		try {
			System.setProperty("user.dir", pasta.getPath());
			// Store 700, PDV 0, the same day as start and end, and 0 for the last prompt; with PDV
			// 0, main writes one file per registered PDV.
			System.setIn(new ByteArrayInputStream("700 0 05/03/2024 05/03/2024 0\n".getBytes()));
			RegistrosPAF.main(new String[0]);
		} finally {
			exec("DELETE FROM DAV001_EMITIDOPROD WHERE LOJA = 700");
			System.setIn(in);
			System.setProperty("user.dir", userDir);
			// Re-initializes from the shipped file, since main ran with a different working
			// directory and configuration.
			Application.ArquivoConf = "VM_Sped_WS.conf";
			Application.initialize();
		}
		for (String pdv : new String[] { "001", "002" }) {
			// File names are MOVECF_, the four-digit store, the three-digit PDV, then the start
			// and end days as ddMMyyyy.
			File f = new File("target", "central\\lj000700\\vmix\\paf\\\\MOVECF_0700_" + pdv + "_05032024_05032024.txt");
			assertTrue(f.getPath(), f.isFile());
			String arquivo = new String(Files.readAllBytes(f.toPath()));
			// Only PDV 1 has a reduction Z, so only its file contains R02; both files contain the
			// D3 from the store-wide DAV item.
			assertEquals(pdv.equals("001"), arquivo.contains("\r\nR02"));
			assertTrue(arquivo, arquivo.contains("\r\nD3"));
			f.delete();
		}
	}

	@Test
	public void reducaoZConverteOLogDoPdvEAssinaAsTabelas() throws Exception {
		File pasta = new File("target/central/lj000702/vmix/databsp");
		pasta.mkdirs();
		// Deleted first so UCanAccess creates the Access file anew for this run.
		File lg = new File(pasta, "LG030524.mdb");
		lg.delete();
		try (Connection mdb = DriverManager.getConnection("jdbc:ucanaccess://" + lg.getAbsolutePath() + ";newdatabaseversion=V2003");
				Statement st = mdb.createStatement()) {
			st.execute("CREATE TABLE ABERTURA (DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, NUMERODEFABRICACAO VARCHAR(20), MODELOECFLIDO VARCHAR(20),"
					+ " MFADICIONAL VARCHAR(1), NROORDEMUSUARIO INT, TIPOECFLIDO VARCHAR(7), MARCAECFLIDO VARCHAR(20), ASSINA VARCHAR(100), DATAHORAGRAVSB DATETIME)");
			st.execute("CREATE TABLE TOTAL_DIA (DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, NUM_REDUCAO INT, CRO INT, VENDA_BRUTA DOUBLE,"
					+ " DATAEMISSAO DATETIME, NROORDEMUSUARIO INT, NUMERODEFABRICACAO VARCHAR(20), ASSINA VARCHAR(100))");
			try (PreparedStatement ps = mdb.prepareStatement("INSERT INTO ABERTURA VALUES (?, 1, 1, ?, ?, 'A', 1, 'ECF-IF', 'BEMATECH', ?, ?)")) {
				ps.setTimestamp(1, new Timestamp(DIA.getTime()));
				ps.setString(2, FAB);
				ps.setString(3, MODELO);
				ps.setString(4, sign(12, 702, DIA, 1, 1, "ECF-IF", MODELO, "BEMATECH", "A", 1, FAB));
				ps.setTimestamp(5, new Timestamp(GRAVSB.getTime()));
				ps.execute();
			}
			try (PreparedStatement ps = mdb.prepareStatement("INSERT INTO TOTAL_DIA VALUES (?, 1, 30, 9, 1, 99.5, ?, 1, ?, ?)")) {
				ps.setTimestamp(1, new Timestamp(DIA.getTime()));
				ps.setTimestamp(2, new Timestamp(EMISSAO.getTime()));
				ps.setString(3, FAB);
				// TOTAL_DIA is signed with an empty MD5, an empty program name and zero CNPJs,
				// since this log table has none of those columns.
				ps.setString(4, sign(20, 99.5, EMISSAO, DIA, 1, 30, 9, FAB, "", "", 0L, 0L));
				ps.execute();
			}
		}
		String[] l = gerar(702, true, DIA).split("\r\n");
		// R02 built from the converted log: reduction 9, COO 30, CRO 1, and gross 99,50 as
		// 00000000009950.
		assertTrue(Arrays.asList(l).contains("R02" + ecf(MODELO) + "000009000000030000001" + "20240305" + "20240305221000" + "221000"
				+ "00000000009950N"));
		ResultSet rs = db.createStatement().executeQuery("SELECT CODIGO, ASSINA FROM TABELA_ALTERADA WHERE LOJA = 702 AND PDV = 1 ORDER BY CODIGO");
		List<String> assinadas = new ArrayList<String>();
		while (rs.next()) {
			assinadas.add(rs.getString(1));
			// Codes 11 and 51 must carry the TAB signature for 1, and codes 14 and 54 the one for
			// 0; the list below fixes the full set of codes written.
			if (rs.getInt(1) == 11 || rs.getInt(1) == 51)
				assertEquals(Automacao.generateSignatureTAB(1), rs.getString(2));
			if (rs.getInt(1) == 14 || rs.getInt(1) == 54)
				assertEquals(Automacao.generateSignatureTAB(0), rs.getString(2));
		}
		assertEquals(Arrays.asList("11", "12", "13", "14", "15", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60", "61", "62"),
				assinadas);
	}

	/** Blocos lidos direto (lojas 760 a 763): o ECF assinado do PDV 1 da loja. */
	private static ImpressoraData impressora(int loja) {
		// The opening is signed the same way as in movimento, but for the given store, with the
		// model padded to 20.
		return new ImpressoraData(loja, DIA, 1, 1, sign(12, loja, DIA, 1, 1, "ECF-IF", MODELO, "BEMATECH", "A", 1, FAB), "A",
				String.format("%-20s", MODELO), 1, FAB, "ECF-IF", "BEMATECH");
	}

	@Test
	public void davAlteradoOuComAssinaturaZeradaFicaMarcado() throws Exception {
		loja(760, 44555666000113L, "SP");
		Conexao log = Application.getInstance().getConexaoLog();
		// Signed with 151.0 while the row holds 150, so D2 marks the model; the items' all-zero
		// signatures mark their descriptions in D3.
		exec("INSERT INTO DAV001_EMITIDO VALUES (760, ?, 78, 150, 10, 1, 0, 'ALTERADO', 2, ?)", DIA, sign(10, 151.0, DIA, 78L, 10, 1, 0L, "ALTERADO"));
		exec("INSERT INTO DAV001_EMITIDOPROD (LOJA, CODIGO, SEQUENCIAL, DATA_INCLUSAO, DESCRICAO, TRIBUTACAO, PERC_IMPOSTO, ASSINA)"
				+ " VALUES (760, 78, 1, ?, 'ARROZ', 'T', 18, ?), (760, 78, 2, ?, 'SAL', '', 0, ?)", DIA, "0".repeat(34), DIA, "0".repeat(34));
		try {
			U1 u1 = new U1(null, false, log, 760, true, (short) 1, DIA, DIA);
			String d2 = new D2(null, false, log, 760, true, (short) 1, DIA, DIA, u1, impressora(760)).makeBlock().toString();
			assertTrue(d2, d2.contains("BEMATECH            MP-4000?TH?FI???????"));
			String[] d3 = new D3(null, false, log, 760, true, (short) 1, DIA, DIA).makeBlock().toString().split("\r\n");
			assertTrue(d3[0], d3[0].contains("ARROZ?????"));
			// Com ou sem tributação, a linha do D3 tem a mesma largura.
			assertEquals(d3[0].length(), d3[1].length());
		} finally {
			exec("DELETE FROM DAV001_EMITIDOPROD WHERE LOJA = 760");
		}
	}

	@Test
	public void acrescimoDoCupomSomaNoTotalDoR04() throws Exception {
		// Store 761 needs only this coupon, because R04 is built directly with the ECF data from
		// impressora.
		exec("INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, ACRESCIMO) VALUES (761, ?, 1, 20, 20, 1, 75, 2)", DIA);
		String r04 = new R04(null, false, Application.getInstance().getConexaoLog(), 761, true, (short) 1, DIA, DIA, impressora(761)).makeBlock().toString();
		// Total 77,00, desconto 0, acréscimo 2,00, subtotal 75,00.
		assertTrue(r04, r04.contains("00000000007700" + "0000000000000V" + "0000000000200V" + "00000000007500"));
	}

	@Test
	public void notasManuaisSoDoPeriodoEComChaveDeLarguraFixa() throws Exception {
		loja(762, 55666777000124L, "SP");
		Conexao log = Application.getInstance().getConexaoLog();
		// The third note is dated the next day, outside the period; note 1 is type 0, and notes 2
		// and 3 are type 2.
		exec("INSERT INTO NOTA_MANUAL (CODIGO, LOJA, DATA, NOTA, SERIE, TIPONOTA, SITUACAO, VALORFINAL) VALUES (762001, 762, ?, 1, 'D', 0, 1, 10),"
				+ " (762002, 762, ?, 2, 'D', 2, 1, 10), (762003, 762, ?, 3, 'D', 2, 1, 10)", DIA, DIA, UtilDate.addDiasData(DIA, 1));
		exec("INSERT INTO NOTA_MANUAL_PROD (CODIGO, SEQUENCIAL, DESCPRODUTO, TIPO_ALIQUOTA) VALUES (762001, 1, 'A', 'T'), (762002, 1, 'B', 'T'), (762003, 1, 'C', 'T')");
		try {
			U1 u1 = new U1(null, false, log, 762, true, (short) 1, DIA, DIA);
			for (Block b : new Block[] { new J1(null, false, log, 762, true, (short) 1, DIA, DIA, u1), new J2(null, false, log, 762, true, (short) 1, DIA, DIA, u1) }) {
				String[] l = b.makeBlock().toString().split("\r\n");
				// A nota do dia seguinte fica fora; a de tipo 0 tem a largura da de tipo 2.
				assertEquals(l[0].length(), l[1].length());
				assertEquals(2, l.length);
			}
		} finally {
			exec("DELETE FROM NOTA_MANUAL_PROD WHERE CODIGO BETWEEN 762001 AND 762003");
			exec("DELETE FROM NOTA_MANUAL WHERE LOJA = 762");
		}
	}

	@Test
	public void produtoComDuasEmbalagensSaiUmaVezNoP2() throws Exception {
		loja(763, 66777888000135L, "SP");
		// A second packaging, CX, for the same product; P2 still writes one line, with the first
		// packaging, UN.
		exec("INSERT INTO EMBALAGEM VALUES (?, 2, 'CX')", PRODUTO);
		exec("INSERT INTO EMBALAGEM_LOJA (PRODUTO_ID, SEQUENCIA, LOJA, PRECO_VENDA, TIPO_CALCULO) VALUES (?, 1, 763, 75, 'T')", PRODUTO);
		exec("INSERT INTO IMPOSTO_LOJA VALUES (?, 1, 763, 18, 'T', '')", PRODUTO);
		try {
			Conexao log = Application.getInstance().getConexaoLog();
			U1 u1 = new U1(null, false, log, 763, false, (short) 1, DIA, DIA);
			String[] l = new P2(null, false, log, 763, false, (short) 1, DIA, DIA, u1).makeBlock().toString().split("\r\n");
			assertEquals(1, l.length);
			assertTrue(l[0], l[0].endsWith("UN    TTT1800000000007500"));
		} finally {
			exec("DELETE FROM EMBALAGEM WHERE PRODUTO_ID = ? AND SEQUENCIA = 2", PRODUTO);
		}
	}

	@Test
	public void semDesenvolvedorCadastradoOArquivoNaoSaiPelaMetade() throws Exception {
		List<Object[]> devs = new ArrayList<Object[]>();
		// Every developer row is copied so that the finally block can put them all back.
		ResultSet rs = db.createStatement().executeQuery("SELECT * FROM DESENVOLVEDOR");
		while (rs.next())
			devs.add(new Object[] { rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4), rs.getObject(5), rs.getObject(6) });
		exec("DELETE FROM DESENVOLVEDOR");
		MrePaf mre = new MrePaf(Application.getInstance().getConexaoLog(), Application.getInstance().getConexaoPrincipal());
		mre.setLoja(700);
		mre.setPdv((short) 1);
		mre.setData(DIA);
		mre.setDatafim(DIA);
		mre.setOut(new ByteArrayOutputStream());
		try {
			// R01 (movimento) e W2 (MRE) não se escrevem sem o desenvolvedor.
			for (Impressao i : new Impressao[] { () -> gerar(700, false, DIA), mre::print }) {
				try {
					i.imprimir();
					fail();
				} catch (RuntimeException e) {
					assertEquals("Desenvolvedor do PAF-ECF não cadastrado.", e.getMessage());
				}
			}
		} finally {
			for (Object[] d : devs)
				exec("INSERT INTO DESENVOLVEDOR VALUES (?, ?, ?, ?, ?, ?)", d);
		}
	}

	/**
	 * A callback whose single method may throw checked exceptions, letting a lambda around gerar
	 * and the method reference mre::print share one loop.
	 */
	interface Impressao {
		void imprimir() throws Exception;
	}

	@Test
	public void reducaoZComLogDoPdvIlegivelNaoGeraOArquivo() throws Exception {
		loja(764, 44555666000110L, "SP");
		File lg = new File("target/central/lj000764/vmix/databsp/LG030524.mdb");
		lg.getParentFile().mkdirs();
		// Two bytes that do not form an Access database; generation must fail with IOException
		// rather than write a file.
		Files.write(lg.toPath(), "LG".getBytes());
		try {
			gerar(764, true, DIA);
			fail();
		} catch (IOException e) {
		} finally {
			lg.delete();
		}
	}

	@Test
	public void semAPastaDoLogDeTrabalhoOArquivoSaiAssimMesmo() throws Exception {
		File log = new File("C:/visualstore/vmix/log");
		// The files go first because File.delete cannot remove a folder that still has entries.
		for (File f : log.listFiles())
			f.delete();
		log.delete();
		// Como na primeira construção de uma execução do console: nenhum escritor de log anterior.
		RegistrosPAF.arq = null;
		MrePaf.arq = null;
		try {
			assertTrue(gerar(700, false, DIA).startsWith("U1"));
			new MrePaf(Application.getInstance().getConexaoLog(), Application.getInstance().getConexaoPrincipal());
		} finally {
			log.mkdirs();
		}
	}
}

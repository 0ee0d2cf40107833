/*
 * Runs the Bloco X senders and the answer registrar against a local SOAP server started on port 0
 * with a fixed answer delay. The conf is rewritten to point its Recepcao address at that server
 * and its central folder at a temporary directory. Fixtures go in through a plain JDBC connection,
 * while the code under test uses the application's connections. Stores 301 to 304 and products
 * 300101 and 300102 are deleted before and after the class. Each test inserts an export row in
 * situation 3, keyed by store, PDV and date, runs the code, then reads situation, message, receipt
 * and files.
 */
package br.com.brivavel.sped.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.monitory.ProcessoData;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.estoque.Estoque;
import br.com.brivavel.sped.negocio.estoque.EstoqueDAO;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;
import br.com.brivavel.sped.wsdl.RecepcaoSoapProxy;
import br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.DadosEstoque.Produtos.Produto;
import br.com.maxicode.core.Conexao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sefaz.ServidorSefaz;

/**
 * Bloco X transmission against the SEF-SC stand-in: Redução Z sent, registered and polled to
 * success, monthly stock sent, a Redução Z failing validation (situation 2), and the answer
 * registration under them. Stores 301-304.
 */
public class BlocoXTransmissaoTest {
	/**
	 * Passed to the server. The Redução Z test sleeps this long before polling and then expects
	 * the receipt to be processed.
	 */
	private static final long ATRASO_MS = 1500;
	private static final int LOJA_Z = 301, LOJA_ESTOQUE = 302, LOJA_INVALIDA = 303, LOJA_RESPOSTAS = 304;
	private static final int[] LOJAS = { LOJA_Z, LOJA_ESTOQUE, LOJA_INVALIDA, LOJA_RESPOSTAS };

	private static ServidorSefaz sefaz;
	private static Path central;
	private static Connection db;
	/**
	 * Default, log and INTEGRACAO connections, in the order that ProcessoData and ReducaoZ take
	 * them.
	 */
	private static Conexao conBsp, conLog, conInt;
	private static Date data;

	@BeforeClass
	public static void iniciar() throws Exception {
		central = Files.createTempDirectory("central");
		sefaz = new ServidorSefaz(0, Files.createTempDirectory("sefaz").toFile(), ATRASO_MS);
		// The conf is rewritten and loaded before any application connection is taken.
		usarConf(endereco());
		// A plain JDBC connection, apart from the application's, used only by exec and texto.
		db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/vm_sped_ws", "postgres", "");
		conBsp = Application.getInstance().getNovaConexao();
		conLog = Application.getInstance().getNovaConexaoLog();
		conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		// Three days ago. Formatting and parsing drops the time, so keys and folders use a whole
		// day.
		data = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		// Cleans first, in case an earlier run stopped before its own cleanup.
		limpar();
		for (int loja : LOJAS) {
			exec("INSERT INTO LOJAS (CODIGO, INSCESTADUAL, UF) VALUES (?, ?, 'SC')", loja, "251.234.567");
			exec("INSERT INTO CONFIG_BLOCOX (LOJA, NUM_PDV, DATA_INI, NROCREDENCIAMENTO) VALUES (?, 1, ?, 123456789012345)", loja, ts(data));
		}
		// Items sold total 60 + 35 = 95. Store 301 gets a matching base of 95.00; store 303 gets
		// 90.00, which validation must find divergent.
		movimentoDia(LOJA_Z, 95.00);
		movimentoDia(LOJA_INVALIDA, 90.00);
		exec("INSERT INTO VW_ESTOQUE_CONSOLIDADO (LOJA, DATA, PRODUTO_ID, DESCRICAO_COMPLETA, CODIGO_AUTOMACAO, CEST, CODIGONCM,"
				+ " QUANTIDADE, QUANTIDADETOTALAQUISICAO, UNIDADE, VALORUNITARIO, VALORTOTALAQUISICAO, VALORTOTALICMSDEBITOFORNECEDOR,"
				+ " VALORBASECALCULOICMSST, VALORTOTALICMSST, SITUACAOTRIBUTARIA, ALIQUOTA, ISARREDONDADO, IPPT)"
				+ " VALUES (?, ?, 300101, 'CAFÉ TORRADO 500G', 7890000300101, '1709600', 9012100, 12, 20, 'UN', 10.5, 210, 35.7, 0, 0, '00', 17, 0, 0)",
				LOJA_ESTOQUE, ts(data));
	}

	@AfterClass
	public static void terminar() throws Exception {
		limpar();
		sefaz.parar();
		db.close();
		// Reloads the default conf, so later classes do not use the temporary one.
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
	}

	/** Sent: 3 -> 0 with the receipt registered and the files written, then polled to 1. */
	@Test
	public void reducaoZEnviadaRegistradaEConsultadaComSucesso() throws Exception {
		long chave = exportacao(LOJA_Z, 1, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		new ReducaoZ().processa(processo(LOJA_Z, 1));

		// Situation 0 is sent and waiting for processing.
		assertEquals(0, situacao(chave));
		String recibo = texto("SELECT CODIGO_RETORNO FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE = ?", chave);
		assertTrue(recibo.matches("[0-9]+"));
		File pdv = new File(pastaDia(LOJA_Z), "001");
		// The folder follows the movement date, but the file name carries today's date.
		String envio = new String(Files.readAllBytes(new File(pdv, "Arquivos com Informações da Redução Z do PAF-ECF/Redução Z "
				+ new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(envio.contains("<Nome>T1700</Nome>") && envio.contains("SignatureValue"));
		assertTrue(new File(pdv, "Recibos dos Arquivos com Informações da Redução Z do PAF-ECF/Aguardando processamento").list().length == 1);

		Thread.sleep(ATRASO_MS);
		// This constructor takes the connections, store and PDV directly instead of a
		// ProcessoData.
		new ReducaoZ(conBsp, conLog, conInt, LOJA_Z, 1).consulta();
		assertEquals(1, situacao(chave));
		assertEquals("Arquivo processado com sucesso.", mensagem(chave));
		assertTrue(new File(pdv, "Recibos dos Arquivos com Informações da Redução Z do PAF-ECF/Processado com sucesso").list().length == 1);
	}

	/** The month's stock of the store is sent and waits for processing. */
	@Test
	public void estoqueEnviado() throws Exception {
		// Stock is sent per store, with PDV 0.
		long chave = exportacao(LOJA_ESTOQUE, 0, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
		new Estoque().processa(processo(LOJA_ESTOQUE, 0));

		assertEquals(0, situacao(chave));
		assertEquals("Arquivo aguardando processamento.", mensagem(chave));
		File envio = new File(pastaDia(LOJA_ESTOQUE), "000/Arquivos com Informações do Estoque Mensal do Estabelecimento/Estoque Mensal "
				+ new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".xml");
		String xml = new String(Files.readAllBytes(envio.toPath()), StandardCharsets.UTF_8);
		// The accent is expected to be dropped ("CAFÉ" becomes "CAFE"), and the dots removed from
		// the state registration ("251.234.567" becomes "251234567").
		assertTrue(xml.contains("<Descricao>CAFE TORRADO 500G</Descricao>") && xml.contains("<Ie>251234567</Ie>"));
	}

	/** A product with no tax situation is listed ("?") instead of aborting the stock message. */
	@Test
	public void estoqueComSituacaoTributariaNulaListaOProduto() throws Exception {
		Calendar dia = Calendar.getInstance();
		dia.setTime(data);
		// The day after data, with a config row of its own, so the DAO reads only this day's
		// product.
		dia.add(Calendar.DAY_OF_MONTH, 1);
		exec("INSERT INTO CONFIG_BLOCOX (LOJA, NUM_PDV, DATA_INI, NROCREDENCIAMENTO) VALUES (?, 1, ?, 123456789012345)", LOJA_ESTOQUE, ts(dia.getTime()));
		// Only a few columns are filled; SITUACAOTRIBUTARIA stays null.
		exec("INSERT INTO VW_ESTOQUE_CONSOLIDADO (LOJA, DATA, PRODUTO_ID, DESCRICAO_COMPLETA, QUANTIDADE, ALIQUOTA) VALUES (?, ?, 300102, 'ACUCAR', 5, 7)",
				LOJA_ESTOQUE, ts(dia.getTime()));
		EstoqueDAO dao = new EstoqueDAO(conBsp, conInt, LOJA_ESTOQUE, dia, dia);
		dao.carregarEstoque();
		Produto produto = dao.getEstoque().getMensagem().getDadosEstoque().getProdutos().getProduto().get(0);
		// A null tax situation becomes "?", and a rate of 7 is written with a decimal comma as
		// "7,00".
		assertEquals("ACUCAR ? 7,00", produto.getDescricao() + " " + produto.getSituacaoTributaria() + " " + produto.getAliquota());
	}

	/** Totals that do not match the log: nothing is sent, situation 2 with the validation message. */
	@Test
	public void reducaoZQueNaoPassaNaValidacaoFicaComErro() throws Exception {
		long chave = exportacao(LOJA_INVALIDA, 1, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		new ReducaoZ().processa(processo(LOJA_INVALIDA, 1));

		assertEquals(2, situacao(chave));
		// The validation text joins its lines with CRLF and compares the log value, 90.0, with the
		// Bloco X value, 95.0.
		assertEquals("XML não transmitido para a SeFaz, pois não passou na validação abaixo:\r\n"
				+ " IMPOSTO T1700 DIVERGENTE. Valor consistencia: 90.0. Valor Bloco X: 95.0", mensagem(chave));
		// A failed validation writes no file for the PDV.
		assertFalse(new File(pastaDia(LOJA_INVALIDA), "001/Arquivos com Informações da Redução Z do PAF-ECF").exists());
	}

	/**
	 * Each answer code sets its situation (an unknown code with no receipt is an error), the
	 * receipt is kept, and a long message is stored in chunks of 254 then 255 characters.
	 */
	@Test
	public void registraCadaRespostaEDivideAMensagem() throws Exception {
		long chave = exportacao(LOJA_RESPOSTAS, 1, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		Atualizador atualizador = new Atualizador(conInt, data, LOJA_RESPOSTAS, 1, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		// Each row holds an answer code, a receipt and the expected situation. Code 9, with
		// receipt "Não gerado", must give situation 2.
		String[][] casos = { { "0", "77", "0" }, { "1", "77", "1" }, { "2", "77", "2" }, { "9", "Não gerado", "2" } };
		for (String[] caso : casos) {
			atualizador.registra(resposta(caso[1], caso[0], "Mensagem " + caso[0]));
			assertEquals(Integer.parseInt(caso[2]), situacao(chave));
			// The receipt is rewritten on each answer, so it always matches the latest case.
			assertEquals(caso[1], texto("SELECT CODIGO_RETORNO FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE = ?", chave));
		}
		StringBuilder longa = new StringBuilder();
		// 600 characters, cycling a to z.
		for (int i = 0; i < 600; i++) {
			longa.append((char) ('a' + i % 26));
		}
		atualizador.registra(resposta("78", "2", longa.toString()));
		// 600 = 254 + 255 + 91: the first chunk is one character shorter, then chunks of 255
		// follow, in SEQUENCIAL order.
		assertEquals("254,255,91", texto("SELECT STRING_AGG(CAST(LENGTH(CORPO) AS varchar), ',' ORDER BY SEQUENCIAL)"
				+ " FROM EXPORTACAO_FISCAL_MENSAGEM WHERE CHAVE = ?", chave));
		// Joined in order, the chunks give back the whole text.
		assertEquals(longa.toString(), mensagem(chave));
		// The XML is cut short and cannot be loaded, so the situation becomes 2 with a load-error
		// message.
		atualizador.registra("<Resposta><Recibo>");
		assertEquals(2, situacao(chave));
		assertTrue(mensagem(chave).startsWith("Erro ao carregar XML de recibo."));
	}

	/** A Recepcao address in the conf that is no URL: the call fails with its cause; a given address still works. */
	@Test
	public void enderecoDaRecepcaoInvalido() throws Exception {
		// A conf with an empty Recepcao address. The finally block restores the server's address,
		// so later tests still send to it.
		usarConf("");
		String resposta = null;
		RemoteException erro = null;
		try {
			// A proxy given an explicit address still answers. The no-argument proxy, with the
			// empty address in the conf, is expected to throw a RemoteException caused by a
			// ServiceException.
			resposta = new RecepcaoSoapProxy(endereco()).consultar("1");
			new RecepcaoSoapProxy().consultar("1");
		} catch (RemoteException e) {
			erro = e;
		} finally {
			usarConf(endereco());
		}
		assertTrue(resposta, resposta.contains("Recibo 1 não encontrado."));
		assertTrue(String.valueOf(erro), erro.getCause() instanceof ServiceException);
	}

	// ---- helpers

	private static String endereco() {
		// The port is the one the server took when started on port 0.
		return "http://127.0.0.1:" + sefaz.getPorta() + "/wsDfeSiv/Recepcao.asmx";
	}

	/** Conf of the root with the given Recepcao address and a temporary central folder. */
	private static void usarConf(String recepcao) throws Exception {
		// Both keys are removed and then added back, so each appears exactly once whatever the
		// root conf holds.
		List<String> linhas = new ArrayList<String>(Files.readAllLines(Paths.get("VM_Sped_WS.conf"), StandardCharsets.UTF_8));
		linhas.removeIf(l -> l.startsWith("GERAL.RECEPCAO_ADRESS=") || l.startsWith("GERAL.PATHCENTRAL="));
		linhas.add("GERAL.RECEPCAO_ADRESS=" + recepcao);
		linhas.add("GERAL.PATHCENTRAL=" + central);
		Path conf = Files.createTempFile("vm_sped_ws", ".conf");
		Files.write(conf, linhas, StandardCharsets.UTF_8);
		// The temporary file becomes the application's conf, and initialize reloads it.
		Application.ArquivoConf = conf.toString();
		Application.initialize();
	}

	/** A day of one PDV: sold items of 60.00 and 35.00, one cancelled of 5.00, tax base as given. */
	private static void movimentoDia(int loja, double baseImposto) throws Exception {
		exec("INSERT INTO ABERTURA (LOJA, DATA, NUM_PDV, NUMERODEFABRICACAO, MODELOECFLIDO) VALUES (?, ?, 1, 'BE0910SC000000000301', 'MP-4000 TH FI')", loja, ts(data));
		exec("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_CUPOM, CRO, NUM_REDUCAO, GT_FINAL, VENDA_BRUTA, CANCELAMENTOS, DESCONTOS)"
				+ " VALUES (?, ?, 1, 25, 1, 12, 15000.00, 100.00, 5.00, 0)", loja, ts(data));
		exec("INSERT INTO IMPOSTO_DIA (LOJA, DATA, NUM_PDV, COD_IMPOSTO, TRIBUTACAO, ALIQUOTA, BASE_CALCULO) VALUES (?, ?, 1, 1, 'T', 17, ?)", loja, ts(data), baseImposto);
		exec("INSERT INTO EVENTO (LOJA, DATA, PDV, EVENTO_CUPOM, EVENTO_NSU, TIPOEVENTO) VALUES (?, ?, 1, 1, 1, 3), (?, ?, 1, 2, 1, 2)", loja, ts(data), loja, ts(data));
		// Each item is number, product, quantity, total and cancelled flag: 60 and 35 sold plus 5
		// cancelled, which matches VENDA_BRUTA 100.00 and CANCELAMENTOS 5.00.
		Object[][] itens = { { 1, 300101L, 1.0, 60.00, 0 }, { 2, 300102L, 2.0, 35.00, 0 }, { 3, 300102L, 1.0, 5.00, 1 } };
		for (Object[] i : itens) {
			exec("INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, SEQUENCIA, QUANTIDADE,"
					+ " PRECO_TOTAL, DESCONTO, ALIQUOTA, CANCELADO) VALUES (?, ?, 1, 24, ?, 1, 1, ?, 1, ?, ?, 0, 1, ?)", loja, ts(data), i[0], i[1], i[2], i[3], i[4]);
		}
		// Product rows are shared by stores 301 and 303. NOT EXISTS lets the second call skip what
		// the first one inserted.
		for (long p : new long[] { 300101, 300102 }) {
			exec("INSERT INTO PRODUTOS (PRODUTO_ID, DESCRICAO_COMPLETA, CEST, CODIGONCM, DIGITO_ID) SELECT ?, 'PRODUTO ' || ?, 1709600, 9012100, 7"
					+ " WHERE NOT EXISTS (SELECT 1 FROM PRODUTOS WHERE PRODUTO_ID = ?)", p, p, p);
			exec("INSERT INTO EMBALAGEM (PRODUTO_ID, SEQUENCIA, DESCRICAO) SELECT ?, 1, 'UN' WHERE NOT EXISTS (SELECT 1 FROM EMBALAGEM WHERE PRODUTO_ID = ?)", p, p);
			exec("INSERT INTO AUTOMACAO (PRODUTO_ID, SEQ_EMBALAGEM, CODIGO_AUTOMACAO, GTIN_PRINCIPAL) SELECT ?, 1, ?, ?"
					+ " WHERE NOT EXISTS (SELECT 1 FROM AUTOMACAO WHERE PRODUTO_ID = ?)", p, 7890000000000L + p, 7890000000000L + p, p);
		}
	}

	/**
	 * Message, send and log rows are found through the store's export keys, so they are deleted
	 * before EXPORTACAO_FISCAL. Log rows are matched by the text "CHAVE = " followed by the key.
	 */
	private static void limpar() throws Exception {
		for (int loja : LOJAS) {
			exec("DELETE FROM EXPORTACAO_FISCAL_MENSAGEM WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA = ?)", loja);
			exec("DELETE FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA = ?)", loja);
			exec("DELETE FROM LOG_ALTERACAO WHERE CONDICAO IN (SELECT 'CHAVE = ' || CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA = ?)", loja);
			for (String t : new String[] { "EXPORTACAO_FISCAL", "LOJAS", "CONFIG_BLOCOX", "ABERTURA", "TOTAL_DIA", "IMPOSTO_DIA", "EVENTO",
					"ITEM_VENDA", "VW_ESTOQUE_CONSOLIDADO" }) {
				// LOJAS is keyed by CODIGO; every other table in the list is keyed by LOJA.
				exec("DELETE FROM " + t + " WHERE " + (t.equals("LOJAS") ? "CODIGO" : "LOJA") + " = ?", loja);
			}
		}
		for (String t : new String[] { "PRODUTOS", "EMBALAGEM", "AUTOMACAO" }) {
			exec("DELETE FROM " + t + " WHERE PRODUTO_ID IN (300101, 300102)");
		}
	}

	private static long exportacao(int loja, int pdv, EnumProcessoBlocoX tipo) throws Exception {
		// Store, PDV as three digits, then ddMMyyyy. Store 301 with PDV 1 gives "301001" followed
		// by eight date digits: 14 digits, which fit in a long.
		long chave = Long.parseLong(loja + String.format("%03d", pdv) + new SimpleDateFormat("ddMMyyyy").format(data));
		exec("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES (?, ?, ?, ?, 3, ?)",
				chave, loja, ts(data), pdv, tipo.getTipoCadastro());
		return chave;
	}

	private static ProcessoData processo(int loja, int pdv) {
		ProcessoData p = new ProcessoData(conBsp, conLog, conInt);
		p.setData(data);
		p.setLoja(loja);
		p.setNumPdv(pdv);
		return p;
	}

	private static File pastaDia(int loja) {
		// "lj" plus the store as six digits (301 gives lj000301), then yyyyMM/dd of the movement
		// date.
		return new File(central.toFile(), String.format("lj%06d/vmix/Doc/PAF-ECF/BlocoX/", loja)
				+ new SimpleDateFormat("yyyyMM/dd").format(data));
	}

	private static int situacao(long chave) throws Exception {
		// Cast to text so texto can read it. A missing row gives null, and parseInt then throws.
		return Integer.parseInt(texto("SELECT CAST(SITUACAO AS varchar) FROM EXPORTACAO_FISCAL WHERE CHAVE = ?", chave));
	}

	private static String mensagem(long chave) throws Exception {
		// Chunks are joined in SEQUENCIAL order; the result is null when there is none.
		return texto("SELECT STRING_AGG(CORPO, '' ORDER BY SEQUENCIAL) FROM EXPORTACAO_FISCAL_MENSAGEM WHERE CHAVE = ?", chave);
	}

	private static String resposta(String recibo, String codigo, String mensagem) {
		// A minimal answer with an empty processing description.
		return "<Resposta><Recibo>" + recibo + "</Recibo><SituacaoProcessamentoCodigo>" + codigo + "</SituacaoProcessamentoCodigo>"
				+ "<SituacaoProcessamentoDescricao/><Mensagem>" + mensagem + "</Mensagem></Resposta>";
	}

	private static Timestamp ts(Date d) {
		return new Timestamp(d.getTime());
	}

	/**
	 * Binds the parameters in order, from index 1; the update count is ignored.
	 */
	private static void exec(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	private static String texto(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first column of the first row, or null when there is no row.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}

/*
 * Runs the console mains QG_RECONSULTA, QG_RESGATACODIGORETORNO, QG_REDUCAOZ and QG_DIVERGENCIA
 * against the integration database and checks the rows or CSV they leave behind. limpa runs before
 * and after every test and removes all rows for stores 610 to 619 and for the two test products,
 * so each test seeds only what it needs. Receipt files are written under per-store Sucesso folders
 * and removed in finally blocks. Console input is fed by replacing System.in and restoring it
 * afterwards.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Consoles QG rodados pelo main, da pasta do projeto, nas lojas 610-619 em 01/08/2018.
 */
public class QGTest {
	/**
	 * SQL fragments appended after a column name; the range must cover every store the tests
	 * insert, or limpa leaves rows behind.
	 */
	private static final String FAIXA = " BETWEEN 610 AND 619";
	private static final String PRODUTOS = " IN (6120001, 6120002)";
	/**
	 * Appended to each store's root folder; it ends in the Sucesso folder that
	 * QG_RESGATACODIGORETORNO reads.
	 */
	private static final String SUCESSO = "\\vmix\\Doc\\PAF-ECF\\BlocoX\\201808\\01\\Recibos dos Arquivos com Informações da Redução Z do PAF-ECF\\Sucesso";
	private Conexao con;

	private void sql(String sql) {
		// A negative result from executeSQL fails the test, with the statement as the message.
		assertTrue(sql, con.executeSQL(sql) >= 0);
	}

	/**
	 * Returns column V of the first row, or null when the query yields no rows; every query here
	 * aliases its value as V for this.
	 */
	private String valor(String sql) {
		IRecordSet rst = con.getRecordSet(sql);
		try {
			return rst.next() ? rst.getString("V") : null;
		} finally {
			rst.close();
		}
	}

	@Before
	@After
	public void limpa() {
		// Opened once and reused by later calls on the same instance; JUnit creates a new instance
		// for each test.
		if (con == null) con = Application.getInstance().getNovaConexao("INTEGRACAO");
		// Child rows go first, because their subqueries find keys through EXPORTACAO_FISCAL, which
		// must still hold the store's rows.
		sql("DELETE FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA" + FAIXA + ")");
		sql("DELETE FROM EXPORTACAO_FISCAL_MENSAGEM WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA" + FAIXA + ")");
		for (String t : new String[] {"EXPORTACAO_FISCAL", "CONFIG_BLOCOX", "ABERTURA", "TOTAL_DIA", "EVENTO", "IMPOSTO_DIA", "ITEM_VENDA", "TOTAL_CUPOM"}) {
			sql("DELETE FROM " + t + " WHERE LOJA" + FAIXA);
		}
		sql("DELETE FROM LOJAS WHERE CODIGO" + FAIXA);
		sql("DELETE FROM PRODUTOS WHERE PRODUTO_ID" + PRODUTOS);
		sql("DELETE FROM EMBALAGEM WHERE PRODUTO_ID" + PRODUTOS);
	}

	@Test
	public void reconsultaCopiaOReciboDasMensagensErro3001() throws Exception {
		sql("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES"
				+ " (61000101082018, 610, '2018-08-01', 1, 2, 11), (61000201082018, 610, '2018-08-01', 2, 2, 11)");
		sql("INSERT INTO EXPORTACAO_FISCAL_ENVIO (CHAVE, CODIGO_RETORNO) VALUES (61000101082018, 'Não gerado'), (61000201082018, 'Não gerado')");
		// rpad pads the message to 184 characters, so the receipt occupies characters 185 to 191.
		// Only the error 3001 row gets its CODIGO_RETORNO replaced; the error 1002 row keeps the
		// placeholder text.
		sql("INSERT INTO EXPORTACAO_FISCAL_MENSAGEM (CHAVE, SEQUENCIAL, CORPO) VALUES"
				+ " (61000101082018, 1, rpad('Erro 3001: Arquivo já transmitido para o ECF e a data. Recibo anterior:', 184) || '6100011'),"
				+ " (61000201082018, 1, 'Erro 1002: Assinatura inválida.')");

		QG_RECONSULTA.main(new String[0]);

		assertEquals("6100011", valor("SELECT CODIGO_RETORNO AS V FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE = 61000101082018"));
		assertEquals("Não gerado", valor("SELECT CODIGO_RETORNO AS V FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE = 61000201082018"));
	}

	/** Cada loja ativa de SC lê a sua pasta Sucesso; a pasta da loja 613 (PR) não é lida. */
	@Test
	public void resgataRegistraOsRecibosDaPastaSucessoDeCadaLoja() throws Exception {
		sql("INSERT INTO LOJAS (CODIGO, UF, ATIVO) VALUES (611, 'SC', 1), (613, 'PR', 1)");
		sql("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES"
				+ " (61100101082018, 611, '2018-08-01', 1, 0, 11), (61100201082018, 611, '2018-08-01', 2, 0, 11), (61300101082018, 613, '2018-08-01', 1, 0, 11)");
		sql("INSERT INTO EXPORTACAO_FISCAL_ENVIO (CHAVE) VALUES (61100101082018), (61100201082018), (61300101082018)");
		// File names are RZ_, the six-digit store, the three-digit PDV and ddMMyyyy; PDV 1 holds a
		// success response and PDV 2 an error response.
		File pasta = new File("C:\\VisualStore\\lj000611" + SUCESSO), pastaPr = new File("C:\\VisualStore\\lj000613" + SUCESSO);
		File ok = new File(pasta, "RZ_000611_001_01082018.xml"), erro = new File(pasta, "RZ_000611_002_01082018.xml");
		File pr = new File(pastaPr, "RZ_000613_001_01082018.xml");
		// Faz a pasta que falta de cada loja ativa de SC e a da 613.
		List<File> feitos = new ArrayList<>(Arrays.asList(ok, erro, pr));
		List<File> pastas = new ArrayList<>(Arrays.asList(pastaPr));
		IRecordSet lojas = con.getRecordSet("SELECT lpad(CODIGO::text, 6, '0') AS V FROM LOJAS WHERE ATIVO = 1 AND UF = 'SC'");
		while (lojas.next())
			pastas.add(new File("C:\\VisualStore\\lj" + lojas.getString("V") + SUCESSO));
		lojas.close();
		// mkdir returns true only for a folder it created, so folders that already existed are
		// never deleted. Folders are added after the files, so the finally loop empties each
		// folder before deleting it.
		for (File p : pastas)
			if (p.mkdir()) feitos.add(p);
		try {
			Files.write(ok.toPath(), Arrays.asList("<Resposta>", "<Recibo>6110011</Recibo><SituacaoProcessamentoCodigo>1</SituacaoProcessamentoCodigo>",
					"<Mensagem>Arquivo processado com sucesso.</Mensagem></Resposta>"));
			Files.write(erro.toPath(), Arrays.asList("<Resposta><Recibo>6110021</Recibo><SituacaoProcessamentoCodigo>2</SituacaoProcessamentoCodigo>"
					+ "<Mensagem>Erro 1002: Assinatura inválida.</Mensagem></Resposta>"));
			// Store 613 also gets a valid success file, so an unchanged SITUACAO 0 shows that its
			// folder was skipped, not that a file was missing.
			Files.copy(ok.toPath(), pr.toPath());

			QG_RESGATACODIGORETORNO.main(new String[0]);
		} finally {
			for (File f : feitos)
				f.delete();
		}

		// The success file sets SITUACAO 1, stores the receipt and writes the message; the error
		// file sets SITUACAO 2 with its own receipt.
		assertEquals("1 6110011 Arquivo processado com sucesso.", valor("SELECT E.SITUACAO || ' ' || EE.CODIGO_RETORNO || ' ' || M.CORPO AS V FROM EXPORTACAO_FISCAL E"
				+ " JOIN EXPORTACAO_FISCAL_ENVIO EE ON EE.CHAVE = E.CHAVE JOIN EXPORTACAO_FISCAL_MENSAGEM M ON M.CHAVE = E.CHAVE WHERE E.CHAVE = 61100101082018"));
		assertEquals("2 6110021", valor("SELECT E.SITUACAO || ' ' || EE.CODIGO_RETORNO AS V FROM EXPORTACAO_FISCAL E"
				+ " JOIN EXPORTACAO_FISCAL_ENVIO EE ON EE.CHAVE = E.CHAVE WHERE E.CHAVE = 61100201082018"));
		assertEquals("0", valor("SELECT SITUACAO AS V FROM EXPORTACAO_FISCAL WHERE CHAVE = 61300101082018"));
	}

	/** Uma loja ativa de SC sem a pasta Sucesso (614) não impede o registro das outras (615). */
	@Test
	public void resgataSegueDepoisDeUmaLojaSemPasta() throws Exception {
		sql("INSERT INTO LOJAS (CODIGO, UF, ATIVO) VALUES (614, 'SC', 1), (615, 'SC', 1)");
		sql("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES (61500101082018, 615, '2018-08-01', 1, 0, 11)");
		sql("INSERT INTO EXPORTACAO_FISCAL_ENVIO (CHAVE) VALUES (61500101082018)");
		File pasta = new File("C:\\VisualStore\\lj000615" + SUCESSO), ok = new File(pasta, "RZ_000615_001_01082018.xml");
		// mkdir must succeed, so the folder must not exist yet; store 614 gets no folder at all.
		assertTrue(pasta.mkdir());
		try {
			Files.write(ok.toPath(), Arrays.asList("<Resposta><Recibo>6150011</Recibo><SituacaoProcessamentoCodigo>1</SituacaoProcessamentoCodigo></Resposta>"));
			QG_RESGATACODIGORETORNO.main(new String[0]);
		} finally {
			ok.delete();
			pasta.delete();
		}
		assertEquals("1 6150011", valor("SELECT E.SITUACAO || ' ' || EE.CODIGO_RETORNO AS V FROM EXPORTACAO_FISCAL E"
				+ " JOIN EXPORTACAO_FISCAL_ENVIO EE ON EE.CHAVE = E.CHAVE WHERE E.CHAVE = 61500101082018"));
	}

	/** QG_REDUCAOZ: o envio (1) antes de uma consulta (2) pede a consulta e volta ao menu. */
	@Test
	public void reducaoZEnvioAntesDaConsultaVoltaAoMenu() throws Exception {
		InputStream in = System.in;
		// The input holds only option 1. When it runs out, the console's read throws
		// NoSuchElementException, which is caught as the end of the run, so the test passes as
		// long as nothing else is thrown.
		System.setIn(new ByteArrayInputStream("1\n".getBytes()));
		try {
			QG_REDUCAOZ.main(new String[0]);
		} catch (NoSuchElementException fimDaEntrada) {
		} finally {
			System.setIn(in);
		}
	}

	/**
	 * Dia válido nos dois DAOs: arroz 2 x 10,00 com 2,00 do desconto do cupom rateado (o Novo o
	 * conta, o Ant não) e queijo 30,00, igual nos dois.
	 */
	@Test
	public void divergenciaGravaNoCsvSoOProdutoComValoresDiferentes() throws Exception {
		// Store 612 is inactive, yet it is still compared when requested directly.
		sql("INSERT INTO LOJAS (CODIGO, INSCESTADUAL, UF, ATIVO) VALUES (612, '255.612.612', 'SC', 0)");
		sql("INSERT INTO CONFIG_BLOCOX (LOJA, NUM_PDV, DATA_INI, NROCREDENCIAMENTO) VALUES (612, 1, '2018-08-01', 612)");
		sql("INSERT INTO PRODUTOS (PRODUTO_ID, DESCRICAO_COMPLETA, CEST, CODIGONCM, FABRICACAO_PROPRIA, PESO_VARIAVEL, DIGITO_ID) VALUES"
				+ " (6120001, 'ARROZ', 1700100, 10063021, 0, 0, 3), (6120002, 'QUEIJO', 1702400, 4069010, 0, 1, 5)");
		sql("INSERT INTO EMBALAGEM (PRODUTO_ID, SEQUENCIA, DESCRICAO) VALUES (6120001, 1, 'UN'), (6120002, 1, 'KG')");
		sql("INSERT INTO ABERTURA (LOJA, DATA, NUM_PDV, NUMERODEFABRICACAO, MODELOECFLIDO) VALUES (612, '2018-08-01', 1, 'BE0612', 'MP-4200')");
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_CUPOM, NUM_REDUCAO, CRO, GT_FINAL, VENDA_BRUTA, CANCELAMENTOS, DESCONTOS) VALUES"
				+ " (612, '2018-08-01', 1, 2, 5, 1, 1050, 50, 0, 2)");
		sql("INSERT INTO EVENTO (LOJA, DATA, PDV, EVENTO_CUPOM, EVENTO_NSU, TIPOEVENTO) VALUES (612, '2018-08-01', 1, 1, 1, 1), (612, '2018-08-01', 1, 2, 2, 2)");
		sql("INSERT INTO IMPOSTO_DIA (LOJA, DATA, NUM_PDV, COD_IMPOSTO, TRIBUTACAO, ALIQUOTA, BASE_CALCULO) VALUES (612, '2018-08-01', 1, 1, 'T', 17, 48)");
		sql("INSERT INTO ITEM_VENDA (LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, COD_INTERNO, COD_AUTOMACAO, DIG_AUTOMACAO,"
				+ " SEQUENCIA, QUANTIDADE, PRECO_VENDA, PRECO_TOTAL, DESCONTO, ALIQUOTA, CANCELADO, DESC_RAT, ACRE_RAT) VALUES"
				+ " (612, '2018-08-01', 1, 1, 1, 1, 1, 6120001, 789100000001, 2, 1, 2, 10, 20, 0, 1, 0, 2, 0),"
				+ " (612, '2018-08-01', 1, 1, 2, 1, 1, 6120002, 260100, 0, 1, 1.5, 20, 30, 0, 1, 0, 0, 0)");
		sql("INSERT INTO TOTAL_CUPOM (LOJA, DATA, NUM_PDV, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, VENDA_BRUTA, DESCONTOS, DESCONTOITEM, ACRESCIMO, CANCELADO)"
				+ " VALUES (612, '2018-08-01', 1, 1, 1, 1, 50, 2, 0, 0, 0)");
		sql("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES (61200101082018, 612, '2018-08-01', 1, 3, 11)");

		File csv = new File("C:\\relatoriox.csv");
		InputStream in = System.in;
		// Option 1, then the store, PDV and day on one line.
		System.setIn(new ByteArrayInputStream("1\n612 1 01/08/2018\n".getBytes()));
		try {
			QG_DIVERGENCIA.main(new String[0]);
		} catch (NoSuchElementException fimDaEntrada) {
		} finally {
			System.setIn(in);
		}
		// The CSV goes to a fixed path and is deleted right after reading, so a later run starts
		// without it.
		List<String> linhas = Files.readAllLines(Paths.get(csv.getPath()));
		csv.delete();

		assertEquals(2, linhas.size());
		// A header plus one data line, because only the rice differs. The barcode field joins
		// COD_AUTOMACAO 789100000001 and DIG_AUTOMACAO 2 into 7891000000012. The last two fields
		// are 2 x 10,00 = 20,00, and 20,00 minus the 2,00 prorated discount = 18,00.
		assertEquals("01/08/2018;612;1;ARROZ;7891000000012;1700100;10063021;6120001;2,000;UN;0,00;2,00;*;*;*;*;20,00;18,00", linhas.get(1));
	}
}

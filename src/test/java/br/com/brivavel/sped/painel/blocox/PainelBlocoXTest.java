/*
 * Integration tests for the Bloco X panel, run on the INTEGRACAO connection. Before each test,
 * prepara rebuilds rows for stores 410 to 449: stores, fiscal exports with a receipt and messages,
 * daily totals and components. restaura removes those rows and reloads the default configuration.
 * The tests set store, date, PDV and situation filters on StatusBlocoX, StatusBlocoXAgrupa and
 * SequencialCRZ, then check the listed processes, grouped counts, missing reduction numbers and
 * pending-reduction text. The resend test points the configuration at a one-shot local socket so
 * it can capture the HTTP request.
 */
package br.com.brivavel.sped.painel.blocox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupa;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupaData;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupaItem;
import br.com.brivavel.sped.painel.blocox.cupomrz.CupomReducaoZ;
import br.com.brivavel.sped.painel.blocox.cupomrz.SequencialCRZ;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;

/**
 * Stores 410-449: 411-413 and 449 are active SC stores, 414 is in PR, 415 is inactive. Rows of
 * March 2021.
 */
public class PainelBlocoXTest {
	/**
	 * Appended right after a column name, so "LOJA" + FAIXA reads "LOJA >= 410 AND LOJA <= 449";
	 * every delete in limpa keeps to this range.
	 */
	private static final String FAIXA = " >= 410 AND LOJA <= 449";
	private final File conf = new File("target/painel_blocox_test.conf");
	private Conexao con;
	private final Date d1 = dia(1), d2 = dia(2), d3 = dia(3), d4 = dia(4);

	private static Date dia(int d) {
		return UtilDate.strToDate(String.format("%02d/03/2021", d), "dd/MM/yyyy");
	}

	/**
	 * Fails the test, showing the statement, only when executeSQL returns a negative value;
	 * deleting zero rows still passes.
	 */
	private void sql(String sql) {
		assertTrue(sql, con.executeSQL(sql) >= 0);
	}

	/**
	 * ENVIO and MENSAGEM rows are found through the CHAVE of EXPORTACAO_FISCAL, so they must go
	 * first; once the parent rows are deleted, the subqueries would match nothing and leave them
	 * behind.
	 */
	private void limpa() {
		sql("DELETE FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA" + FAIXA + ")");
		sql("DELETE FROM EXPORTACAO_FISCAL_MENSAGEM WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA" + FAIXA + ")");
		for (String tabela : new String[] {"EXPORTACAO_FISCAL", "TOTAL_DIA", "COMPONENTES"}) {
			sql("DELETE FROM " + tabela + " WHERE LOJA" + FAIXA);
		}
		sql("DELETE FROM LOJAS WHERE CODIGO >= 410 AND CODIGO <= 449");
	}

	private double exportacao(int loja, int pdv, Date data, int situacao, int tipo) {
		// Key is the store, the 3-digit PDV and ddMMyyyy joined and parsed: store 411, PDV 1,
		// 01/03/2021 gives "411"+"001"+"01032021" = 41100101032021, 14 digits, which a double
		// holds exactly.
		double chave = Double.parseDouble(loja + String.format("%03d", pdv) + UtilDate.format(data, "ddMMyyyy"));
		sql("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES (" + con.toString(chave)
				+ ", " + loja + ", " + con.toString(data) + ", " + pdv + ", " + situacao + ", " + tipo + ")");
		return chave;
	}

	private void totalDia(int loja, int pdv, Date data, int reducao) {
		sql("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUM_REDUCAO) VALUES (" + loja + ", " + con.toString(data) + ", " + pdv + ", " + reducao + ")");
	}

	@Before
	public void prepara() {
		con = Application.getInstance().getNovaConexao("INTEGRACAO");
		limpa();
		sql("INSERT INTO LOJAS (CODIGO, UF, ATIVO) VALUES (411, 'SC', 1), (412, 'SC', 1), (413, 'SC', 1), (449, 'SC', 1), (414, 'PR', 1), (415, 'SC', 0)");
		// The only export with a receipt and messages; the messages go in with sequence 2 before
		// 1, and the first test expects them joined by sequence as "Erro 1: CRZ invalido".
		double chave = exportacao(411, 1, d1, 2, 11);
		sql("INSERT INTO EXPORTACAO_FISCAL_ENVIO (CHAVE, CODIGO_RETORNO) VALUES (" + con.toString(chave) + ", 'REC-411')");
		sql("INSERT INTO EXPORTACAO_FISCAL_MENSAGEM (CHAVE, SEQUENCIAL, CORPO) VALUES (" + con.toString(chave) + ", 2, 'CRZ invalido'), ("
				+ con.toString(chave) + ", 1, 'Erro 1: ')");
		exportacao(411, 2, d1, 1, 11);
		exportacao(412, 1, d2, 0, 11);
		// Rows meant to be filtered out: PDV 9 is above PDV range 1..5, 414 is a PR store, 415 is
		// inactive, 449 is above store range 410..415, and the type 10 row on PDV 0 is the only
		// one the stock process lists.
		exportacao(412, 9, d2, 3, 11);
		exportacao(413, 1, d3, 4, 11);
		exportacao(414, 1, d1, 2, 11);
		exportacao(415, 1, d1, 2, 11);
		exportacao(449, 1, d1, 2, 11);
		exportacao(411, 0, d1, 1, 10);
		// Reduction numbers per store/PDV/day: 411/1 jumps from 10 (d1) to 13 (d4) and 412/1 from
		// 20 to 22, which gives the gaps the sequence test expects; 411/2 runs 5, 6 with no gap;
		// 414 is PR and is ignored.
		totalDia(411, 1, d1, 10);
		totalDia(411, 1, d4, 13);
		totalDia(411, 2, d1, 5);
		totalDia(411, 2, d2, 6);
		totalDia(412, 1, d1, 20);
		totalDia(412, 1, d3, 22);
		totalDia(414, 1, d1, 1);
		totalDia(414, 1, d3, 3);
		// Type P components: 411 has 1 to 4 and 412 has 1 and 2. In March only PDVs 1 and 2 of 411
		// and PDV 1 of 412 have reductions, so the pending text names 411 PDVs 003 and 004 and 412
		// PDV 002.
		sql("INSERT INTO COMPONENTES (LOJA, CODIGO, TIPO) VALUES (411, 1, 'P'), (411, 2, 'P'), (411, 3, 'P'), (411, 4, 'P'), (412, 1, 'P'), (412, 2, 'P')");
	}

	/**
	 * Resets Application.ArquivoConf and re-initializes, so the local port written by the resend
	 * test does not carry over into later tests.
	 */
	@After
	public void restaura() {
		limpa();
		Application.getInstance().closeConexao(con);
		conf.delete();
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
	}

	/**
	 * Query over stores 410..415, d1..d3 and PDVs 1..5, with all five situation flags on.
	 */
	private StatusBlocoX status(EnumProcessoBlocoX processo) {
		StatusBlocoX status = new StatusBlocoX(con, con);
		status.data.setEnmProcesso(processo);
		status.data.setLojaIni(410);
		status.data.setLojaFim(415);
		status.data.setDataIni(d1);
		status.data.setDataFim(d3);
		status.data.setPdvIni(1);
		status.data.setPdvFim(5);
		status.data.setRecibo(" ");
		status.data.setAguardando(true);
		status.data.setSucesso(true);
		status.data.setErro(true);
		status.data.setProcessa(true);
		status.data.setProcessando(true);
		return status;
	}

	/** "loja/pdv" of each listed process, in list order. */
	private static List<String> processos(StatusBlocoX status) {
		// Calls find each time, so changing a filter between calls takes effect; list order is the
		// iteration order of getListAtualizador.
		status.find();
		List<String> lista = new ArrayList<String>();
		for (ManagerAtualizador m : status.getListAtualizador().values()) {
			lista.add(m.getData().getLoja() + "/" + m.getData().getNumPdv());
		}
		return lista;
	}

	@Test
	public void statusListaOsProcessosComMensagemEReciboEmOrdemDeDataLojaPdv() {
		StatusBlocoX status = status(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		// Ordered by date, then store, then PDV: 411/1 and 411/2 (d1), 412/1 (d2), 413/1 (d3).
		// 412/9, 414, 415, 449 and the type 10 row are left out.
		assertEquals(Arrays.asList("411/1", "411/2", "412/1", "413/1"), processos(status));
		ManagerAtualizador primeiro = status.getListAtualizador().values().iterator().next();
		assertEquals("Erro 1: CRZ invalido", primeiro.getMensagem().toString());
		assertEquals("REC-411", primeiro.getEnvio().getCodigoRetorno());
		assertEquals(EnumSituacaoBlocoX.SITUACAO_ERRO, primeiro.getData().getEnmSituacao());
		assertFalse(status.erros.getErro());
	}

	@Test
	public void filtrosDeLojasSCAtivasFaixaDePdvSoNaReducaoZSituacoesERecibo() {
		StatusBlocoX status = status(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		// Clearing these two flags drops 411/2 (situation 1) and 413/1 (situation 4), leaving
		// 411/1 (situation 2) and 412/1 (situation 0).
		status.data.setSucesso(false);
		status.data.setProcessando(false);
		assertEquals(Arrays.asList("411/1", "412/1"), processos(status));
		status.data.setRecibo("REC-411");
		assertEquals(Arrays.asList("411/1"), processos(status));
		StatusBlocoX estoque = status(EnumProcessoBlocoX.PROCESSO_ESTOQUE);
		assertEquals(Arrays.asList("411/0"), processos(estoque));
		estoque.data.setSucesso(false);
		// With no matching row the list is empty, and erros carries "Consulta não possui
		// retorno.".
		assertEquals(Arrays.asList(), processos(estoque));
		assertEquals("Consulta não possui retorno.", estoque.erros.getMensagem().trim());
	}

	/**
	 * Re-runs find, then writes "name=count" for each item, keeping only the given names unless
	 * none are given; store names are padded to six digits.
	 */
	private static String contagens(StatusBlocoXAgrupa agrupa, String... chaves) {
		agrupa.find();
		Map<String, StatusBlocoXAgrupaItem> itens = agrupa.getItens();
		StringBuilder sb = new StringBuilder();
		for (StatusBlocoXAgrupaItem item : itens.values()) {
			if (chaves.length == 0 || Arrays.asList(chaves).contains(item.getName())) {
				sb.append(item.getName()).append('=').append(item.getQuantidade()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/** Redução Z das lojas loja a 415, de d1 a d3, PDVs 1 a 5. */
	private StatusBlocoXAgrupa agrupa(int loja) {
		StatusBlocoXAgrupa agrupa = new StatusBlocoXAgrupa(con, con, con);
		agrupa.data.setEnmProcesso(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		agrupa.data.setLojaIni(loja);
		agrupa.data.setLojaFim(415);
		agrupa.data.setDataIni(d1);
		agrupa.data.setDataFim(d3);
		agrupa.data.setPdvIni(1);
		agrupa.data.setPdvFim(5);
		return agrupa;
	}

	@Test
	public void agrupaContaPorLojaEPorDiaEListaPdvsSemReducaoNoMes() {
		StatusBlocoXAgrupa agrupa = agrupa(410);
		agrupa.data.setAguardando(true);
		agrupa.data.setErro(true);
		agrupa.data.setProcessa(true);
		agrupa.data.setProcessando(true);
		agrupa.data.setAgrupamento(StatusBlocoXAgrupaData.AGRUPAMENTO_LOJA);
		agrupa.data.setLista(StatusBlocoXAgrupaData.LISTA_TODOS);
		String[] lojas = {"000411", "000412", "000413", "000414", "000415", "000449"};
		// 414 and 415 get no item at all, while 449 appears with a count of zero.
		assertEquals("000411=1 000412=1 000413=1 000449=0", contagens(agrupa, lojas));
		agrupa.data.setAguardando(false);
		agrupa.data.setProcessando(false);
		assertEquals("000411=1 000412=0 000413=0 000449=0", contagens(agrupa, lojas));
		agrupa.data.setAgrupamento(StatusBlocoXAgrupaData.AGRUPAMENTO_DATA);
		// By date, each day of d1..d3 appears newest first, even with a count of zero.
		assertEquals("03/03/2021=0 02/03/2021=0 01/03/2021=1", contagens(agrupa));
		agrupa.data.setLista(StatusBlocoXAgrupaData.LISTA_DIVERGENTES);
		// In LISTA_DIVERGENTES mode only the day with a nonzero count is left.
		assertEquals("01/03/2021=1", contagens(agrupa));

		assertEquals("<p style=\"color:red\"><Strong>Ecf(s) com Redução Z Pendente no mês </strong></p>"
				+ "Efetue a Redução Z de 2021/03 Loja 000411 Pdv 003, 004.<br/>Efetue a Redução Z de 2021/03 Loja 000412 Pdv 002.<br/>",
				agrupa.consultaPdvPendenteReducaoMes());
	}

	/** A store range with no active SC store (414 PR, 415 inactive) counts nothing instead of failing. */
	@Test
	public void agrupaSemLojaSCNaFaixaContaZero() {
		// Range 414..415 has no active SC store, and the expected result is three zero days rather
		// than an error.
		StatusBlocoXAgrupa agrupa = agrupa(414);
		agrupa.data.setErro(true);
		agrupa.data.setAgrupamento(StatusBlocoXAgrupaData.AGRUPAMENTO_DATA);
		assertEquals("03/03/2021=0 02/03/2021=0 01/03/2021=0", contagens(agrupa));
	}

	@Test
	public void sequencialCRZListaOsNumerosFaltantesDasLojasSC() {
		List<String> faltantes = new ArrayList<String>();
		// For 411/1, the gap from 10 to 13 yields 11 on 02/03 and 12 on 03/03; for 412/1, the gap
		// from 20 to 22 yields 21 on 02/03.
		for (CupomReducaoZ c : new SequencialCRZ(con, 410, 415, 1, 5, d1, d4).buscaCuponsPendentes()) {
			faltantes.add(c.getLoja() + "/" + c.getPdv() + "/" + c.getNumReducao() + "/" + UtilDate.format(c.getData(), "dd/MM"));
		}
		assertEquals(Arrays.asList("411/1/11/02/03", "411/1/12/03/03", "412/1/21/02/03"), faltantes);
		// Store 411, PDV 2 on d1 has consecutive reductions 5 and 6, so nothing is pending and
		// erros carries the no-result message.
		SequencialCRZ semFalta = new SequencialCRZ(con, 411, 2, d1);
		assertTrue(semFalta.buscaCuponsPendentes().isEmpty());
		assertEquals("Consulta não possui retorno.", semFalta.erros.getMensagem().trim());
	}

	@Test
	public void reenvioMarcaAProcessarEChamaOWebService() throws Exception {
		// Port 0 binds a free loopback port. The thread accepts a single connection, records its
		// request line and answers an empty 200. Exceptions are swallowed so a failed accept only
		// ends the thread.
		ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		List<String> pedidos = new ArrayList<String>();
		Thread responde = new Thread(() -> {
			try (Socket s = servidor.accept()) {
				pedidos.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (Exception e) {
			}
		});
		responde.start();
		// Copies the default configuration and appends SPED server and port lines that point at
		// the local socket.
		List<String> linhas = new ArrayList<String>(Files.readAllLines(Paths.get("VM_Sped_WS.conf")));
		linhas.addAll(Arrays.asList("GERAL.SERVIDORSPED=127.0.0.1", "GERAL.PORTASPED=" + servidor.getLocalPort()));
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), linhas);
		Application.ArquivoConf = conf.getAbsolutePath();
		Application.initialize();

		StatusBlocoX status = status(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		status.find();
		// The first key is the 411/1 export, as the first test's ordering shows.
		double chave = status.getListAtualizador().keySet().iterator().next();
		status.reeenviar(chave);
		// Waits at most 5 seconds, so the test cannot hang if no request arrives.
		responde.join(5000);
		servidor.close();
		// The request line carries the resent process as "411|1" (store|PDV).
		assertEquals(Arrays.asList("GET /vm_sped_ws/br/com/brivavel/sped/endpoint/responde.jsp?acao=sped_reducaoz_enviar&mensagem=411|1 HTTP/1.1"), pedidos);
		assertFalse(status.erros.getMensagem(), status.erros.getErro());
		assertEquals(EnumSituacaoBlocoX.SITUACAO_APROCESSAR, status.getAtualizador(chave).getData().getEnmSituacao());
		IRecordSet rst = con.getRecordSet("SELECT SITUACAO FROM EXPORTACAO_FISCAL WHERE CHAVE = " + con.toString(chave));
		assertTrue(rst.next());
		// SITUACAO 3 in the table matches the SITUACAO_APROCESSAR state of the in-memory updater.
		assertEquals(3, rst.getInt("SITUACAO"));

		// The listener has been closed, so this resend cannot connect and must report the
		// communication failure through erros.
		status.reeenviar(chave); // the web service is gone
		assertTrue(status.erros.getMensagem().startsWith("Falha ao se comunicar com o WebService SPED."));
	}
}

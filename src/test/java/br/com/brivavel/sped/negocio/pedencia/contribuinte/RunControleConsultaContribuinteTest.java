/*
 * Runs the taxpayer pending-issues query thread against ServidorSefaz, which it reaches because
 * the JVM's HTTP proxy properties point at that server, and checks the XML file written for each
 * store. prepara limits processing to a store range, seeds store 504 in SC and store 505 in PR,
 * and starts the server; finaliza undoes each of these steps. The test runs the thread twice,
 * first with one range and then with two, waiting each time for the SC store's file before
 * interrupting the thread.
 */
package br.com.brivavel.sped.negocio.pedencia.contribuinte;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.ConfFaixaLojas;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sefaz.ServidorSefaz;

/**
 * Consulta de pendências do contribuinte: as lojas de SC da faixa (504) são consultadas no
 * stand-in da SEF-SC (alcançado pelo proxy HTTP da JVM) e a resposta vai para o arquivo da loja.
 */
public class RunControleConsultaContribuinteTest {

	private ServidorSefaz sefaz;
	private Conexao con;

	@Before
	public void prepara() throws Exception {
		ConfFaixaLojas.usar("500-599");
		con = Application.getInstance().getNovaConexao();
		limpa();
		con.executeSQL("INSERT INTO LOJAS (CODIGO, UF, ATIVO, INSCESTADUAL) VALUES (504, 'SC', 1, '251234567')");
		con.executeSQL("INSERT INTO LOJAS (CODIGO, UF, ATIVO, INSCESTADUAL) VALUES (505, 'PR', 1, '9012')");
		// The proxy port is read back from getPorta rather than fixed.
		sefaz = new ServidorSefaz(0, Files.createTempDirectory("sefaz").toFile(), 0);
		// http.proxyHost and http.proxyPort make the JDK route plain HTTP requests through the
		// server, so the code under test needs no change of URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sefaz.getPorta()));
	}

	@After
	public void finaliza() {
		// Proxy properties are cleared first, so later tests do not send HTTP traffic to a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		sefaz.parar();
		limpa();
		ConfFaixaLojas.restaurar();
	}

	private void limpa() {
		con.executeSQL("DELETE FROM LOJAS WHERE CODIGO IN (504, 505)");
	}

	private static File arquivo(int loja, Date hoje) {
		// Store codes are zero-padded to six digits (504 gives lj000504); the path adds a
		// yyyyMM/dd folder and a file name ending in the ddMMyyyy day.
		return new File(Funcoes.getParametro("GERAL.PATHCENTRAL") + "/lj" + Funcoes.format(loja, "000000") + "/vmix/Doc/PAF-ECF/BlocoX/"
				+ UtilDate.format(hoje, "yyyyMM/dd") + "/000/Pendencia Contribuiente/PendenciaContribuinte "
				+ UtilDate.format(hoje, "ddMMyyyy") + ".xml");
	}

	@Test
	public void gravaRespostaDaSefazPorLojaDeSC() throws Exception {
		Date hoje = new Date();
		File sc = arquivo(504, hoje), pr = arquivo(505, hoje);
		// Deleting both files first means any file found later was written by this run.
		sc.delete();
		pr.delete();

		Thread t = new Thread(new RunControleConsultaContribuinte());
		// A daemon thread, so a thread that ignores the interrupt cannot keep the JVM alive after
		// the tests.
		t.setDaemon(true);
		t.start();
		// File.length is 0 for a missing file as well, so this waits up to 30 s (150 times 200 ms)
		// for a non-empty file.
		for (int i = 0; i < 150 && sc.length() == 0; i++) Thread.sleep(200);

		String xml = new String(Files.readAllBytes(sc.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<SituacaoProcessamentoCodigo>1</SituacaoProcessamentoCodigo>") && xml.contains("<IE>251234567</IE>")
				&& xml.contains("<QuantidadePendencias>0</QuantidadePendencias>"));
		// Store 505 is not in SC, so no file is written for it.
		assertFalse(pr.exists());
		t.interrupt(); // a interrupção encerra a thread
		t.join(5000);
		assertFalse(t.isAlive());

		// com duas faixas em GERAL.PROC_LOJA, a loja de SC de qualquer uma delas é consultada
		ConfFaixaLojas.usar("500-503,504-599");
		sc.delete();
		t = new Thread(new RunControleConsultaContribuinte());
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 150 && sc.length() == 0; i++) Thread.sleep(200);
		t.interrupt();
		assertTrue(sc.exists());
	}
}

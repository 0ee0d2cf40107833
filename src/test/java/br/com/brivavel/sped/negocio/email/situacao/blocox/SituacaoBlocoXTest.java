/*
 * Exercises the Block X situation e-mail and its scheduling thread against the configured
 * databases and a GreenMail SMTP server. Each test writes a copy of the shipped configuration with
 * extra keys through configura, which re-initializes Application, and restaura puts the shipped
 * file back after every test. The e-mail test seeds EXPORTACAO_FISCAL rows for stores 401 to 404,
 * runs SituacaoBlocoXNotifica once per process, and checks the HTML grid, the recipients and the
 * NOTIFICACAO rows. The other two tests drive the SituacaoBlocoX loop after a failed send and its
 * wait calculation.
 */
package br.com.brivavel.sped.negocio.email.situacao.blocox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.visualstore.cadastro.email.notificacao.TipoEmailEnvio;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;

/** Stores 400-409; the SMTP test server listens on 127.0.0.1:39025. */
public class SituacaoBlocoXTest {
	/**
	 * Written under target so the shipped VM_Sped_WS.conf is never modified; restaura deletes it
	 * again after each test.
	 */
	private final File conf = new File("target/situacao_blocox_test.conf");

	/** The shipped configuration plus the given lines (a later key wins). */
	private void configura(String... linhas) throws Exception {
		List<String> todas = new ArrayList<String>(Files.readAllLines(Paths.get("VM_Sped_WS.conf")));
		todas.addAll(Arrays.asList(linhas));
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), todas);
		// Application reads the copy only after ArquivoConf is repointed and initialize runs
		// again; without initialize the previous settings stay loaded.
		Application.ArquivoConf = conf.getAbsolutePath();
		Application.initialize();
	}

	/**
	 * Runs even when a test fails, so the next test starts from the shipped configuration rather
	 * than one with a test SMTP port or an unreachable database.
	 */
	@After
	public void restaura() {
		conf.delete();
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
	}

	/**
	 * The key joins the store, the PDV padded to three digits and the date as ddMMyyyy, then
	 * parses the result as a number: store 401 with PDV 2 gives 401002 followed by the eight date
	 * digits. The assertion requires exactly one inserted row.
	 */
	private static void insere(Conexao con, int loja, int pdv, Date data, int situacao, int tipo) {
		double chave = Double.parseDouble(loja + String.format("%03d", pdv) + UtilDate.format(data, "ddMMyyyy"));
		assertEquals(1, con.executeSQL("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES ("
				+ con.toString(chave) + ", " + con.toString(loja) + ", " + con.toString(data) + ", " + con.toString(pdv) + ", "
				+ con.toString(situacao) + ", " + con.toString(tipo) + ")"));
	}

	/**
	 * Counts NOTIFICACAO rows matching a raw SQL condition; callers build it from the highest code
	 * seen before the test started.
	 */
	private static int notificacoes(Conexao con, String where) {
		IRecordSet rst = con.getRecordSet("SELECT COUNT(*) AS N FROM NOTIFICACAO WHERE " + where);
		rst.next();
		return rst.getInt("N");
	}

	/**
	 * Counts server sessions on the current PostgreSQL database, used as a before-and-after
	 * measure of the connections a send leaves open.
	 */
	private static int conexoes(Conexao con) {
		IRecordSet rst = con.getRecordSet("SELECT COUNT(*) AS N FROM pg_stat_activity WHERE datname = current_database()");
		rst.next();
		return rst.getInt("N");
	}

	/**
	 * Loads the grid for one e-mail type and process, then sends it: one complete notification
	 * cycle.
	 */
	private static void envia(TipoEmailEnvio tipo, EnumProcessoBlocoX processo) {
		SituacaoBlocoXNotifica notifica = new SituacaoBlocoXNotifica(tipo, processo);
		notifica.carrega();
		notifica.envia();
	}

	@Test
	public void enviaUmEmailPorProcessoComAsLinhasECoresDaGradeERegistraANotificacao() throws Exception {
		configura("EMAIL.SERVIDOR=127.0.0.1", "EMAIL.PORTA=39025", "EMAIL.REMETENTE=sped@loja.test",
				"EMAIL.DESTINATARIOS=fiscal@loja.test,ti@loja.test");
		Conexao con = Application.getInstance().getNovaConexao("INTEGRACAO");
		Conexao conBsp = Application.getInstance().getNovaConexao();
		con.executeSQL("DELETE FROM EXPORTACAO_FISCAL WHERE LOJA >= 400 AND LOJA <= 409");
		// The highest existing notification code; every row this test creates has a larger code,
		// which the later counts and the final DELETE rely on.
		IRecordSet rst = conBsp.getRecordSet("SELECT COALESCE(MAX(CODIGO), 0) AS C FROM NOTIFICACAO");
		rst.next();
		int ultima = rst.getInt("C");
		// Formatting and re-parsing with dd/MM/yyyy drops the time of day, so ontem is yesterday
		// at midnight and matches the DATA that insere writes.
		Date ontem = UtilDate.strToDate(UtilDate.format(UtilDate.addDiasData(UtilDate.now(), -1), "dd/MM/yyyy"), "dd/MM/yyyy");
		String dia = UtilDate.format(ontem, "dd/MM/yyyy");
		// 401: error (red); 402: to process and processing (yellow); 403: waiting and success (plain)
		insere(con, 401, 1, ontem, 2, 11);
		insere(con, 401, 2, ontem, 1, 11);
		insere(con, 401, 3, ontem, 1, 11);
		insere(con, 402, 1, ontem, 3, 11);
		insere(con, 402, 2, ontem, 4, 11);
		insere(con, 402, 3, ontem, 0, 11);
		insere(con, 403, 1, ontem, 0, 11);
		insere(con, 403, 2, ontem, 1, 11);
		insere(con, 404, 1, UtilDate.addDiasData(ontem, -8), 2, 11); // before the seven days
		// TIPO_CADASTRO 10 with PDV 0 shows up only in the stock e-mail, as store 401 with a
		// single count in the last column.
		insere(con, 401, 0, ontem, 1, 10);
		// The port and host match the EMAIL keys passed to configura, so the notifier's SMTP
		// connection reaches this server.
		GreenMail smtp = new GreenMail(new ServerSetup(39025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			envia(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_REDUCAOZ, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
			envia(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_ESTOQUE, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
			// Waits up to ten seconds for all four deliveries before reading them.
			assertTrue(smtp.waitForIncomingEmail(10000, 4));
			MimeMessage[] recebidas = smtp.getReceivedMessages();
			assertEquals(4, recebidas.length); // two processes, two recipients each
			MimeMessage z = null, estoque = null;
			for (MimeMessage m : recebidas) {
				// The two messages are told apart by their subject prefix, the e-mail type's
				// description.
				if (m.getSubject().startsWith(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_REDUCAOZ.getDescricao())) z = m;
				if (m.getSubject().startsWith(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_ESTOQUE.getDescricao())) estoque = m;
			}
			String corpo = (String) z.getContent();
			// The four count columns follow situations 3 or 4, then 0, then 2, then 1. Store 401's
			// situations 2, 1, 1 give 000, 000, 001, 002, and store 402's 3, 4, 0 give 002, 001,
			// 000, 000. Counts are zero-padded to three digits and store codes to six.
			String linha401 = "<tr style=\"background-color:#ff0000;color:#ffffff;\"><td>" + dia + "</td><td>000401</td><td>000</td><td>000</td><td>001</td><td>002</td></tr>";
			String linha402 = "<tr style=\"background-color:#ffff00;color:#000000;\"><td>" + dia + "</td><td>000402</td><td>002</td><td>001</td><td>000</td><td>000</td></tr>";
			String linha403 = "<tr><td>" + dia + "</td><td>000403</td><td>000</td><td>001</td><td>000</td><td>001</td></tr>";
			// The indexOf chain requires each row to be present and to appear in store order 401,
			// 402, 403.
			assertTrue(corpo, corpo.indexOf(linha401) >= 0 && corpo.indexOf(linha401) < corpo.indexOf(linha402)
					&& corpo.indexOf(linha402) < corpo.indexOf(linha403));
			// Store 404's only row lies eight days back, outside the seven-day window, so its code
			// must not appear anywhere in the body.
			assertTrue(corpo.contains("<th colspan=\"1\">A Enviar</br>SEFAZ</th>") && !corpo.contains("000404"));
			assertTrue(z.getSubject().endsWith("Data Final: " + UtilDate.format(UtilDate.now(), "dd/MM/yyyy")));
			// The To header is read with a comma separator, so both configured recipients come
			// back joined in configuration order.
			assertEquals("fiscal@loja.test, ti@loja.test", z.getHeader("To", ","));
			assertTrue(((String) estoque.getContent()).contains("<tr><td>" + dia + "</td><td>000401</td><td>000</td><td>000</td><td>000</td><td>001</td></tr>"));
			// Exactly one successful notification per process, each with its send date filled in.
			assertEquals(2, notificacoes(conBsp, "CODIGO > " + ultima + " AND SITUACAO = 1 AND DATA_ENVIO IS NOT NULL AND TIPO IN (1, 2)"));
		} finally {
			smtp.stop();
		}
		// SMTP server down: the notification row is left in error; the send closes its two connections
		int conexoes = conexoes(conBsp);
		envia(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_ESTOQUE, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
		// Adding 2 to ultima skips the two successful rows; this holds because new codes are
		// assigned in increasing order.
		assertEquals(1, notificacoes(conBsp, "CODIGO > " + (ultima + 2) + " AND SITUACAO = 2"));
		// Polls for up to five seconds (50 times 100 ms), since the server can report a closed
		// session a moment after it is released.
		for (int i = 0; i < 50 && conexoes(conBsp) > conexoes; i++) Thread.sleep(100);
		assertTrue(conexoes(conBsp) <= conexoes);
		con.executeSQL("DELETE FROM EXPORTACAO_FISCAL WHERE LOJA >= 400 AND LOJA <= 409");
		conBsp.executeSQL("DELETE FROM NOTIFICACAO WHERE CODIGO > " + ultima);
		Application.getInstance().closeConexao(con);
		Application.getInstance().closeConexao(conBsp);
	}

	/** A send that fails (integration database unreachable) does not end the thread: it waits for the next time. */
	@Test
	public void umEnvioComErroNaoTerminaAThread() throws Exception {
		// Port 1 on the local host makes every connection to the integration database fail, so
		// each send cycle ends in an error.
		configura("INTEGRACAO.SERVIDOR=127.0.0.1:1");
		AtomicInteger esperas = new AtomicInteger();
		// The thread calls calculaDif for each wait. Returning 0 removes the wait, and the third
		// call throws an AssertionError, which ends run.
		Thread t = new Thread(new SituacaoBlocoX() {
			@Override
			public long calculaDif() {
				if (esperas.incrementAndGet() > 2) throw new AssertionError("fim do teste");
				return 0;
			}
		});
		t.start();
		t.join(10000);
		// Three calls show that the loop kept going after failed sends; the ten-second join limit
		// keeps a hung thread from blocking the test.
		assertEquals(3, esperas.get());
	}

	/** Milliseconds from now to today's (or, with dias = 1, tomorrow's) hh:mm:00 of now + minutos. */
	private static long ate(Calendar agora, int minutos, int dias) {
		// The clone leaves the caller's calendar untouched. Seconds and milliseconds are zeroed
		// because schedule entries have minute precision: at 10:00:30 with minutos 3 and dias 0,
		// the target is 10:03:00, giving 150000 ms.
		Calendar alvo = (Calendar) agora.clone();
		alvo.add(Calendar.MINUTE, minutos);
		alvo.add(Calendar.DAY_OF_MONTH, dias);
		alvo.set(Calendar.SECOND, 0);
		alvo.set(Calendar.MILLISECOND, 0);
		return alvo.getTimeInMillis() - agora.getTimeInMillis();
	}

	/**
	 * Formats now plus minutos as HH:mm, the form the SPED.HORAENVIAEMAIL list uses: 10:00 with -5
	 * gives 09:55.
	 */
	private static String hora(Calendar agora, int minutos) {
		Calendar c = (Calendar) agora.clone();
		c.add(Calendar.MINUTE, minutos);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void esperaAteOProximoHorarioEDepoisDoUltimoAteOPrimeiroDeAmanha() throws Exception {
		Calendar agora = Calendar.getInstance();
		int minutoDoDia = agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE);
		// Skipped within 20 minutes of midnight, because offsets of up to 15 minutes used below
		// must stay on the same calendar day.
		Assume.assumeTrue(minutoDoDia > 20 && minutoDoDia < 24 * 60 - 20);
		// invalid entries ("abc", "7" without minutes) are dropped
		configura("SPED.HORAENVIAEMAIL=" + hora(agora, 10) + ",abc," + hora(agora, 3) + ",7," + hora(agora, -5));
		// The nearest future time wins regardless of list order: of now+10, now+3 and now-5, the
		// wait runs to now+3. The 2 s tolerance covers the time between reading agora and the
		// call.
		long espera = new SituacaoBlocoX().calculaDif();
		assertTrue(espera + "", Math.abs(espera - ate(agora, 3, 0)) < 2000);

		configura("SPED.HORAENVIAEMAIL=" + hora(agora, -2) + "," + hora(agora, -15));
		// With every time already past, the wait runs to the earliest time tomorrow (now-15 plus
		// one day), not to the first listed entry.
		espera = new SituacaoBlocoX().calculaDif();
		assertTrue(espera + "", Math.abs(espera - ate(agora, -15, 1)) < 2000);
	}
}

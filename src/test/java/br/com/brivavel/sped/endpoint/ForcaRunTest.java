package br.com.brivavel.sped.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.sped.factory.transacao.TransactionFactory;
import br.com.brivavel.sped.monitory.Monitory;
import br.com.brivavel.sped.monitory.ProcLoja;
import br.com.brivavel.sped.monitory.RunMonitory;
import br.com.brivavel.sped.negocio.token.GeradorToken;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;

/**
 * sped_forca_run pelo protocolo do PDV acorda o monitor com o token corrente. O monitor é o
 * Monitory do programa, posto em RunMonitory sem a sua thread (que integraria todas as lojas do
 * banco); uma thread esperando nele mostra o aviso de acordar.
 */
public class ForcaRunTest {

	private static String responde(String mensagem) {
		return TransactionFactory.getInstance().execute("sped_forca_run", mensagem, "127.0.0.1").getReturn();
	}

	@Test
	public void acordaOMonitorSoComOTokenCorrente() throws Exception {
		Monitory monitor = new Monitory(new ArrayList<ProcLoja>());
		Field campo = RunMonitory.class.getDeclaredField("monitory");
		campo.setAccessible(true);
		// The static field is set by reflection and reset to null in the finally, so later tests
		// never see this monitor.
		campo.set(null, monitor);
		Thread espera = new Thread(() -> {
			synchronized (monitor) {
				try {
					monitor.wait();
				} catch (InterruptedException e) {
				}
			}
		});
		try {
			// The request is sent only once the thread is in WAITING; a notify sent before it
			// waits would be lost, and the join at the end would time out.
			espera.start();
			while (espera.getState() != Thread.State.WAITING) Thread.sleep(10);

			// A fixed value that is not the current token is refused, and the waiting thread stays
			// asleep.
			assertEquals("R|0|Token inválido.||", responde("2601010000"));
			espera.join(500);
			// Still alive after 500 ms shows that the refused request sent no notify.
			assertTrue(espera.isAlive());

			String token, r;
			// o token muda a cada 10 segundos: repete se virou entre gerar e validar
			do {
				token = GeradorToken.getToken();
				r = responde(token);
			} while (!token.equals(GeradorToken.getToken()) && !r.contains("OK"));
			assertEquals("R|0|OK||", r);
			espera.join(5000);
			assertFalse(espera.isAlive());
		} finally {
			campo.set(null, null);
			// Ends the waiting thread if the monitor was never notified.
			espera.interrupt();
		}
	}
}

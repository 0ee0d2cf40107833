package br.com.brivavel.sped;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.sped.monitory.RunMonitory;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

/**
 * Início do serviço web: as threads de fundo só começam quando o caminho real do contexto tem a pasta vm_sped_ws.
 * O fim do contexto solta a porta de contexto; as threads, que o programa não para, acabam com a JVM desta classe.
 */
public class InitializerTest {

	/**
	 * Contexto com o caminho real dado. O Initializer pede o caminho depois de carregar o VM_Sped_WS.conf; aí a
	 * faixa de lojas passa a 990-999, para as threads iniciadas não alcançarem as lojas de outros testes.
	 */
	private static ServletContextEvent contexto(String caminhoReal) {
		return new ServletContextEvent((ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, metodo, args) -> {
					// Runs on every call made to the proxied context, so the store range is
					// 990-999 from the first call the Initializer makes.
					ConfFaixaLojas.usar("990-999");
					return caminhoReal;
				}));
	}

	@Test
	public void iniciaAsThreadsSoNaPastaVmSpedWs() {
		Initializer initializer = new Initializer();
		initializer.contextInitialized(contexto("/var/lib/jetty9/webapps/root/"));
		// A real path without the vm_sped_ws folder must leave the background threads unstarted.
		assertFalse(RunMonitory.isAlive());

		ServletContextEvent implantado = contexto("/var/lib/jetty9/webapps/VM_Sped_WS/");
		try {
			initializer.contextInitialized(implantado);
			assertTrue(RunMonitory.isAlive());
		} finally {
			initializer.contextDestroyed(implantado);
		}
	}
}

package br.com.brivavel.generico.conexao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

public class ApplicationTest {
	private final File conf = new File("test_found_app.conf");

	@After
	public void restaurar() {
		conf.delete();
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
	}

	@Test
	public void confPeloUltimoSegmentoDoCaminhoWindowsEConexoesNomeadas() throws Exception {
		Files.write(conf.toPath(), Arrays.asList("# teste", "GERAL.PATHCENTRAL = target/central ",
				"PRINCIPAL.TIPOCONEXAO=4", "PRINCIPAL.SERVIDOR=127.0.0.1:5432", "PRINCIPAL.BANCO=vm_sped_ws",
				"PRINCIPAL.USUARIO=postgres", "PRINCIPAL.SENHA=", "LOG.TIPOCONEXAO=4", "LOG.SERVIDOR=127.0.0.1:5432",
				"LOG.BANCO=banco_inexistente_found", "LOG.USUARIO=postgres"), StandardCharsets.UTF_8);
		Application.ArquivoConf = "C:\\WINDOWS\\SYSTEM32\\TEST_FOUND_APP.CONF";
		Application.initialize();
		Application app = Application.getInstance();
		assertEquals("target/central", app.getParametro("GERAL.PATHCENTRAL"));
		assertNull(Application.getParametroConf("GERAL.NAOEXISTE"));

		Conexao principal = app.getConexaoPrincipal();
		app.closeConexao(principal);
		app.closeConexao(null);
		assertSame(principal, app.getConexaoPrincipal());
		IRecordSet rst = principal.getRecordSet("SELECT 1 AS um");
		assertTrue(rst.next());
		assertEquals(1, rst.getInt("UM"));

		Conexao log = app.getNovaConexaoLog();
		assertNotNull(log);
		assertTrue(log.isClosed());
		assertEquals(-1, log.executeSQL("DELETE FROM x"));
	}
}

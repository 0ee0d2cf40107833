package br.com.brivavel.sped;

import br.com.brivavel.generico.conexao.Application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Carrega o VM_Sped_WS.conf com GERAL.PROC_LOJA trocado pela faixa dada, para os processos que
 * percorrem todas as lojas do parâmetro só alcançarem as lojas do teste.
 */
public class ConfFaixaLojas {

	public static void usar(String faixa) throws IOException {
		// Read from the working directory.
		List<String> linhas = Files.readAllLines(Paths.get("VM_Sped_WS.conf"));
		// Only lines starting exactly with "GERAL.PROC_LOJA=" change; without one, the copy is
		// unchanged.
		linhas.replaceAll(l -> l.startsWith("GERAL.PROC_LOJA=") ? "GERAL.PROC_LOJA=" + faixa : l);
		Path conf = Files.createTempFile("vm_sped_ws", ".conf");
		Files.write(conf, linhas);
		// Set before initialize() so the reload reads the temporary copy.
		Application.ArquivoConf = conf.toString();
		Application.initialize();
	}

	/**
	 * Reloads the normal file; call it after the test so later code sees the original range again.
	 */
	public static void restaurar() {
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
	}
}

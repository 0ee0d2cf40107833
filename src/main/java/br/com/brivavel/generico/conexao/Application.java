package br.com.brivavel.generico.conexao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import br.com.maxicode.core.Conexao;

/**
 * Arquivo de configuração (linhas CHAVE=valor) e conexões nomeadas com o banco de dados.
 */
public class Application {
	/** Nome ou caminho do arquivo de configuração, lido por initialize(). */
	public static String ArquivoConf = "VM_Sped_WS.conf";

	/**
	 * volatile so getParametroConf, which is not synchronized, sees the map that initialize()
	 * publishes. The map is swapped whole and not changed after that.
	 */
	private static volatile Map<String, String> parametros;
	private static Application instance;

	private Conexao conexaoPrincipal;
	private Conexao conexaoLog;

	private Application() {
	}

	/** Um nome que não é um caminho existente é procurado pelo último segmento, sem diferenciar maiúsculas, na pasta de trabalho. */
	private static File localizaArquivo(String nome) {
		File arquivo = new File(nome);
		if (arquivo.isFile()) {
			return arquivo;
		}
		// Takes the text after the last '/' or '\'. With no separator, lastIndexOf gives -1, so
		// the whole name is kept.
		String ultimo = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1);
		// listFiles returns null when the folder cannot be listed, so the name is then reported as
		// not found.
		File[] arquivos = new File(System.getProperty("user.dir")).listFiles();
		if (arquivos != null) {
			for (File f : arquivos) {
				if (f.isFile() && f.getName().equalsIgnoreCase(ultimo)) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the file again on every call and replaces all parameters at once. A missing or
	 * unreadable file leaves an empty map, so every parameter reads null. The instance survives
	 * repeated calls.
	 */
	public static synchronized void initialize() {
		Map<String, String> lidos = new HashMap<String, String>();
		File arquivo = ArquivoConf == null ? null : localizaArquivo(ArquivoConf);
		if (arquivo == null) {
			System.err.println("Arquivo de configuração não encontrado: " + ArquivoConf);
		} else {
			try {
				for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
					int i = linha.indexOf('=');
					// Lines without '=' get an empty key and are skipped, as are keys starting
					// with # or ;. Keys are upper-cased, so lookups ignore case, and a repeated
					// key keeps its last line.
					String chave = i < 0 ? "" : linha.substring(0, i).trim();
					if (!chave.isEmpty() && !chave.startsWith("#") && !chave.startsWith(";")) {
						// The value is everything after the first '=', so "A=b=c" gives "b=c".
						lidos.put(chave.toUpperCase(), linha.substring(i + 1).trim());
					}
				}
			} catch (IOException e) {
				System.err.println("Erro ao ler o arquivo de configuração " + arquivo + ": " + e.getMessage());
			}
		}
		parametros = lidos;
		if (instance == null) {
			instance = new Application();
		}
	}

	public static synchronized Application getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	/** Valor do parâmetro no arquivo de configuração, ou null quando não existe. */
	public static String getParametroConf(String nome) {
		if (parametros == null) {
			getInstance();
		}
		return nome == null ? null : parametros.get(nome.toUpperCase());
	}

	public String getParametro(String nome) {
		return getParametroConf(nome);
	}

	/** Abre uma conexão com as chaves &lt;nome&gt;.TIPOCONEXAO, .SERVIDOR, .BANCO, .USUARIO e .SENHA. */
	private Conexao abrirConexao(String nome) {
		Conexao con = new Conexao();
		try {
			String tipo = getParametroConf(nome + ".TIPOCONEXAO");
			// A missing or empty TIPOCONEXAO means 0. Text that is not a byte throws
			// NumberFormatException, which is caught below.
			con.setTipoConexao(tipo == null || tipo.isEmpty() ? 0 : Byte.parseByte(tipo));
			con.setServidor(getParametroConf(nome + ".SERVIDOR"));
			con.setBanco(getParametroConf(nome + ".BANCO"));
			con.setUsuarioBanco(getParametroConf(nome + ".USUARIO"));
			con.setSenha(getParametroConf(nome + ".SENHA"));
			con.openConexao();
		} catch (Exception e) {
			System.err.println("Não foi possível abrir a conexão " + nome + ": " + e.getMessage());
		}
		return con;
	}

	public Conexao getNovaConexao() {
		return abrirConexao("PRINCIPAL");
	}

	/** Nova conexão nomeada: INTEGRACAO, LOG, LOG_MOB. */
	public Conexao getNovaConexao(String nome) {
		return abrirConexao(nome);
	}

	public Conexao getNovaConexaoLog() {
		return abrirConexao("LOG");
	}

	public Conexao getNovaConexaoMdb() {
		return abrirConexao("MDB");
	}

	/** Conexão principal compartilhada; reaberta se foi fechada. */
	public synchronized Conexao getConexaoPrincipal() {
		if (conexaoPrincipal == null || conexaoPrincipal.isClosed()) {
			conexaoPrincipal = abrirConexao("PRINCIPAL");
		}
		return conexaoPrincipal;
	}

	/** Conexão de log compartilhada; reaberta se foi fechada. */
	public synchronized Conexao getConexaoLog() {
		if (conexaoLog == null || conexaoLog.isClosed()) {
			conexaoLog = abrirConexao("LOG");
		}
		return conexaoLog;
	}

	/** Fecha uma conexão obtida aqui; as compartilhadas continuam abertas até close(). */
	public synchronized void closeConexao(Conexao con) {
		// The shared connections are skipped so one caller cannot close them under the others.
		if (con != null && con != conexaoPrincipal && con != conexaoLog) {
			con.close();
		}
	}

	/** Fecha as conexões compartilhadas. */
	public synchronized void close() {
		if (conexaoPrincipal != null) {
			conexaoPrincipal.close();
		}
		if (conexaoLog != null) {
			conexaoLog.close();
		}
		conexaoPrincipal = null;
		conexaoLog = null;
	}
}

/*
 * Prints each log line to standard output. Once a LogExecucaoSistema is set, it also appends the
 * line, prefixed with a timestamp and the system name, to the file that object names. The file is
 * reopened on every write, so a daily file name changes at midnight. Both methods lock the
 * instance.
 */
package br.com.maxicode.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The execution log: each line goes to the console and, once a destination is set, to its file.
 */
public class GravaLogExecucao {

	private LogExecucaoSistema logExecucaoSistema;

	public synchronized void setLogExecucaoSistema(LogExecucaoSistema logExecucaoSistema) {
		this.logExecucaoSistema = logExecucaoSistema;
	}

	public synchronized void write(String texto) {
		System.out.println(texto);
		if (logExecucaoSistema == null) return;
		File arquivo = logExecucaoSistema.getArquivo();
		// Creates any missing folders before the append. An I/O error goes to stderr and skips
		// only the file copy.
		arquivo.getParentFile().mkdirs();
		try (Writer out = new FileWriter(arquivo, true)) {
			out.write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " [" + logExecucaoSistema.getSistema() + "] " + texto + System.lineSeparator());
		} catch (IOException e) {
			System.err.println("Log: " + e.getMessage());
		}
	}
}

package br.com.maxicode.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the execution log of a system is written: a folder and a file base name.
 */
public class LogExecucaoSistema {

	private final String sistema;
	/**
	 * A relative folder resolves against the working directory.
	 */
	private final String diretorio;
	private final String nomeArquivo;
	private final boolean arquivoPorDia;

	/**
	 * @param arquivoPorDia true writes one file a day (the date is added to the name)
	 */
	public LogExecucaoSistema(String sistema, String diretorio, String nomeArquivo, boolean arquivoPorDia) {
		this.sistema = sistema;
		this.diretorio = diretorio;
		this.nomeArquivo = nomeArquivo;
		this.arquivoPorDia = arquivoPorDia;
	}

	String getSistema() {
		return sistema;
	}

	File getArquivo() {
		// Computed on each call: nomeArquivo "exec" gives "exec.log", or "exec_yyyyMMdd.log" for
		// the current day when arquivoPorDia is true.
		String nome = nomeArquivo + (arquivoPorDia ? "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) : "") + ".log";
		return new File(diretorio, nome);
	}
}

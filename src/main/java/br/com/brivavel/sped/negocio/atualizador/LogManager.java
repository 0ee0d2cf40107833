package br.com.brivavel.sped.negocio.atualizador;

import br.com.maxicode.core.SQLCreator;

/**
 * Grava, um de cada vez, o log das alterações feitas pelos atualizadores.
 */
public class LogManager
{
	private static final LogManager instance = new LogManager();

	private LogManager()
	{
	}

	public static LogManager getInstance()
	{
		return instance;
	}

	/**
	 * Both methods lock the one instance, so only one log write at a time goes through LogManager.
	 */
	public synchronized void gravaLog(AtualizadorLog log, SQLCreator sql)
	{
		log.gravarLog(sql);
	}

	public synchronized void gravaLogExclusao(AtualizadorLog log, SQLCreator sql)
	{
		log.gravaLogExclusao(sql);
	}
}

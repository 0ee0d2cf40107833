package br.com.brivavel.visualstore.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fila dos processos de fundo: roda um de cada vez, na ordem em que entram.
 */
public class Tarefas {

	/**
	 * A single thread runs tasks one at a time in submission order. The daemon thread does not
	 * keep the JVM alive while tasks are pending.
	 */
	private static final ExecutorService fila = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Tarefas");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Keyed by description. Access happens only inside the synchronized addProcessox.
	 */
	private static final Map<String, Tarefa> pendentes = new HashMap<String, Tarefa>();

	/** Põe o processo na fila; null quando um processo com a mesma descrição ainda não terminou. */
	public static synchronized Tarefa addProcessox(Runnable processo, int tipo, int usuario, String descricao, int loja) {
		// Finished tasks are dropped first, so a description can be queued again once its previous
		// run has ended.
		pendentes.values().removeIf(t -> t.execucao.isDone());
		if (pendentes.containsKey(descricao))
			return null;
		Tarefa tarefa = new Tarefa(tipo, usuario, descricao, loja);
		tarefa.execucao = fila.submit(processo);
		pendentes.put(descricao, tarefa);
		return tarefa;
	}
}

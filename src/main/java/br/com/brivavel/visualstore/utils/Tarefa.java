package br.com.brivavel.visualstore.utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Um processo posto na fila de Tarefas: tipo, usuário, descrição e loja, e o seu andamento.
 */
public class Tarefa {
	private int tipo;
	private int usuario;
	private String descricao;
	private int loja;
	/**
	 * Set by Tarefas.addProcessox right after construction. aguardar needs it to be non-null.
	 */
	Future<?> execucao;

	Tarefa(int tipo, int usuario, String descricao, int loja) {
		this.tipo = tipo;
		this.usuario = usuario;
		this.descricao = descricao;
		this.loja = loja;
	}

	/** Espera o processo terminar; true quando terminou sem erro. */
	boolean aguardar() {
		try {
			// Blocks until the task finishes. An exception thrown by run arrives here as an
			// ExecutionException.
			execucao.get();
			return true;
		} catch (ExecutionException e) {
			System.err.println("Tarefa " + descricao + " (tipo " + tipo + ", usuário " + usuario + ", loja " + loja
					+ ") terminou com erro: " + e.getCause());
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}
}

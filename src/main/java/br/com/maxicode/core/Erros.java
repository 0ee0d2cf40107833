/*
 * Collects error messages in order, storing null as the text "null". getErro tells whether any
 * exist, getMensagem joins them with " - ", and inicializar empties the list.
 */
package br.com.maxicode.core;

import java.util.ArrayList;
import java.util.List;

/** Acumula mensagens de erro. */
public class Erros {
	private final List<String> mensagens = new ArrayList<String>();

	public Erros() {
	}

	public synchronized void gerarErro(String mensagem) {
		mensagens.add(String.valueOf(mensagem));
	}

	public synchronized boolean getErro() {
		return !mensagens.isEmpty();
	}

	public synchronized String getMensagem() {
		return String.join(" - ", mensagens);
	}

	public synchronized void inicializar() {
		mensagens.clear();
	}
}

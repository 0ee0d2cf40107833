package br.com.brivavel.sped.endpoint.mensagem.processo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Faixas da resposta ao PDV pela quantidade de arquivos pendentes (Redução Z: aviso de 5 a 8,
 * alerta de bloqueio em 9, bloqueio de 10 em diante; estoque: 2-3, 4 e 5).
 */
public class MensagemProcessoTest {

	private static final String AVISO = "VERIFIQUE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.";

	/** codigo de retorno e fim da mensagem ("" sem conselho, AVISO, ou o alerta de bloqueio). */
	private static void confere(MensagemProcesso msg, int pendencias, String codigo, String fim) {
		// Checks the prefix "R|code|||", the count with a space on each side, and the ending. With
		// no advice the message ends in "@".
		String r = msg.pendencia(pendencias);
		assertTrue(r, r.startsWith("R|" + codigo + "|||"));
		assertTrue(r, r.contains(" HÁ " + pendencias + " "));
		assertTrue(r, r.endsWith(fim.isEmpty() ? "@" : fim));
	}

	@Test
	public void faixasReducaoZEEstoque() {
		MensagemReducaoZ z = new MensagemReducaoZ();
		// Zero pending gives code 0 and the success text.
		assertEquals("R|0|VERIFIQUE MENSAGEM| NO MONITOR|Arquivos com Informações da Redução Z do PAF-ECF transmitido com sucesso.", z.pendencia(0));
		confere(z, 4, "1", "");
		confere(z, 5, "1", AVISO);
		confere(z, 8, "1", AVISO);
		confere(z, 9, "1", "A PARTIR DA 10ª TRANSMISSÃO PENDENTE,@ O SEU PROGRAMA SERÁ BLOQUEADO E SOMENTE SERÁ LIBERADO APÓS@ TODAS AS TRANSMISSÕES SEREM REALIZADAS.@ VERIFIQUE URGENTEMENTE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.");
		// From 10 on the code is 3, and no advice is appended.
		confere(z, 10, "3", "");
		confere(z, 25, "3", "");
		z.setAutomatico(true);
		// In automatic mode, zero pending answers with code 2 instead of 0.
		assertTrue(z.pendencia(0).startsWith("R|2|"));

		MensagemEstoque e = new MensagemEstoque();
		assertTrue(e.pendencia(0).endsWith("Estoque Mensal do Estabelecimento transmitido com sucesso."));
		confere(e, 1, "1", "");
		confere(e, 2, "1", AVISO);
		confere(e, 3, "1", AVISO);
		confere(e, 4, "1", "A PARTIR DA 5ª TRANSMISSÃO PENDENTE,@ O SEU PROGRAMA SERÁ BLOQUEADO E SOMENTE SERÁ LIBERADO APÓS@ TODAS AS TRANSMISSÕES SEREM REALIZADAS.@ VERIFIQUE URGENTEMENTE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.");
		// Stock reaches the block code at 5 pending.
		confere(e, 5, "3", "");
	}
}

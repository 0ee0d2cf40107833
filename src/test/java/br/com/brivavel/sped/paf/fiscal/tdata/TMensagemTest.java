package br.com.brivavel.sped.paf.fiscal.tdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Leitura e montagem das mensagens trocadas com o PAF (identificador|coluna|...|, linhas separadas por @@).
 */
public class TMensagemTest {

	/** O texto lido da linha E passa a ser a mensagem do erro. */
	@Test
	public void erroLidoTrazOTexto() throws Exception {
		TErro erro = new TErro();
		erro.load("E|52|Valor nulo|");
		assertEquals("Valor nulo", erro.getMessage());
	}

	/** Um erro de texto vazio (E|52||) é lido de volta: a última coluna vazia conta. */
	@Test
	public void erroDeTextoVazioELido() throws Exception {
		TErro erro = new TErro();
		erro.load(new TErro("", TErro.TIPO_VALOR_NULO).toString());
		assertEquals(TErro.TIPO_VALOR_NULO, erro.getTipoErro());
	}

	/** Uma mensagem completa anexada a uma resposta segue inteira depois da linha R. */
	@Test
	public void anexaMensagemCompleta() throws Exception {
		TMensagem completa = new TMensagem();
		// Two lines joined by @@, each keeping its own trailing pipe.
		completa.loadFullMessage("X|1|2|@@Y|3|");
		TResposta resposta = new TResposta();
		resposta.addCampo("0");
		resposta.append(completa);
		// The R line keeps its trailing pipe before the @@ that joins the appended message.
		assertEquals("R|0|@@X|1|2|@@Y|3|", resposta.toString());
	}
}

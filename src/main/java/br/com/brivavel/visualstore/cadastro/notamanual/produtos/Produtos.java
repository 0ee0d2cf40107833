package br.com.brivavel.visualstore.cadastro.notamanual.produtos;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos itens das notas manuais (tabela NOTA_MANUAL_PROD).
 */
public class Produtos {

	/** Confere ASSINA de NOTA_MANUAL_PROD: chave 9 sobre o código da nota. */
	public static boolean validSignature(String assina, long codigo) {
		// Only the code is signed, boxed to Long. The item's other values are not covered.
		return new SignatureHash().generate((byte) 9, Arrays.<Object>asList(codigo)).equals(assina);
	}
}

package br.com.brivavel.visualstore.cadastro.produto;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura do cadastro de produtos (tabela PRODUTOS).
 */
public class Produto {

	/** Confere ASSINA de PRODUTOS: chave 2 sobre descrição completa, reduzida e código do produto. */
	public static boolean validSignature(String assina, String descricaoCompleta, String descricaoReduzida, long produtoId) {
		// The descriptions come first and the id last, boxed to Long. Null descriptions are passed
		// on as null.
		return new SignatureHash().generate((byte) 2, Arrays.<Object>asList(descricaoCompleta, descricaoReduzida, produtoId))
				.equals(assina);
	}
}

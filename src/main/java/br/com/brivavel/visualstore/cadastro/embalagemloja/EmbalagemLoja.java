package br.com.brivavel.visualstore.cadastro.embalagemloja;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinaturas do imposto (IMPOSTO_LOJA) e dos preços (EMBALAGEM_LOJA) da embalagem na loja.
 */
public class EmbalagemLoja {

	/** Confere ASSINA de IMPOSTO_LOJA: chave 6 sobre alíquota e tipo de alíquota. */
	public static boolean validSignatureImposto(String assina, double aliquota, String tipoAliquota) {
		// aliquota is boxed to Double and tipoAliquota goes as given. A null assina compares
		// false.
		return new SignatureHash().generate((byte) 6, Arrays.<Object>asList(aliquota, tipoAliquota)).equals(assina);
	}

	/** Confere ASSINA de EMBALAGEM_LOJA: chave 7 sobre preço clube, promoção e venda. */
	public static boolean validSignatureEmbalagem(String assina, double precoClube, double precoPromocao, double precoVenda) {
		// Prices are signed in the order clube, promoção, venda, each boxed to Double.
		return new SignatureHash().generate((byte) 7, Arrays.<Object>asList(precoClube, precoPromocao, precoVenda))
				.equals(assina);
	}
}

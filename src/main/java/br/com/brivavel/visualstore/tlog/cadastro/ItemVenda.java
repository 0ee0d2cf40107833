package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos registros de ITEM_VENDA do log do PDV.
 */
public class ItemVenda {

	/** Confere ASSINA: chave 17 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, short cancelado, double percImposto, String tributacao,
			double precoTotal, double precoVenda, double quantidade, short digAutomacao, long codAutomacao, double nroCcf,
			int numCupom, String numeroFabricacao) {
		// The boxed types matter: cancelado and digAutomacao are Short, codAutomacao is Long and
		// nroCcf is Double. The order follows the parameters.
		return new SignatureHash().generate((byte) 17, Arrays.<Object>asList(cancelado, percImposto, tributacao,
				precoTotal, precoVenda, quantidade, digAutomacao, codAutomacao, nroCcf, numCupom,
				numeroFabricacao)).equals(assina);
	}
}

package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos registros de ENT_OPER_TROCO do log do PDV.
 */
public class EntOperTroco {

	/** Confere ASSINA: chave 14 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, int gnf, int numCupom, String numeroFabricacao) {
		// Same values as Reabastecimento but with key 14, so the two signatures are kept apart.
		return new SignatureHash().generate((byte) 14, Arrays.<Object>asList(gnf, numCupom, numeroFabricacao)).equals(assina);
	}
}

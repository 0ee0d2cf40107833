package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos registros de REABASTECIMENTO do log do PDV.
 */
public class Reabastecimento {

	/** Confere ASSINA: chave 18 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, int gnf, int numCupom, String numeroFabricacao) {
		// Same values as EntOperTroco but with key 18. ASSINA must match exactly.
		return new SignatureHash().generate((byte) 18, Arrays.<Object>asList(gnf, numCupom, numeroFabricacao)).equals(assina);
	}
}

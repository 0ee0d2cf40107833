package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos registros de TOTAL_CUPOM do log do PDV.
 */
public class TotalCupom {

	/** Confere ASSINA: chave 19 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, int cancelado, double descontoItem, double cancelamentos,
			double descontos, double vendaBruta, int numCupom, int nroCcf, String numeroFabricacao) {
		// cancelado is boxed as Integer here, not Short as in ItemVenda. Order follows the
		// parameters.
		return new SignatureHash().generate((byte) 19, Arrays.<Object>asList(cancelado, descontoItem, cancelamentos,
				descontos, vendaBruta, numCupom, nroCcf, numeroFabricacao)).equals(assina);
	}
}

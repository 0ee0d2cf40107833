package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinatura dos registros de IMPOSTO_DIA do log do PDV.
 */
public class ImpostoDia {

	/** Confere ASSINA: chave 16 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, double aliquota, String tributacao, int numReducao, String
			numeroFabricacao) {
		// aliquota goes first as a Double, then tributação, CRZ and serial number. ASSINA must
		// match exactly.
		return new SignatureHash().generate((byte) 16, Arrays.<Object>asList(aliquota, tributacao, numReducao,
				numeroFabricacao)).equals(assina);
	}
}

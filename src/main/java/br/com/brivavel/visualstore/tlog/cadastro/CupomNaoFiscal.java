package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinatura dos registros de CUPOM_NAOFISCAL do log do PDV.
 */
public class CupomNaoFiscal {

	/** Confere ASSINA: chave 13 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, Date dataFechamento, short tipo, int cdc, int gnf, int
			numCupom, String numeroFabricacao) {
		// tipo is boxed as Short, so passing the same number as an int builds a different list.
		// ASSINA must match exactly.
		return new SignatureHash().generate((byte) 13, Arrays.<Object>asList(dataFechamento, tipo, cdc, gnf, numCupom,
				numeroFabricacao)).equals(assina);
	}
}

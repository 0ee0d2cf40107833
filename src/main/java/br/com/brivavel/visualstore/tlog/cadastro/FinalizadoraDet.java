package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinatura dos registros de FINALIZADORA_DET do log do PDV.
 */
public class FinalizadoraDet {

	/** Confere ASSINA: chave 15 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, int gnf, int ccf, int numCupom, String numeroFabricacao,
			int codFinaliz, double valor, Date data) {
		// valor goes in as a Double and data as a Date, in parameter order. ASSINA must match
		// exactly.
		return new SignatureHash().generate((byte) 15, Arrays.<Object>asList(gnf, ccf, numCupom, numeroFabricacao,
				codFinaliz, valor, data)).equals(assina);
	}
}

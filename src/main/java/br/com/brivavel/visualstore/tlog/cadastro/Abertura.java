package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinatura dos registros de ABERTURA do log do PDV.
 */
public class Abertura {

	/** Confere ASSINA: chave 12 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, int loja, Date data, int pdv, int cupom, String tipoEcf,
			String modeloEcf, String marcaEcf, String mfAdicional, int numeroUsuario, String numeroFabricacao) {
		// Values go to generate in parameter order and with their boxed types. ASSINA must equal
		// the result exactly, and a null assina never matches.
		return new SignatureHash().generate((byte) 12, Arrays.<Object>asList(loja, data, pdv, cupom, tipoEcf,
				modeloEcf, marcaEcf, mfAdicional, numeroUsuario, numeroFabricacao)).equals(assina);
	}
}

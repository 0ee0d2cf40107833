package br.com.brivavel.visualstore.tlog.cadastro;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinatura dos registros de TOTAL_DIA do log do PDV.
 */
public class TotalDia {

	/** Confere ASSINA: chave 20 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, double vendaBruta, Date dataEmissao, Date data, int cro,
			int numCupom, int numReducao, String numeroFabricacao, String md5Exec, String nomePaf, long cnpjDesenvolvedor,
			long cnpjUsuario) {
		// Both CNPJs go in as Long, after md5Exec and nomePaf. ASSINA must match exactly.
		return new SignatureHash().generate((byte) 20, Arrays.<Object>asList(vendaBruta, dataEmissao, data, cro,
				numCupom, numReducao, numeroFabricacao, md5Exec, nomePaf, cnpjDesenvolvedor, cnpjUsuario)).equals(assina);
	}
}

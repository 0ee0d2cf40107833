package br.com.brivavel.visualstore.cadastro.notamanual;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinatura das notas manuais (tabela NOTA_MANUAL).
 */
public class NotaManual {

	/** Confere ASSINA de NOTA_MANUAL: chave 8 sobre os valores na ordem dos parâmetros. */
	public static boolean validSignature(String assina, Date data, float valorFinal, float desconto, float acrescimo,
			String clienteNome, String clienteCpfCnpj, int nota, String serie, String nfeChave, short tipoNota) {
		// The floats are boxed to Float, nota to Integer and tipoNota to Short, in parameter
		// order.
		return new SignatureHash().generate((byte) 8, Arrays.<Object>asList(data, valorFinal, desconto, acrescimo,
				clienteNome, clienteCpfCnpj, nota, serie, nfeChave, tipoNota)).equals(assina);
	}
}

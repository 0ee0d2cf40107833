package br.com.brivavel.visualstore.cadastro.automacao;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;

/**
 * Assinaturas do código de automação (tabela AUTOMACAO) e das contagens de TABELA_ALTERADA.
 */
public class Automacao {

	/** Confere ASSINA de AUTOMACAO: chave 4 sobre dígito e código de automação. */
	public static boolean validSignature(String assina, byte digitoAutomacao, long codigoAutomacao) {
		// The digit and the code are boxed to Byte and Long. assina is the argument of equals, so
		// a null one compares false instead of throwing.
		return new SignatureHash().generate((byte) 4, Arrays.<Object>asList(digitoAutomacao, codigoAutomacao)).equals(assina);
	}

	/** Assinatura da quantidade de registros de uma tabela (chave 5), guardada em TABELA_ALTERADA. */
	public static String generateSignatureTAB(double quantidadeRegistros) {
		// quantidadeRegistros is passed boxed as a Double, even when the count is whole.
		return new SignatureHash().generate((byte) 5, Arrays.<Object>asList(quantidadeRegistros));
	}
}

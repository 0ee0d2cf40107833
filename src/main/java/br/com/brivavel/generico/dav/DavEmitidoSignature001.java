package br.com.brivavel.generico.dav;

import br.com.maxicode.security.SignatureHash;

import java.util.Arrays;
import java.util.Date;

/**
 * Assinaturas dos DAV emitidos (DAV001_EMITIDO) e dos seus itens (DAV001_EMITIDOPROD).
 */
public class DavEmitidoSignature001 {

	/** Confere ASSINA de DAV001_EMITIDO: chave 10 sobre os valores na ordem dos parâmetros. */
	public static boolean valid(String assina, double valor, Date data, long codigo, int cooVenda, int pdvVenda,
			long clienteCpf, String clienteNome) {
		// The list order and each value's boxed type feed the hash. Reordering or retyping a
		// parameter makes every stored ASSINA stop matching.
		return new SignatureHash().generate((byte) 10, Arrays.<Object>asList(valor, data, codigo, cooVenda, pdvVenda,
				clienteCpf, clienteNome)).equals(assina);
	}

	/** Confere ASSINA de DAV001_EMITIDOPROD: chave 11; o desconto é DESCONTO + VLRDESCONTORATEADO. */
	public static boolean produto_valid(String assina, long codigo, long loja, Date dataInclusao, int sequencial,
			long codAutomacao, String descricao, double quantidade, String descEmbalagem, double valorUnitario,
			double desconto, double acrescimo, double valorLiquido, String tributacao, double percImposto, byte cancelado) {
		// The caller must pass DESCONTO + VLRDESCONTORATEADO already summed. Passing either one
		// alone gives a mismatch.
		return new SignatureHash().generate((byte) 11, Arrays.<Object>asList(codigo, loja, dataInclusao, sequencial,
				codAutomacao, descricao, quantidade, descEmbalagem, valorUnitario, desconto, acrescimo, valorLiquido,
				tributacao, percImposto, cancelado)).equals(assina);
	}
}

/*
 * Endpoint that wakes the monitor through RunMonitory.wake when param[0] holds a valid token and
 * replies with an "OK" message; otherwise it replies with an invalid-token message. Its main
 * method only prints a per-product sales query for a fixed store, PDV and date and does not run
 * it.
 */
package br.com.brivavel.sped.endpoint;

import br.com.brivavel.sped.endpoint.mensagem.Mensagem;
import br.com.brivavel.sped.monitory.RunMonitory;
import br.com.brivavel.sped.negocio.token.GeradorToken;

public class ForcaRun extends EndPoint {
	@Override
	public String processar(String[] param) {
		
		// A null array short-circuits before indexing; a non-null array must have at least one
		// element, since param[0] is read unchecked.
		if ((param == null) || !GeradorToken.validaToken(param[0])) {
			return new Mensagem().get("Token inválido.");
		}

		RunMonitory.wake();			

		return new Mensagem().get("OK");
	}
	
    public static void main( String[] args ) {
    	
    	// These values are concatenated into the SQL text; date holds a whole SQL date expression
    	// inserted verbatim rather than a quoted literal.
    	int loja = 1;
    	int pdv = 6;
    	String date = "TO_DATE('24-10-2018', 'dd-MM-yyyy')";

		// The inner UNION ALL has two branches over the same joins, excluding the listed EVENTO
		// types and COD_INTERNO 999999999. The first sums items with CANCELADO = 0 into quantity,
		// total, discount and surcharge. Positive VID.DESCONTO adds to DESCONTO, while a negative
		// one, e.g. -2.5, adds 2.5 to ACRESCIMO. The second sums cancelled items into
		// VLRCANCELAMENTO only, adding back negative discounts: PRECO_TOTAL 10, IV.DESCONTO -1 and
		// D.DESCONTO -0.5 give 11.5. COD_INTERNO is PRODUTO_ID*10+DIGITO_ID, e.g. 1234 and 5 give
		// 12345. The outer GROUP BY merges both branches into one row per product and unit, and
		// unmatched products or units show 'NAO CADASTRADO'.
		System.out.println(" SELECT COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, COALESCE(DESCRICAO_COMPLETA, 'NAO CADASTRADO') AS DESCRICAO_COMPLETA, "
				+" SUM(QUANTIDADE) AS QUANTIDADE, COALESCE(UNIDADE, 'NAO CADASTRADO') AS UNIDADE, "
				+" SUM(VALOR_UNITARIO) AS VALOR_UNITARIO, "
				+" SUM(DESCONTO) AS DESCONTO, SUM(ACRESCIMO) AS ACRESCIMO, "
				+" SUM(VLRCANCELAMENTO) AS CANCELAMENTO "
				+" FROM "
				+"( "
				+" SELECT (P.PRODUTO_ID * 10 + P.DIGITO_ID) AS COD_INTERNO, AU.GTIN_PRINCIPAL AS COD_AUTOMACAO, P.PESO_VARIAVEL, P.CEST AS CEST, P.CODIGONCM AS NCM, "
				+" 	P.DESCRICAO_COMPLETA, SUM(IV.QUANTIDADE) AS QUANTIDADE, "
				+" 	E.DESCRICAO AS UNIDADE, SUM(IV.PRECO_TOTAL) AS VALOR_UNITARIO, "
				+" SUM( COALESCE(IV.DESC_RAT, 0) + CASE WHEN COALESCE(VID.DESCONTO, 0) > 0 THEN COALESCE(VID.DESCONTO, 0) ELSE 0 END) AS DESCONTO, "
				+" SUM( COALESCE(IV.ACRE_RAT, 0) "
				+" + CASE WHEN COALESCE(VID.DESCONTO, 0) < 0 THEN COALESCE(VID.DESCONTO, 0)* -1 ELSE 0 END) AS ACRESCIMO, "
				+" 	0 AS VLRCANCELAMENTO "
				+" FROM ITEM_VENDA IV "
				+" inner join EVENTO on "
				+"	iv.loja 		= EVENTO.loja AND "
				+"	iv.DATA 		= EVENTO.DATA AND "
				+"	iv.NUM_PDV 		= EVENTO.PDV AND "
				+"	iv.EVENTO_CUPOM = EVENTO.EVENTO_CUPOM AND "
				+"	iv.EVENTO_NSU 	= EVENTO.EVENTO_NSU AND "
				+"	EVENTO.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43) "
				+" 	LEFT JOIN PRODUTOS P ON P.PRODUTO_ID = IV.COD_INTERNO "
				+"	LEFT JOIN AUTOMACAO AU ON AU.PRODUTO_ID = IV.COD_INTERNO "
				+" 	LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = IV.COD_INTERNO AND E.SEQUENCIA = IV.SEQUENCIA "
				+" 	LEFT JOIN VW_ITEM_DESCONTO VID ON IV.LOJA = VID.LOJA AND IV.DATA = VID.DATA AND IV.NUM_PDV = VID.NUM_PDV AND "
				+" 		IV.EVENTO_CUPOM = VID.EVENTO_CUPOM AND IV.EVENTO_NSU = VID.EVENTO_NSU AND IV.SEQUENCIAL = VID.SEQUENCIAL "
				+" WHERE iv.loja = "+loja
				+" 	AND IV.DATA = "+date
				+" 	AND IV.NUM_PDV = "+pdv 
				+" 	AND IV.CANCELADO = 0 AND IV.COD_INTERNO <> 999999999 "
				+" GROUP BY P.PRODUTO_ID, P.DIGITO_ID, AU.GTIN_PRINCIPAL, P.PESO_VARIAVEL, P.CEST, P.CODIGONCM, P.DESCRICAO_COMPLETA, E.DESCRICAO "
				
				+" UNION ALL "
				
				+" SELECT (P.PRODUTO_ID * 10 + P.DIGITO_ID) AS COD_INTERNO, AU.GTIN_PRINCIPAL AS COD_AUTOMACAO, P.PESO_VARIAVEL, P.CEST AS CEST, P.CODIGONCM AS NCM, P.DESCRICAO_COMPLETA, 0 AS QUANTIDADE, "
				+" 		E.DESCRICAO AS UNIDADE, 0 AS VALOR_UNITARIO, 0 AS DESCONTO, 0 AS ACRESCIMO, "
				+" SUM(IV.PRECO_TOTAL - (CASE WHEN IV.DESCONTO < 0 THEN IV.DESCONTO ELSE 0 END + CASE WHEN COALESCE(D.DESCONTO, 0) < 0 THEN COALESCE(D.DESCONTO, 0) ELSE 0 END)) AS VLRCANCELAMENTO "
				+" 	FROM ITEM_VENDA IV "
				+" inner join EVENTO on "
				+"	iv.loja 		= EVENTO.loja AND "
				+"	iv.DATA 		= EVENTO.DATA AND "
				+"	iv.NUM_PDV 		= EVENTO.PDV AND "
				+"	iv.EVENTO_CUPOM = EVENTO.EVENTO_CUPOM AND "
				+"	iv.EVENTO_NSU 	= EVENTO.EVENTO_NSU AND "
				+"	EVENTO.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43) "
				+" 		LEFT JOIN PRODUTOS P ON P.PRODUTO_ID = IV.COD_INTERNO "
				+"		LEFT JOIN AUTOMACAO AU ON AU.PRODUTO_ID = IV.COD_INTERNO "
				+" 		LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = IV.COD_INTERNO AND E.SEQUENCIA = IV.SEQUENCIA "
				+"		LEFT JOIN ITEM_DESCONTO D ON D.LOJA = IV.LOJA AND D.DATA = IV.DATA AND D.NUM_PDV = IV.NUM_PDV AND D.EVENTO_CUPOM = IV.EVENTO_CUPOM "
				+"			AND D.EVENTO_NSU = IV.EVENTO_NSU AND D.SEQUENCIAL = IV.SEQUENCIAL AND D.CANCELADO > 0 AND D.DESCONTO < 0 "
				+" 	WHERE IV.loja = "+loja
				+" 	 	AND IV.DATA = "+date+" "
				+"		AND IV.NUM_PDV = "+pdv
				+" 		AND IV.CANCELADO <> 0 AND IV.COD_INTERNO <> 999999999 "
				+" GROUP BY P.PRODUTO_ID, P.DIGITO_ID, AU.GTIN_PRINCIPAL, P.PESO_VARIAVEL, P.CEST, P.CODIGONCM, P.DESCRICAO_COMPLETA, E.DESCRICAO "
				+" )X "
				+" GROUP BY COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE "
				+" ORDER BY COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE ");
    	
    }		
}

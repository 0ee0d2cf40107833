/*
 * Builds a numeric signature as a weighted sum of product, quantity in thousandths, store and the
 * yyMMdd date.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.assina;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.util.Date;

public class RuleNumeric implements RuleSign {

	@Override
	public String sign(long produto, double quantidade, int loja, Date data) {
		// For product 10, quantity 1.5, store 1 and 29/07/2010: 30 + 7500 + 7 + 100729*11, which
		// gives 1115556.
		return Funcoes.format(
				(produto * 3) + 
				((int)(quantidade * 1000) * 5) + 
				(loja * 7)  + 
				(Long.parseLong(UtilDate.format(data, "yyMMdd")) * 11)
				, "0");
	}

}

/*
 * Contract for signing a product quantity for a store and date; FactoryAssign supplies the
 * implementation.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.assina;

import java.util.Date;

public interface RuleSign {
	public String sign(long produto, double quantidade, int loja, Date data);
}

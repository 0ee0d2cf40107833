/*
 * Signs a product line by passing store, date, quantity and product to SignatureHash.generate with
 * type 3, and returns the resulting string.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.assina;

import br.com.maxicode.security.SignatureHash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuleAlphaNumeric implements RuleSign {

	@Override
	public String sign(long produto, double quantidade, int loja, Date data) {
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		// The list order is part of the hashed input, so reordering these adds would change every
		// signature.
		list.add(loja);
		list.add(data);
		list.add(quantidade);
		list.add(produto);
		return obj.generate((byte) 3, list);
	}

}

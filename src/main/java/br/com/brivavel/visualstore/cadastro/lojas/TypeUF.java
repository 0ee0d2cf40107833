package br.com.brivavel.visualstore.cadastro.lojas;

/**
 * Unidades da federação (coluna LOJAS.UF).
 */
public enum TypeUF {
	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

	/** A UF da sigla, ou null quando a sigla não é de uma UF. */
	public static TypeUF getTypeUF(String sigla) {
		for (TypeUF uf : values()) {
			// Ignores case and surrounding blanks, so " sp" gives SP. Null is compared as empty
			// and yields null.
			if (uf.name().equalsIgnoreCase(sigla == null ? "" : sigla.trim())) {
				return uf;
			}
		}
		return null;
	}
}

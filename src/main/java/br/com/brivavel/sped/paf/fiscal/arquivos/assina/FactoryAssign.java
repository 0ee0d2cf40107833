/*
 * Chooses the signature rule through one shared instance: code 0 maps to RuleNumeric and code 1 to
 * RuleAlphaNumeric. getRule returns the rule whose code is set by the parameter
 * GERAL.TIPOASSINATURA, which defaults to "0".
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.assina;

import br.com.maxicode.util.Funcoes;

import java.util.HashMap;
import java.util.Map;

public class FactoryAssign {

	public FactoryAssign() {
		rules = new HashMap<Byte, RuleSign>();
		rules.put((byte)0, new RuleNumeric());
		rules.put((byte)1, new RuleAlphaNumeric());
	}

	private static FactoryAssign instance = new FactoryAssign();
	private Map<Byte, RuleSign> rules;
	/**
	 * The parameter is read once, when the shared instance is built; any value other than 0 or 1
	 * makes getRule return null.
	 */
	private byte tipo = Byte.parseByte(Funcoes.getParametro("GERAL.TIPOASSINATURA", "0"));
	
	public static FactoryAssign getInstance(){
		return FactoryAssign.instance;
	}
		
	public RuleSign getRule(){
		return rules.get(tipo);
	}
	
}

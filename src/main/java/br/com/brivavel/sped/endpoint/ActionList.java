/*
 * Maps action keys to endpoint class names and builds a new EndPoint by reflection on each lookup,
 * so no endpoint object is shared between calls. The constructor records itself as the instance,
 * so the first getInstance call returns the object it just made and later calls reuse it. Unknown
 * keys raise ActionNotFoundException. A mapped class needs an accessible no-argument constructor
 * and must extend EndPoint, or newInstance or the cast fails.
 */
package br.com.brivavel.sped.endpoint;

import br.com.brivavel.sped.endpoint.estoque.EstoqueConsultar;
import br.com.brivavel.sped.endpoint.estoque.EstoqueEnviar;
import br.com.brivavel.sped.endpoint.geral.GeralConsultar;
import br.com.brivavel.sped.endpoint.reducaoz.ReducaoZConsultar;
import br.com.brivavel.sped.endpoint.reducaoz.ReducaoZEnviar;
import br.com.brivavel.sped.exception.ActionNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class ActionList {
    
	/**
	 * Keys are matched exactly, including case.
	 */
	private Map<String, String> mapa = new HashMap<String, String>();
	
	private static ActionList instance;
	
	private ActionList(){
		mapa.put("sped_reducaoz_consultar", ReducaoZConsultar.class.getName());
		mapa.put("sped_reducaoz_enviar", ReducaoZEnviar.class.getName());
		mapa.put("sped_geral_consultar", GeralConsultar.class.getName());
		mapa.put("sped_estoque_consultar", EstoqueConsultar.class.getName());
		mapa.put("sped_estoque_enviar", EstoqueEnviar.class.getName());
		mapa.put("sped_forca_run", ForcaRun.class.getName());
		
		instance = this;
	}
	
	public static ActionList getInstance(){
		if (instance == null) return new ActionList();
		
		return instance;
	}
	
	public EndPoint getBusiness(String key) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ActionNotFoundException {
		
		String clazz = mapa.get(key);
		
		if (clazz == null) {
			throw new ActionNotFoundException(key);
		}
		
 		return (EndPoint) Class.forName(clazz).newInstance(); 
	}	
		
}

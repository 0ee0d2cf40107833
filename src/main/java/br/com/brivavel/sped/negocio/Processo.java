/*
 * Contract for a process that handles a ProcessoData, runs queries (all, or by date and record
 * code) and exposes its Atualizador.
 */
package br.com.brivavel.sped.negocio;

import br.com.brivavel.sped.monitory.ProcessoData;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;

import java.util.Date;

public interface Processo 
{
	public void processa(ProcessoData data);
	public void consulta();
	public void consulta(Date data, String codigoRegistroBlocoX);
	public Atualizador getAtualizador();
}

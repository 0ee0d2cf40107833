/*
 * Builds one TotalizadorValores per partial totalizer, in list order, and keys each by its name.
 * It also keeps grand sums of each one's rounded cancellation, discount, surcharge and net total.
 * ReducaoZValidacao compares the grand sums in its totals check and looks up the map by tax name
 * in its tax check.
 */
package br.com.brivavel.sped.negocio.reducao.validacao;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial;

import java.util.LinkedHashMap;
import java.util.List;

public class TotalizadoresValores {

	/**
	 * LinkedHashMap keeps document order. A duplicate name replaces the earlier entry, but both
	 * totalizers stay counted in the grand sums.
	 */
	private LinkedHashMap<String, TotalizadorValores> totalizadores = new LinkedHashMap<String, TotalizadorValores>();
	/**
	 * Each declared valorParcial is left out of these grand sums.
	 */
	private double valorCancelamento, valorDesconto, valorAcrescimo, valorTotalLiquido;
	
	public TotalizadoresValores(List<TotalizadorParcial> parciais) {
		carregarTotalizadores(parciais);
	}
	
	private void carregarTotalizadores(List<TotalizadorParcial> parciais) {
		for(TotalizadorParcial parcial : parciais) {
			adicionarTotalizadorParcial(parcial);
		}
	}

	private void adicionarTotalizadorParcial(TotalizadorParcial parcial) {
		TotalizadorValores totalizadorValores = new TotalizadorValores(parcial);
		
		// Adds the per-totalizer values after they are rounded, so these are sums of 2-place
		// figures.
		valorCancelamento += totalizadorValores.getValorCancelamento();
		valorDesconto += totalizadorValores.getValorDesconto();
		valorAcrescimo += totalizadorValores.getValorAcrescimo();
		valorTotalLiquido += totalizadorValores.getValorTotalLiquido();
		
		this.totalizadores.put(parcial.getNome(), totalizadorValores);
	}

	public LinkedHashMap<String, TotalizadorValores> getTotalizadores() {
		return totalizadores;
	}

	/**
	 * Replaces the map without recomputing the grand sums, so the two can then disagree.
	 */
	public void setTotalizadores(
			LinkedHashMap<String, TotalizadorValores> totalizadores) {
		this.totalizadores = totalizadores;
	}

	/**
	 * Rounds again to absorb drift from adding many 2-place doubles.
	 */
	public double getValorCancelamento() {
		return Funcoes.doubleRound(valorCancelamento, 2);
	}

	public void setValorCancelamento(double valorCancelamento) {
		this.valorCancelamento = valorCancelamento;
	}

	public double getValorDesconto() {
		return Funcoes.doubleRound(valorDesconto, 2);
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getValorAcrescimo() {
		return Funcoes.doubleRound(valorAcrescimo, 2);
	}

	public void setValorAcrescimo(double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public double getValorTotalLiquido() {
		return Funcoes.doubleRound(valorTotalLiquido, 2);
	}

	public void setValorTotalLiquido(double valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}
}

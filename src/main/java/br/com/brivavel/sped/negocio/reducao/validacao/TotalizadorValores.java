/*
 * Holds one partial totalizer from the ECF block together with its declared value and sums of
 * cancellation, discount, surcharge and net total over its products. Each product string is parsed
 * from the 1.234,56 style and rounded to 2 places before it is added. Getters round the sums
 * again, and setters overwrite a sum directly.
 */
package br.com.brivavel.sped.negocio.reducao.validacao;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto;

public class TotalizadorValores {
	
	private TotalizadorParcial totalizadorParcial;
	private double valorParcial, valorCancelamento, valorDesconto, valorAcrescimo, valorTotalLiquido;
	
	public TotalizadorValores(TotalizadorParcial totalizadorParcial) {
		setTotalizadorParcial(totalizadorParcial);
	}

	public TotalizadorParcial getTotalizadorParcial() {
		return totalizadorParcial;
	}

	/**
	 * The sums are not reset here, so a second call adds the new totalizer's products on top of
	 * the old ones while valorParcial is replaced. ProdutosServicos must be present.
	 */
	public void setTotalizadorParcial(TotalizadorParcial totalizadorParcial) {
		this.totalizadorParcial = totalizadorParcial;

		valorParcial = convertToDouble(totalizadorParcial.getValor());
			
		for(TotalizadorParcial.ProdutosServicos.Produto p : totalizadorParcial.getProdutosServicos().getProduto()) {
			adicionarValores(p);
		}
	}

	private void adicionarValores(Produto produto) {
		valorCancelamento += convertToDouble(produto.getValorCancelamento());
		valorDesconto += convertToDouble(produto.getValorDesconto());
		valorAcrescimo += convertToDouble(produto.getValorAcrescimo());
		valorTotalLiquido += convertToDouble(produto.getValorTotalLiquido());
	}
	
	// converte valor no formato 1.234,56 para double
	private double convertToDouble(String valor) {
		return Funcoes.doubleRound(Double.parseDouble(valor.replace(".", "").replace(",", ".")) ,2);
	}
	
	
	/**
	 * Rounds on read because adding already-rounded doubles can still drift, as 0.1 + 0.2 does.
	 */
	public double getValorCancelamento() {
		return Funcoes.doubleRound(valorCancelamento, 2);
	}

	/**
	 * Stores the value as given; only the getter rounds it.
	 */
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

	public double getValorParcial() {
		return Funcoes.doubleRound(valorParcial, 2);
	}

	public void setValorParcial(double valorParcial) {
		this.valorParcial = valorParcial;
	}
}

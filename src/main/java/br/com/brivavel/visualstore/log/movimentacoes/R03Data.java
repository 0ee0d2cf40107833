package br.com.brivavel.visualstore.log.movimentacoes;

import br.com.maxicode.util.Funcoes;

/**
 * Linha R03 (totalizador parcial da redução Z) do arquivo do PAF-ECF; toString devolve a linha
 * sem o fim de linha. Os códigos COD_* (negativos, fora dos códigos de IMPOSTO_DIA) marcam os
 * totalizadores não tributados, cujo nome vem em tributação.
 */
public class R03Data extends RegistroEcf {
	/**
	 * These are negative so they never collide with the tax codes from IMPOSTO_DIA. The order of
	 * the tests in toString relies on that.
	 */
	public static final int COD_OPNF = -1;
	public static final int COD_CANC_ICMS = -2;
	public static final int COD_DESC_ISSQN = -3;
	public static final int COD_ACRESC_ISSQN = -4;

	private int numReducao;
	private double valorAcumulado;
	private int codImposto;
	private double percAliquota;
	private String tributacao = "";

	public void setNumReducao(int numReducao) {
		this.numReducao = numReducao;
	}

	public void setValorAcumulado(double valorAcumulado) {
		this.valorAcumulado = valorAcumulado;
	}

	public void setCodImposto(int codImposto) {
		this.codImposto = codImposto;
	}

	public void setPercAliquota(double percAliquota) {
		this.percAliquota = percAliquota;
	}

	public void setTributacao(String tributacao) {
		this.tributacao = tributacao;
	}

	/**
	 * R03 + ECF + CRZ(6) + totalizador(7) + valor em centavos(13). O totalizador de um imposto é a
	 * tributação(3) e a alíquota em centésimos(4), em branco para F, I e N.
	 */
	@Override
	public String toString() {
		String tipo = tributacao == null ? "" : tributacao.toUpperCase();
		String totalizador;
		// Non-tax codes and a blank tributação both take the raw text as the whole totalizer,
		// padded or cut to 7 characters.
		if (codImposto < 0 || tipo.trim().equals(""))
			totalizador = texto(tributacao, 7);
		else if (tipo.contains("F") || tipo.contains("I") || tipo.contains("N"))
			totalizador = texto(tipo, 3) + "    ";
		else
			totalizador = texto(tipo, 3) + Funcoes.format(percAliquota * 100, "0000");
		return cabecalho("R03") + Funcoes.format(numReducao, "000000") + totalizador
				+ Funcoes.format(valorAcumulado * 100, "0000000000000");
	}
}

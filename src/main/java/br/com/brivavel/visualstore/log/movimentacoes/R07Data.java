package br.com.brivavel.visualstore.log.movimentacoes;

import br.com.maxicode.util.Funcoes;

/**
 * Linha R07 (meio de pagamento) do arquivo do PAF-ECF; toString devolve a linha sem o fim de
 * linha.
 */
public class R07Data extends RegistroEcf {
	private int coo;
	private int ccf;
	private int gnf;
	/**
	 * Starts empty so texto pads it to 15 blanks when it is never set.
	 */
	private String meioPagamento = "";
	private double valorPago;

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public void setCcf(int ccf) {
		this.ccf = ccf;
	}

	public void setGnf(int gnf) {
		this.gnf = gnf;
	}

	public void setMeioPagamento(String meioPagamento) {
		this.meioPagamento = meioPagamento;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	/** R07 + ECF + COO(6) + CCF(6) + GNF(6) + meio(15) + valor em centavos(13) + estorno "N" + 13 zeros. */
	@Override
	public String toString() {
		// The amount goes into 13 digits in centavos, so 50.0 becomes 0000000005000. The trailing
		// N and the 13 zeros are fixed and do not depend on any field.
		return cabecalho("R07") + Funcoes.format(coo, "000000") + Funcoes.format(ccf, "000000")
				+ Funcoes.format(gnf, "000000") + texto(meioPagamento, 15)
				+ Funcoes.format(valorPago * 100, "0000000000000") + "N0000000000000";
	}
}

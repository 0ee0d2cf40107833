package br.com.brivavel.visualstore.log.movimentacoes;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.util.Date;

/**
 * Linha R02 (redução Z) do arquivo do PAF-ECF; toString devolve a linha sem o fim de linha.
 */
public class R02Data extends RegistroEcf {
	private int numReducao;
	private int numCupom;
	private int cro;
	private Date data;
	private Date dataEmissao;
	private double vendaBruta;
	/**
	 * Stays blank unless set, and is always written as the last character of the line.
	 */
	private char incidenciaDescISSQN = ' ';

	/**
	 * The CRZ goes into 6 digits. A larger number no longer fits the field.
	 */
	public int getNumReducao() {
		return numReducao;
	}

	public void setNumReducao(int numReducao) {
		this.numReducao = numReducao;
	}

	public void setNumCupom(int numCupom) {
		this.numCupom = numCupom;
	}

	public void setCro(int cro) {
		this.cro = cro;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public void setVendaBruta(double vendaBruta) {
		this.vendaBruta = vendaBruta;
	}

	public void setIncidenciaDescISSQN(char incidenciaDescISSQN) {
		this.incidenciaDescISSQN = incidenciaDescISSQN;
	}

	/** R02 + ECF + CRZ(6) + COO(6) + CRO(6) + data(8) + emissão(14) + venda bruta em centavos(14) + incidência(1). */
	@Override
	public String toString() {
		// Fixed widths put every field at a fixed column. The value is multiplied by 100 into 14
		// digits, so 1234.56 becomes 00000000123456.
		return cabecalho("R02") + Funcoes.format(numReducao, "000000") + Funcoes.format(numCupom, "000000")
				+ Funcoes.format(cro, "000000") + UtilDate.format(data, "yyyyMMdd")
				+ UtilDate.format(dataEmissao, "yyyyMMddHHmmss") + Funcoes.format(vendaBruta * 100, "00000000000000")
				+ incidenciaDescISSQN;
	}
}

/*
 * Checks a Reducao Z document against the values recorded through conLog for one loja, PDV and
 * date. The constructor parses the ECF block's partial totalizers once into a
 * TotalizadoresValores. valida then runs the totals check and then the per-tax check. Each check
 * gathers every divergence text and, if any exists, throws a NullPointerException that carries all
 * of them. Because the totals check runs first, its exception stops the tax check. The queries are
 * built by concatenating values formatted with conLog.toString, and conBsp is only handed on to
 * ConsisteLog2.
 */
package br.com.brivavel.sped.negocio.reducao.validacao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLog2;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLogValores;

import java.util.Date;
import java.util.List;

public class ReducaoZValidacao {
	
	private ReducaoZ reducaoZ;
	private Conexao conLog;
	private Conexao conBsp;
	private int loja, numPdv;
	private Date data;
	/**
	 * Filled once by the constructor and read by both checks; it is never rebuilt, even if
	 * reducaoZ changes.
	 */
	private TotalizadoresValores totalizadoresValores;
	
	public ReducaoZValidacao(Conexao conBsp, Conexao conLog, ReducaoZ reducaoZ, int loja, int numPdv, Date data) {
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.reducaoZ = reducaoZ;
		this.loja = loja;
		this.numPdv = numPdv;
		this.data = data;
		
		// Parsing happens here, so a cast or number-format exception from the document surfaces at
		// construction rather than in valida.
		carregaTotalizadorValores();
	}
	
	private void carregaTotalizadorValores() {
		// o bloco do ECF fica na terceira posicao do conteudo da mensagem
		Mensagem.Ecf ecf = (Mensagem.Ecf) this.reducaoZ.getMensagem().getContent().get(2);
		List<TotalizadorParcial> parciais = ecf.getDadosReducaoZ().getTotalizadoresParciais().getTotalizadorParcial();
		totalizadoresValores = new TotalizadoresValores(parciais);
	}
	
	/**
	 * Compares block totals with database totals using exact != on doubles, appending one message
	 * per divergent figure, so a single exception reports every mismatch found.
	 */
	private void validaTotalPorItens() {
		String mensagem = "";
		ConsisteLogValores valores = getConsistenciaValores();
		
		if(valores.vendaItem != totalizadoresValores.getValorTotalLiquido()) {
			mensagem = "ITEM VENDA DIVERGENTE. Valor consistencia: " + valores.vendaItem + ". Valor Bloco X: " + totalizadoresValores.getValorTotalLiquido() + " ";
		}
		
		// This database cancellation total feeds both the cancellation comparison and the
		// gross-sales reconstruction below.
		double cancelFiscal = consultaCancelamentoFiscal();
		if(cancelFiscal != totalizadoresValores.getValorCancelamento()) {
			mensagem += "ITEM CANCELAMENTO DIVERGENTE. Valor consistencia: " + cancelFiscal + ". Valor Bloco X: " + totalizadoresValores.getValorCancelamento() + " ";
		}
		
		
		// Index 0 holds the database discount and index 1 the surcharge, in the order
		// consultaValorDescontoAcrescimo returns them.
		double[] valor = consultaValorDescontoAcrescimo();
		
		double descBlocoX = Funcoes.doubleRound(totalizadoresValores.getValorDesconto(), 2);
		double acreBlocoX = Funcoes.doubleRound(totalizadoresValores.getValorAcrescimo(), 2);
		
		if(valor[0] != descBlocoX) {
			mensagem += "ITEM DESCONTO DIVERGENTE. Valor consistencia: " + valor[0] + ". Valor Bloco X: " + descBlocoX + " ";
		}
		
		if(valor[1] != acreBlocoX) {
			mensagem += "ITEM ACRESCIMO DIVERGENTE. Valor consistencia: " + valor[1] + ". Valor Bloco X: " + acreBlocoX + " ";
		}

		Mensagem.Ecf ecf = (Mensagem.Ecf) reducaoZ.getMensagem().getContent().get(2);
		
		// venda bruta diaria vem em centavos
		double vendaBrutaDiaria = Double.parseDouble(ecf.getDadosReducaoZ().getVendaBrutaDiaria()) / 100;
		// Gross is rebuilt from the block's net total plus the database discount and database
		// cancellation; surcharge is not added. Example: net 950.00 + discount 30.00 + cancel
		// 20.00 = 1000.00, which matches vendaBrutaDiaria "100000" / 100.
		double voltaBruta = totalizadoresValores.getValorTotalLiquido() + valor[0] + cancelFiscal;
		
		// Rounded so that float drift from the sum, such as 1000.0000000001, does not break the
		// exact comparison.
		voltaBruta = Funcoes.doubleRound(voltaBruta, 2);
		
		if(vendaBrutaDiaria != voltaBruta) {
			mensagem += " VENDA BRUTA DIVEGENTE. Valor consisitencia: " + vendaBrutaDiaria + " Valor Bloco X(venda liquida + desconto + cancelamentos): " + voltaBruta;
		}
		
		// An empty message means all five comparisons matched.
		if(!mensagem.isEmpty()) {
			throw new NullPointerException(mensagem);
		}
	}
	
	/**
	 * Runs ConsisteLog2 for this loja, date and PDV with consistir(false) and returns only the
	 * first entry of its valores.
	 */
	private ConsisteLogValores getConsistenciaValores() {
		ConsisteLog2 objConsisteLog = new ConsisteLog2(conLog, conBsp, null);
		objConsisteLog.setNl(loja);
		objConsisteLog.setDt(data);
		objConsisteLog.setPdv(numPdv);
		objConsisteLog.consistir(false);
		
		return objConsisteLog.valores.get(0);
	}
	
	/**
	 * Order matters: a totals divergence throws before the tax check runs.
	 */
	public void valida() {
		validaTotalPorItens();
		validarImposto();
	}
	

	/**
	 * Sums BASE_CALCULO per tax group and maps each group to a totalizer name through
	 * getNomeParcial. It then compares each sum with that totalizer's net total. A group with no
	 * matching totalizer is compared against 0. Totalizers with no database group are never
	 * checked.
	 */
	private void validarImposto() {
		String mensagem = "";
		IRecordSet rst = this.conLog
				.getRecordSet("SELECT TRIBUTACAO, ALIQUOTA, COD_IMPOSTO,"
						+ " SUM(BASE_CALCULO) AS VALOR FROM IMPOSTO_DIA"
						+ " WHERE LOJA = " + this.conLog.toString(this.loja)
						+ " AND NUM_PDV = " + this.conLog.toString(this.numPdv)
						+ " AND DATA = " + this.conLog.toString(this.data)
						+ "GROUP BY COD_IMPOSTO, TRIBUTACAO, ALIQUOTA");
		double vlrImpostoDia = 0.0D;
		double vlrTotalizador = 0.0D;
		String nome;
		try {
			while (rst.next()) {
				nome = getNomeParcial(rst.getString("TRIBUTACAO"),
						rst.getInt("ALIQUOTA"), rst.getInt("COD_IMPOSTO"));
				TotalizadorValores totalizador = this.totalizadoresValores
						.getTotalizadores().get(nome);
				vlrImpostoDia = rst.getDouble("VALOR");
				vlrTotalizador = totalizador == null ? 0.0D
						: totalizador.getValorTotalLiquido();
				if (vlrImpostoDia != vlrTotalizador) {
					mensagem = mensagem + " IMPOSTO " + nome
							+ " DIVERGENTE. Valor consistencia: "
							+ vlrImpostoDia + ". Valor Bloco X: "
							+ vlrTotalizador + "";
				}
			}
		} finally {
			// Closed in finally so the record set is released even when reading a row throws.
			Funcoes.closeRecordSet(rst);
		}
		if (!(mensagem.isEmpty()))
			throw new NullPointerException(mensagem);
	}

	/**
	 * Codes containing T, S or X anywhere get the rate times 100 appended with pattern "0000". For
	 * example, "t" and 18 give "T" + Funcoes.format(1800, "0000"). Any other code is returned
	 * upper-cased with nothing added.
	 */
	private String getNomeParcial(String tributacao, int percImposto, int codImposto) {
		tributacao = tributacao.toUpperCase();
		return (tributacao.contains("T")) || (tributacao.contains("S"))
				|| (tributacao.contains("X")) ? tributacao
				+ Funcoes.format(percImposto * 100, "0000") : tributacao;
	}

	/**
	 * Positive DESCONTOS and DESCONTOITEM count as discount. Negative ones are flipped and added
	 * to ACRESCIMO as surcharge. Example: DESCONTOS -5, DESCONTOITEM 3, ACRESCIMO 2 gives discount
	 * 3 and surcharge 7. Only rows with CANCELADO = 0 that join an EVENTO outside the listed
	 * TIPOEVENTO codes are counted.
	 */
	private double[] consultaValorDescontoAcrescimo() {
		IRecordSet rst = this.conLog
				.getRecordSet(
						" SELECT sum(case when DESCONTOS < 0 then 0 else DESCONTOS end) +  SUM(case when DESCONTOITEM < 0 then 0 else DESCONTOITEM end) as desconto, "
								+ "sum(\t\t\tACRESCIMO + \t\t\tcase when DESCONTOS < 0 then DESCONTOS * -1 else 0 end +      \tcase when DESCONTOITEM < 0 then DESCONTOITEM * -1 else 0 end) as acrescimo "
								+ "FROM TOTAL_CUPOM iv  "
								+ "inner join EVENTO on \tiv.loja \t\t= EVENTO.loja AND \tiv.DATA \t\t= EVENTO.DATA AND "
								+ "\tiv.NUM_PDV \t\t= EVENTO.PDV AND \tiv.EVENTO_CUPOM = EVENTO.EVENTO_CUPOM AND \tiv.EVENTO_NSU \t= EVENTO.EVENTO_NSU AND \tEVENTO.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43) "
								+ " WHERE iv.data = " + this.conLog.toString(this.data)
								+ " AND iv.LOJA = " + this.conLog.toString(this.loja)
								+ " AND iv.NUM_PDV = " + this.conLog.toString(this.numPdv)
								+ " AND iv.CANCELADO = 0 ");
		try {
			if (rst.next())
				return new double[] { rst.getDouble("desconto"),
						rst.getDouble("acrescimo") };
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		// Reached when the query yields no row; both figures are then zero.
		return new double[] { 0.0D, 0.0D };
	}

	/**
	 * Adds two parts. The first is the cancelled item lines at preco_total minus any negative
	 * desconto, so 10 with -2 gives 12. The second is the cancelled negative ITEM_DESCONTO
	 * amounts, negated, so -3 adds 3. Together these give 15.
	 */
	private double consultaCancelamentoFiscal() {
		double cancel = 0.0D;
		IRecordSet rst = this.conLog
				.getRecordSet("select sum(valor) as valor from "
						+ "( select  sum(iv.preco_total - case when iv.desconto < 0 then iv.desconto else 0 end) as valor  from item_venda iv  "
						+ " inner join EVENTO on \t\t\t\t\t\t\tiv.loja \t\t= EVENTO.loja AND \t\t\t\t\t\t\tiv.DATA \t\t= EVENTO.DATA AND \t\t\t\t\t\t\tiv.NUM_PDV \t\t= EVENTO.PDV AND \t\t\t\t\t\t\tiv.EVENTO_CUPOM = EVENTO.EVENTO_CUPOM AND \t\t\t\t\t\t\tiv.EVENTO_NSU \t= EVENTO.EVENTO_NSU AND \t\t\t\t\t\t\tEVENTO.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43) "
						+ " where iv.loja = "
						+ this.conLog.toString(this.loja)
						+ " and iv.num_pdv= "
						+ this.conLog.toString(this.numPdv)
						+ " and iv.data = "
						+ this.conLog.toString(this.data)
						+ " and iv.cancelado <> 0  "
						+ " AND IV.COD_INTERNO <> 999999999 "
						+ " union all "
						+ "    select sum(vid.desconto) * -1 as valor from ITEM_DESCONTO VID "
						+ " where vid.loja = "
						+ this.conLog.toString(this.loja)
						+ " and vid.num_pdv= "
						+ this.conLog.toString(this.numPdv)
						+ " and vid.data = "
						+ this.conLog.toString(this.data)
						+ " and vid.cancelado <> 0  "
						+ " AND vid.COD_INTERNO <> 999999999"
						+ " and VID.CANCELADO > 0"
						+ " AND VID.DESCONTO < 0 ) x ");

		try {
			if (rst.next())
				cancel = rst.getDouble("valor");
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		// Stays 0.0 when no row comes back.
		return cancel;
	}
}

/*
 * Builds the Z reduction through the parent's loading but replaces how products are read: one
 * query per tax code groups the day's sale items for a store and PDV into one entry per product.
 * Once the parent fills the reduction, carregarReducaoZ runs ReducaoZValidacao on the result, so
 * the check sees the products from this query. The connections and the PDV number are kept here
 * for that validation and for the query.
 */
package br.com.brivavel.sped.negocio.reducao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.negocio.reducao.validacao.ReducaoZValidacao;
import br.com.brivavel.sped.xsd.reducaoz.ObjectFactory;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto;

import java.util.Calendar;
import java.util.List;

/**
 * Redução Z com os produtos lidos pelos eventos de venda, com o desconto e o acréscimo rateados
 * do cupom e o código interno com dígito. Depois de carregada, a redução Z é conferida com o log
 * (ReducaoZValidacao); uma divergência falha a carga como NullPointerException com a mensagem.
 */
public class ReducaoZDAONovo extends ReducaoZDAOAnt {

	private Conexao conBsp;
	private Conexao conLog;
	private int numPdv;
	private ObjectFactory factory = new ObjectFactory();

	public ReducaoZDAONovo(Conexao conBsp, Conexao conLog, int loja, Calendar dataReferencia, int numPdv) {
		super(conBsp, conLog, loja, dataReferencia, numPdv);
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.numPdv = numPdv;
	}

	@Override
	public void carregarReducaoZ() throws NullPointerException {
		super.carregarReducaoZ();
		// This must follow super.carregarReducaoZ, because it validates the object that call has
		// just filled.
		new ReducaoZValidacao(conBsp, conLog, getReducaoZ(), getLoja(), numPdv, getDataReferencia().getTime()).valida();
	}

	/**
	 * Produtos do totalizador (código de imposto) no dia: vendidos e cancelados, fora os eventos
	 * que não são venda e o código 999999999.
	 */
	@Override
	protected void carregarProdutos(List<Produto> produtos, int codImposto) throws NullPointerException {
		// The filter has four placeholders and appears in both halves of the UNION, so the eight
		// arguments below repeat store, date, PDV and tax code twice, in that order.
		String filtro = " WHERE IV.LOJA = ? 	AND IV.DATA = ? 	AND IV.NUM_PDV = ? 	AND IV.ALIQUOTA = ?";
		// Joining EVENTO keeps only items whose event exists and whose type is outside the listed
		// codes. The LEFT JOINs keep items that have no product, GTIN or package row.
		String evento = " inner join EVENTO on iv.loja = EVENTO.loja AND iv.DATA = EVENTO.DATA AND iv.NUM_PDV = EVENTO.PDV AND "
				+ "	iv.EVENTO_CUPOM = EVENTO.EVENTO_CUPOM AND iv.EVENTO_NSU = EVENTO.EVENTO_NSU AND "
				+ "	EVENTO.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43) "
				+ " LEFT JOIN PRODUTOS P ON P.PRODUTO_ID = IV.COD_INTERNO "
				+ " LEFT JOIN AUTOMACAO AU ON AU.PRODUTO_ID = IV.COD_INTERNO "
				+ " LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = IV.COD_INTERNO AND E.SEQUENCIA = IV.SEQUENCIA ";
		String grupo = " GROUP BY P.PRODUTO_ID, P.DIGITO_ID, AU.GTIN_PRINCIPAL, P.PESO_VARIAVEL, P.CEST, P.CODIGONCM, P.DESCRICAO_COMPLETA, E.DESCRICAO ";

		// Runs on conLog. The first half sums uncanceled items (quantity, total, discount,
		// surcharge), and the second gives only the cancel value of canceled ones; the outer GROUP
		// BY merges both into one row per product. The internal code is PRODUTO_ID * 10 +
		// DIGITO_ID, so 1234 and 5 give 12345. A negative VID.DESCONTO moves to the surcharge with
		// its sign flipped, so -2.00 adds 2.00. In the cancel value, a total of 10.00 with
		// IV.DESCONTO -1.00 gives 11.00.
		IRecordSet rst = conLog.getRecordSet(" SELECT COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, COALESCE(DESCRICAO_COMPLETA, 'NAO CADASTRADO') AS DESCRICAO_COMPLETA, "
				+ " SUM(QUANTIDADE) AS QUANTIDADE, COALESCE(UNIDADE, 'NAO CADASTRADO') AS UNIDADE, "
				+ " SUM(VALOR_UNITARIO) AS VALOR_UNITARIO, SUM(DESCONTO) AS DESCONTO, SUM(ACRESCIMO) AS ACRESCIMO, "
				+ " SUM(VLRCANCELAMENTO) AS CANCELAMENTO "
				+ " FROM ( "
				+ " SELECT (P.PRODUTO_ID * 10 + P.DIGITO_ID) AS COD_INTERNO, AU.GTIN_PRINCIPAL AS COD_AUTOMACAO, P.PESO_VARIAVEL, P.CEST AS CEST, P.CODIGONCM AS NCM, "
				+ " 	P.DESCRICAO_COMPLETA, SUM(IV.QUANTIDADE) AS QUANTIDADE, E.DESCRICAO AS UNIDADE, SUM(IV.PRECO_TOTAL) AS VALOR_UNITARIO, "
				+ " 	SUM( COALESCE(IV.DESC_RAT, 0) + CASE WHEN COALESCE(VID.DESCONTO, 0) > 0 THEN COALESCE(VID.DESCONTO, 0) ELSE 0 END) AS DESCONTO, "
				+ " 	SUM( COALESCE(IV.ACRE_RAT, 0) + CASE WHEN COALESCE(VID.DESCONTO, 0) < 0 THEN COALESCE(VID.DESCONTO, 0)* -1 ELSE 0 END) AS ACRESCIMO, "
				+ " 	0 AS VLRCANCELAMENTO "
				+ " FROM ITEM_VENDA IV " + evento
				+ " LEFT JOIN VW_ITEM_DESCONTO VID ON IV.LOJA = VID.LOJA AND IV.DATA = VID.DATA AND IV.NUM_PDV = VID.NUM_PDV AND "
				+ " 	IV.EVENTO_CUPOM = VID.EVENTO_CUPOM AND IV.EVENTO_NSU = VID.EVENTO_NSU AND IV.SEQUENCIAL = VID.SEQUENCIAL "
				+ filtro + " AND IV.CANCELADO = 0 AND IV.COD_INTERNO <> 999999999 " + grupo
				+ " UNION ALL "
				+ " SELECT (P.PRODUTO_ID * 10 + P.DIGITO_ID) AS COD_INTERNO, AU.GTIN_PRINCIPAL AS COD_AUTOMACAO, P.PESO_VARIAVEL, P.CEST AS CEST, P.CODIGONCM AS NCM, P.DESCRICAO_COMPLETA, 0 AS QUANTIDADE, "
				+ " 	E.DESCRICAO AS UNIDADE, 0 AS VALOR_UNITARIO, 0 AS DESCONTO, 0 AS ACRESCIMO, "
				+ " 	SUM(IV.PRECO_TOTAL - (CASE WHEN IV.DESCONTO < 0 THEN IV.DESCONTO ELSE 0 END + CASE WHEN COALESCE(D.DESCONTO, 0) < 0 THEN COALESCE(D.DESCONTO, 0) ELSE 0 END)) AS VLRCANCELAMENTO "
				+ " FROM ITEM_VENDA IV " + evento
				+ " LEFT JOIN ITEM_DESCONTO D ON D.LOJA = IV.LOJA AND D.DATA = IV.DATA AND D.NUM_PDV = IV.NUM_PDV AND D.EVENTO_CUPOM = IV.EVENTO_CUPOM "
				+ " 	AND D.EVENTO_NSU = IV.EVENTO_NSU AND D.SEQUENCIAL = IV.SEQUENCIAL AND D.CANCELADO > 0 AND D.DESCONTO < 0 "
				+ filtro + " AND IV.CANCELADO <> 0 AND IV.COD_INTERNO <> 999999999 " + grupo
				+ " )X "
				+ " GROUP BY COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE "
				+ " ORDER BY COD_INTERNO, COD_AUTOMACAO, PESO_VARIAVEL, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE ",
				getLoja(), getDataReferencia().getTime(), numPdv, codImposto, getLoja(), getDataReferencia().getTime(), numPdv, codImposto);

		try {
			while (rst.next()) {
				Produto produto = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicosProduto();
				// Accents are stripped from the description, and rows without a product get 'NAO
				// CADASTRADO' from the query.
				produto.setDescricao(Funcoes.removerAcento(rst.getString("DESCRICAO_COMPLETA")));
				// Peso variável não tem GTIN: o código lido é da etiqueta da balança.
				produto.setCodigoGTIN(rst.getBoolean("PESO_VARIAVEL") ? "" : Funcoes.format(rst.getLong("COD_AUTOMACAO"), "#############"));
				produto.setCodigoCEST(Funcoes.format(rst.getLong("CEST"), "#############"));
				produto.setCodigoNCMSH(Funcoes.format(rst.getLong("NCM"), "#############"));
				produto.setCodigoProprio(Funcoes.format(rst.getLong("COD_INTERNO"), "#############"));
				produto.setQuantidade(Funcoes.format(rst.getDouble("QUANTIDADE"), "#####0.000"));
				produto.setUnidade(rst.getString("UNIDADE"));
				produto.setValorDesconto(Funcoes.format(rst.getDouble("DESCONTO"), "#####0.00"));
				produto.setValorAcrescimo(Funcoes.format(rst.getDouble("ACRESCIMO"), "#####0.00"));
				produto.setValorCancelamento(Funcoes.format(rst.getDouble("CANCELAMENTO"), "#####0.00"));
				// VALOR_UNITARIO holds the summed item totals, so the net value is, for example,
				// 50.00 - 5.00 + 2.00 = 47.00. Canceled items add nothing here, because their half
				// of the union gives 0 for total, discount and surcharge.
				produto.setValorTotalLiquido(Funcoes.format(rst.getDouble("VALOR_UNITARIO") - rst.getDouble("DESCONTO") + rst.getDouble("ACRESCIMO"), "#####0.00"));
				produtos.add(produto);
			}
		} finally {
			// The record set is closed even when a row fails to format.
			Funcoes.closeRecordSet(rst);
		}
	}
}

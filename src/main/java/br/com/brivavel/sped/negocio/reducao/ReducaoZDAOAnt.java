/*
 * Builds one ReducaoZ XML-binding object for a single store, reference date and PDV number,
 * reading mostly from the conLog connection and using conBsp for the consistency checks and the
 * PAF-ECF block. The constructor only creates the root with an empty message and version "1.0";
 * carregarReducaoZ then runs two checks and appends the establishment, PAF-ECF and ECF blocks to
 * the message content, in that order. The ECF block chains the abertura query, the total_dia query
 * and the imposto_dia tax groups, and each tax group carries its own item_venda product lines.
 * Every query in this class filters by loja, data and num_pdv, and each failure is reported as a
 * NullPointerException with a Portuguese message.
 */
package br.com.brivavel.sped.negocio.reducao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.estabelecimento.dao.EstabelecimentoDAO;
import br.com.brivavel.sped.negocio.pafecf.dao.PafEcfDAO;
import br.com.brivavel.sped.xsd.reducaoz.ObjectFactory;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Estabelecimento;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.PafEcf;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLog2;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLogValores;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class ReducaoZDAOAnt {
	
	/**
	 * Store number placed in every query filter and passed to both helper DAOs and to
	 * ConsisteLog2.
	 */
	private int loja;
	/**
	 * Reference day; its getTime() value is rendered by conLog.toString in each query's data
	 * filter and formatted as the XML reference date.
	 */
	private Calendar dataReferencia;
	/**
	 * Shared factory that creates every element of the XML tree, from the root down to each
	 * product.
	 */
	private ObjectFactory factory;
	/**
	 * Root object returned by getReducaoZ; carregarReducaoZ appends to its message content, so
	 * calling it twice adds a second set of blocks.
	 */
	private ReducaoZ reducaoZ;
	private Conexao conLog;
	private int numPdv;
	/**
	 * Set by carregarEcf from the abertura row and read right after it to choose the COO mask.
	 */
	private String modeloEcf;
	private Conexao conBsp;
	
	/**
	 * Builds only the empty root here; nothing is queried until carregarReducaoZ runs.
	 */
	public ReducaoZDAOAnt(Conexao conBsp, Conexao conLog, int loja, Calendar dataReferencia,
			int numPdv) {
		this.conBsp = conBsp;
		this.conLog = conLog;
		this.loja = loja;
		this.dataReferencia = dataReferencia;
		this.numPdv = numPdv;
		
		factory = new ObjectFactory();
		reducaoZ = factory.createReducaoZ();
		
		reducaoZ.setMensagem(factory.createReducaoZMensagem());
		reducaoZ.setVersao("1.0");
	}

	public int getLoja() {
		return loja;
	}

	public ReducaoZ getReducaoZ() {
		return reducaoZ;
	}
	
	/**
	 * carregarReducaoZ calls getMensagem().getContent() on this object, so a replacement root
	 * needs its message already set.
	 */
	public void setReducaoZ(ReducaoZ reducaoZ) {
		this.reducaoZ = reducaoZ;
	}
	
	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Calendar getDataReferencia() {
		return dataReferencia;
	}

	public void setDataReferencia(Calendar dataReferencia) {
		this.dataReferencia = dataReferencia;
	}
	
	/**
	 * Both checks run before anything is appended, so a rejected PDV leaves the content untouched;
	 * an exception raised by carregarEcf, though, comes after the establishment and PAF-ECF blocks
	 * were already added and leaves them in place.
	 */
	public void carregarReducaoZ() throws NullPointerException {
		verificaReducaoZRecuperada();
		verificaConsistencia();
		reducaoZ.getMensagem().getContent().add(carregarEstabelecimento());
		reducaoZ.getMensagem().getContent().add(carregarPafEcf());
		reducaoZ.getMensagem().getContent().add(carregarEcf());
	}
	
 
	/**
	 * Runs the log consistency routine for this store, date and PDV and rejects the PDV if any
	 * returned value's estado lacks the text "Consistido"; an empty value list passes.
	 */
	private void verificaConsistencia(){
		ConsisteLog2 objConsisteLog = new ConsisteLog2(this.conLog, this.conBsp, null);
		objConsisteLog.setNl(this.loja);
		objConsisteLog.setDt(this.dataReferencia.getTime());
		objConsisteLog.setPdv(this.numPdv);
		objConsisteLog.consistir(false);
		
		Iterator<ConsisteLogValores> iterator = objConsisteLog.valores.iterator();
		while(iterator.hasNext()){
			ConsisteLogValores val = iterator.next();
			if(!val.estado.contains("Consistido")){
				throw new NullPointerException("Pdv inconsistente.");
			}
		}
		
	}
	
	
	/**
	 * Rejects the PDV when ConsisteLog2 reports its Z reduction for the date as recovered; this
	 * runs first, before the heavier consistency pass.
	 */
	private void verificaReducaoZRecuperada() throws NullPointerException {
		ConsisteLog2 consisteLog2= new ConsisteLog2(conLog, conBsp, null);
		consisteLog2.setDt(dataReferencia.getTime());
		consisteLog2.setNl(loja);
		if(consisteLog2.getRedZ(numPdv) == ConsisteLog2.REDUCAOZ_RECUPERADA) {
			throw new NullPointerException("Pdv possui Redução Z recuperada.");
		}
	}
	/**
	 * Reads the serial number and model from the first abertura row of the day; with no row the
	 * method throws, and the finally block still closes the record set.
	 */
	private ReducaoZ.Mensagem.Ecf carregarEcf() throws NullPointerException {
		ReducaoZ.Mensagem.Ecf ecf = factory.createReducaoZMensagemEcf();
		IRecordSet rst = conLog.getRecordSet("" +
				"	select a.numerodefabricacao, a.modeloecflido from abertura a " +
				" 	where a.data = " + conLog.toString(dataReferencia.getTime()) + 
				" 		AND a.NUM_PDV = " + conLog.toString(numPdv) +
				" 		AND a.loja = " + conLog.toString(loja));
		try {
			if(rst.next()) {
				ecf.setNumeroFabricacao(rst.getString("NUMERODEFABRICACAO"));
				modeloEcf = rst.getString("MODELOECFLIDO");
			} else {
				throw new NullPointerException("Redução Z não possui registro.");
			}
			} finally {
			Funcoes.closeRecordSet(rst);
		}
		// The parameter lists models that get the longer COO mask; when it is absent the default
		// "NAOINFORMADO" is used, so no real model is likely to match.
		String modelos = Funcoes.getParametro("GERAL.MODELO0909", "NAOINFORMADO").toUpperCase();
		// The test is a substring search on the upper-cased parameter text, so a model matches if
		// it appears anywhere in that text, including inside a longer model name.
		boolean is0909 = modelos.contains(modeloEcf.toUpperCase().trim());
		// A model found in the parameter, or an empty model, gets the nine-digit COO mask; any
		// other model gets six digits.
		String mascara = (is0909 || modeloEcf.isEmpty() ? "000000000": "000000");
		ecf.setDadosReducaoZ(carregarDadosReducaoZ(mascara));
		return ecf;
	}

	/**
	 * Fills CRZ, COO, CRO, gross daily sales and GT from the day's total_dia row, then the dates
	 * and the partial totals; a missing row throws before any date work.
	 */
	private DadosReducaoZ carregarDadosReducaoZ(String mascaraCOO) throws NullPointerException {
		ReducaoZ.Mensagem.Ecf.DadosReducaoZ dadosReducaoZ =
				factory.createReducaoZMensagemEcfDadosReducaoZ();
		
		// The SQL multiplies GT and gross sales by 100 so they can be read as whole cents with
		// getLong; for example 1234.56 becomes 123456, padded by the 14- or 18-digit masks.
		IRecordSet rst = conLog.getRecordSet("" +
				"	SELECT NUM_CUPOM, CRO, NUM_REDUCAO, GT_FINAL * 100 AS GT, VENDA_BRUTA * 100 AS VENDA_BRUTA FROM TOTAL_DIA TD " +
				"		WHERE td.loja = " + conLog.toString(loja) +
				"		 AND DATA = " + conLog.toString(dataReferencia.getTime()) +
				"		 AND NUM_PDV = " + conLog.toString(numPdv));
		
		try {
			if(rst.next()) {
				dadosReducaoZ.setCRZ(Funcoes.format(rst.getInt("NUM_REDUCAO"), "0000"));
				dadosReducaoZ.setCOO(Funcoes.format(rst.getInt("NUM_CUPOM"), mascaraCOO));
				dadosReducaoZ.setCRO(Funcoes.format(rst.getInt("CRO"), "000"));
				dadosReducaoZ.setVendaBrutaDiaria(
						Funcoes.format(rst.getLong("VENDA_BRUTA"), "00000000000000"));
				dadosReducaoZ.setGT(Funcoes.format(rst.getLong("GT"), "000000000000000000"));
			} else {
				throw new NullPointerException("Redução Z não possui registro.");
			}
			} finally {
			Funcoes.closeRecordSet(rst);
		}
		
		XMLGregorianCalendar dateXml = null; 
		XMLGregorianCalendar horaXml = null; 
		try {
			// Only the date part of the reference date is kept.
			dateXml = DatatypeFactory.newInstance().newXMLGregorianCalendar(UtilDate.format(dataReferencia.getTime(), "yyyy-MM-dd"));
			// The emission timestamp is the current clock, not a stored value, so building the
			// same day twice gives different timestamps.
			horaXml = DatatypeFactory.newInstance().newXMLGregorianCalendar(UtilDate.format(UtilDate.now(), "yyyy-MM-dd'T'HH:mm:ss"));
		} catch (DatatypeConfigurationException ex) {
			throw new NullPointerException("Data inválida.");
		}
		
		dadosReducaoZ.setDataReferencia(dateXml);
		dadosReducaoZ.setDataHoraEmissao(horaXml);
		
		dadosReducaoZ.setTotalizadoresParciais(carregarTotalizadoresParciais());
		
		return dadosReducaoZ;
	}

	/**
	 * Groups the day's imposto_dia rows by tax code, name and rate, summing the tax base; the rate
	 * is multiplied by 100 and read as an int, so 18.00 becomes 1800.
	 */
	private TotalizadoresParciais carregarTotalizadoresParciais()
			throws NullPointerException {
		TotalizadoresParciais t = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciais();
		// Totals are added to this list and t is returned without any setter, so the code relies
		// on the list belonging to t.
		List<TotalizadorParcial> totalizadoresParciais = t.getTotalizadorParcial();
		IRecordSet rst = conLog.getRecordSet(
				" SELECT COD_IMPOSTO, TRIBUTACAO AS NOME, (ALIQUOTA * 100) as ALIQUOTA, SUM(BASE_CALCULO) AS VALOR " +
				" FROM IMPOSTO_DIA ID " +
				" WHERE id.loja =  " + conLog.toString(loja) + 
				" 	AND ID.DATA = " + conLog.toString(dataReferencia.getTime()) +
				"	AND ID.NUM_PDV = " +  conLog.toString(numPdv) +
				" GROUP BY COD_IMPOSTO, TRIBUTACAO, ALIQUOTA " +
				" ORDER BY COD_IMPOSTO, TRIBUTACAO, ALIQUOTA ");
		try {
			if(rst.next()) {
				do {
					addTotalizadorParcial(totalizadoresParciais, rst.getString("nome"),
							rst.getInt("aliquota"), rst.getDouble("valor"), rst.getInt("COD_IMPOSTO"));
				} while(rst.next());
			} else {
				addTotalizadorParcial(totalizadoresParciais, "I", 0, 0, 0);
				addTotalizadorParcial(totalizadoresParciais, "F", 0, 0, 0);
				addTotalizadorParcial(totalizadoresParciais, "N", 0, 0, 0);
				return t;
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		
		// These run only when at least one tax row existed, and they append after the tax totals,
		// so OPNF precedes Can-T, DT and AT.
		carregarTotalizadoresParciaisNF(totalizadoresParciais);
		carregarTotalizadoresParciaisATDTCAN(totalizadoresParciais);
		
		return t;
	}
	

	/**
	 * Appends one tax total whose name is the tax name followed by the rate padded to four digits,
	 * with its product lines looked up by codImposto.
	 */
	private void addTotalizadorParcial(List<TotalizadorParcial> totalizadoresParciais, String nome, int aliquota, double valor, int codImposto) {
		ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial totalizadorParcial =
				factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial();
		
		// The rate digits carry no letters, so the checks below depend only on the tax name part,
		// for example "T" with 1800 stays "T1800".
		nome += Funcoes.format(aliquota, "0000");
		
		if(nome.contains("I")){
			nome = "I1";
		}else if(nome.contains("F")){
			nome = "F1";
		}else if(nome.contains("N")){
			nome = "N1";
		}
		
		
		totalizadorParcial.setNome(nome);
		totalizadorParcial.setValor(Funcoes.format(valor, "#####0.00"));
		totalizadorParcial.setProdutosServicos(carregarProdutosServicos(codImposto));
		totalizadoresParciais.add(totalizadorParcial);
	}


	
	/**
	 * Adds Can-T and DT from the day's total_dia cancellations and discounts, then an AT surcharge
	 * total; with no total_dia row none of the three is added.
	 */
	private void carregarTotalizadoresParciaisATDTCAN(List<TotalizadorParcial> totalizadoresParciais ){
		IRecordSet rst = conLog.getRecordSet("select cancelamentos, descontos from total_dia "
				+ "where loja = " +conLog.toString(loja)+ 
				" and num_pdv = "+ conLog.toString(numPdv) +
				" and data = " + conLog.toString(dataReferencia.getTime()));
		try {
			if(rst.next()) {
				
				
					TotalizadorParcial totalizadorParcial = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial();
					totalizadorParcial.setNome("Can-T");
					totalizadorParcial.setValor(Funcoes.format(rst.getDouble("cancelamentos"), "########0.00"));
					totalizadorParcial.setProdutosServicos(factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos());
					totalizadoresParciais.add(totalizadorParcial);
					
					
					
					totalizadorParcial = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial();
					totalizadorParcial.setNome("DT");
					totalizadorParcial.setValor(Funcoes.format(rst.getDouble("descontos"), "########0.00"));
					totalizadorParcial.setProdutosServicos(factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos());
					totalizadoresParciais.add(totalizadorParcial);
					
					// The first record set is closed here because the variable is reused for the
					// surcharge query; the finally block then closes only the second one.
					rst.close();
			// Keeps items whose combined item and view discount is negative, that is a surcharge,
			// and negates the sum so AT is positive; an item discount of -2.50 with no view
			// discount adds 2.50.
			rst = conLog.getRecordSet( "select sum(case when d.desconto IS null then 0 else d.DESCONTO end + item_venda.desconto) * -1 as acrescimo "
					+ " from ITEM_VENDA "
					+ "  left join VW_ITEM_DESCONTO D on item_venda.loja = d.loja and item_venda.data = d.data and item_venda.num_pdv = d.num_pdv and "
					+ "   		item_venda.num_cupom = d.num_cupom and item_venda.sequencial = d.sequencial "
					+ "  left join total_cupom t  on item_venda.loja = t.loja and item_venda.data = t.data and item_venda.num_pdv = t.num_pdv and "
					+ "	item_venda.evento_cupom = t.evento_cupom and item_venda.evento_nsu = t.evento_nsu "
					+ "  where item_venda.data = " + conLog.toString(dataReferencia.getTime())+ 
					" 	and item_venda.num_pdv = " +conLog.toString(numPdv) +
					" 	and item_venda.loja = " + conLog.toString(loja) +
					" 	and (case when d.desconto IS null then 0 else d.DESCONTO end + item_venda.desconto) < 0 ");
				
				
				// An aggregate without GROUP BY yields one row even when no item matches, with a
				// null sum in that case, so AT is added whenever total_dia had a row.
				if(rst.next()) {
					totalizadorParcial = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial();
					totalizadorParcial.setNome("AT");
					totalizadorParcial.setValor(Funcoes.format(rst.getDouble("acrescimo"), "########0.00"));
					totalizadorParcial.setProdutosServicos(factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos());
					totalizadoresParciais.add(totalizadorParcial);
				}
			}
			
			} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
	private void carregarTotalizadoresParciaisNF(List<TotalizadorParcial> totalizadoresParciais) {
		
		// OPNF is the day's total_pagamentos gross sales plus the retirada and reabastecimento
		// values; UNION ALL keeps one row per source and the outer SUM ignores the null sum of an
		// empty source.
		IRecordSet rst = conLog.getRecordSet("Select sum(onf) as onf from ( "
				+ " select sum(venda_bruta) as onf from total_pagamentos "
				+ "where loja = " + conLog.toString(loja)+ " and num_pdv = "+ conLog.toString(numPdv) +" and data = " + conLog.toString(dataReferencia.getTime())+ " union all "
				+ " select sum(valor) as onf from retirada "
				+ "where loja  =" +conLog.toString(loja)+ " and num_pdv = "+ conLog.toString(numPdv) + " and data = " + conLog.toString(dataReferencia.getTime())+ " union all "
				+ " select sum(valor) as onf from REABASTECIMENTO " 
				+ "where loja = " + conLog.toString(loja)+ " and num_pdv = "+ conLog.toString(numPdv) + " and data = " + conLog.toString(dataReferencia.getTime())+ " ) x");
		
		try {
			if(rst.next()) {
					TotalizadorParcial totalizadorParcial = factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial();
					totalizadorParcial.setNome("OPNF");
					totalizadorParcial.setValor(Funcoes.format(rst.getDouble("onf"), "########0.00"));
					totalizadorParcial.setProdutosServicos(factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos());
					totalizadoresParciais.add(totalizadorParcial);
				
			}
			
			} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
	
	/**
	 * Builds the product and service lists for one tax code; the product lines come from
	 * carregarProdutos.
	 */
	private ProdutosServicos carregarProdutosServicos(
			int codImposto) throws NullPointerException {
		ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos produtosServicos =
				factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos();
		carregarProdutos(produtosServicos.getProduto(), codImposto);
		carregarServicos(produtosServicos.getServico());
		return produtosServicos;
	}

	/**
	 * Protected, so a subclass may replace the product lookup; rows are filtered by the tax code
	 * in IV.ALIQUOTA and merged per product, GTIN, CEST, NCM, description and unit.
	 */
	protected void carregarProdutos(List<Produto> produtos, int codImposto) throws NullPointerException {
		// The first branch sums uncancelled items, splitting the combined discount into a positive
		// DESCONTO or a negated ACRESCIMO; the second sums PRECO_VENDA of cancelled items as
		// VLRCANCELAMENTO with every other amount zero; the outer query adds the two per product.
		// GTIN is COD_AUTOMACAO times ten plus the check digit, so 789123 with digit 4 gives
		// 7891234.
		IRecordSet rst = conLog.getRecordSet(" SELECT PRODUTO_ID, GTIN, CEST, NCM, DESCRICAO_COMPLETA,  " +
				" SUM(QUANTIDADE) AS QUANTIDADE, UNIDADE,  " +
				" SUM(VALOR_UNITARIO) AS VALOR_UNITARIO,  " +
				" SUM(DESCONTO) AS DESCONTO, SUM(ACRESCIMO) AS ACRESCIMO,  " +
				" SUM(VLRCANCELAMENTO) AS CANCELAMENTO  " +
				" FROM (  " +
				" SELECT P.PRODUTO_ID, (IV.COD_AUTOMACAO * 10) + IV.DIG_AUTOMACAO AS GTIN, P.CEST AS CEST, P.CODIGONCM AS NCM,  " +
				" 	P.DESCRICAO_COMPLETA, SUM(IV.QUANTIDADE) AS QUANTIDADE,  " +
				" 	E.DESCRICAO AS UNIDADE, SUM(IV.PRECO_TOTAL) AS VALOR_UNITARIO,  " +
				" 	SUM(CASE WHEN (IV.DESCONTO + COALESCE(VID.DESCONTO, 0)) > 0 THEN (IV.DESCONTO + COALESCE(VID.DESCONTO, 0)) ELSE 0 END) AS DESCONTO,  " +
				" 	SUM(CASE WHEN (IV.DESCONTO + COALESCE(VID.DESCONTO, 0)) < 0 THEN (IV.DESCONTO + COALESCE(VID.DESCONTO, 0)) * -1 ELSE 0 END) AS ACRESCIMO,  " +
				" 	0 AS VLRCANCELAMENTO  " +
				" FROM ITEM_VENDA IV  " +
				" 	INNER JOIN PRODUTOS P ON P.PRODUTO_ID = IV.COD_INTERNO  " +
				" 	INNER JOIN EMBALAGEM E ON E.PRODUTO_ID = IV.COD_INTERNO AND E.SEQUENCIA = IV.SEQUENCIA  " +
				" 	LEFT JOIN VW_ITEM_DESCONTO VID ON IV.LOJA = VID.LOJA AND IV.DATA = VID.DATA AND IV.NUM_PDV = VID.NUM_PDV AND  " +
				" 		IV.EVENTO_CUPOM = VID.EVENTO_CUPOM AND IV.EVENTO_NSU = VID.EVENTO_NSU AND IV.SEQUENCIAL = VID.SEQUENCIAL  " + 
				" WHERE iv.loja = " +conLog.toString(loja) +
				" 	AND IV.DATA = " +conLog.toString(dataReferencia.getTime()) +
				" 	AND IV.ALIQUOTA = " +conLog.toString(codImposto) +
				" 	AND IV.NUM_PDV = " + conLog.toString(numPdv) +
				" 	AND IV.CANCELADO = 0 " +
				" GROUP BY (IV.COD_AUTOMACAO * 10) + IV.DIG_AUTOMACAO, P.PRODUTO_ID, P.CEST, P.CODIGONCM, P.DESCRICAO_COMPLETA, E.DESCRICAO " +
				" UNION ALL " +
				" SELECT P.PRODUTO_ID, (IV.COD_AUTOMACAO * 10) + IV.DIG_AUTOMACAO AS GTIN, P.CEST AS CEST, P.CODIGONCM AS NCM, P.DESCRICAO_COMPLETA, 0 AS QUANTIDADE, " +
				" 		E.DESCRICAO AS UNIDADE, 0 AS VALOR_UNITARIO, 0 AS DESCONTO, 0 AS ACRESCIMO, SUM(IV.PRECO_VENDA) AS VLRCANCELAMENTO " +
				" 	FROM ITEM_VENDA IV " +
				" 		INNER JOIN PRODUTOS P ON P.PRODUTO_ID = IV.COD_INTERNO " +
				" 		INNER JOIN EMBALAGEM E ON E.PRODUTO_ID = IV.COD_INTERNO AND E.SEQUENCIA = IV.SEQUENCIA " +
				" 	WHERE IV.loja = " + conLog.toString(loja) +
				" 	 	AND IV.DATA = " +conLog.toString(dataReferencia.getTime()) +
				" 		AND IV.ALIQUOTA = " +conLog.toString(codImposto) +
				" 		AND IV.NUM_PDV = " + conLog.toString(numPdv) +
				" 		AND CANCELADO <> 0 " +
				" GROUP BY P.PRODUTO_ID, (IV.COD_AUTOMACAO * 10) + IV.DIG_AUTOMACAO, P.CEST, P.CODIGONCM, P.DESCRICAO_COMPLETA, E.DESCRICAO " +
				" )X " +
				" GROUP BY PRODUTO_ID, GTIN, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE " +
				" ORDER BY PRODUTO_ID, GTIN, CEST, NCM, DESCRICAO_COMPLETA, UNIDADE ");
		
		try {
			while(rst.next()) {
				ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto produto =
						factory.createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicosProduto();
				// Accents are stripped from the description before it goes into the XML.
				produto.setDescricao(Funcoes.removerAcento(rst.getString("DESCRICAO_COMPLETA")));
				produto.setCodigoGTIN(Funcoes.format(rst.getLong("GTIN"), "#############"));
				produto.setCodigoCEST(Funcoes.format(rst.getLong("CEST"), "#############"));
				produto.setCodigoNCMSH(Funcoes.format(rst.getLong("NCM"), "#############"));
				produto.setCodigoProprio(Funcoes.format(rst.getLong("PRODUTO_ID"), "#############"));
				produto.setQuantidade(Funcoes.format(rst.getDouble("QUANTIDADE"), "#####0.000"));
				produto.setUnidade(rst.getString("UNIDADE"));
				produto.setValorDesconto(Funcoes.format(rst.getDouble("DESCONTO"), "#####0.00"));
				produto.setValorAcrescimo(Funcoes.format(rst.getDouble("ACRESCIMO"), "#####0.00"));
				produto.setValorCancelamento(Funcoes.format(rst.getDouble("CANCELAMENTO"), "#####0.00"));
				
				// VALOR_UNITARIO holds the summed PRECO_TOTAL, so the net total is that sum minus
				// discount plus surcharge, for example 100.00 - 5.00 + 0 = 95.00; the cancelled
				// amount is not subtracted.
				produto.setValorTotalLiquido(Funcoes.format(rst.getDouble("VALOR_UNITARIO") - rst.getDouble("DESCONTO") + rst.getDouble("ACRESCIMO"), "#####0.00"));
				produtos.add(produto);
			}
			
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	private void carregarServicos(List<br.com.brivavel.sped.xsd.reducaoz.ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Servico> servicos ) {
		
	}

	/**
	 * Fills the establishment block through EstabelecimentoDAO, using conLog and the store number
	 * only.
	 */
	private Estabelecimento carregarEstabelecimento() throws NullPointerException {
		Estabelecimento estabelecimento = factory.createReducaoZMensagemEstabelecimento();
		EstabelecimentoDAO estabelecimentoDAO = new EstabelecimentoDAO(conLog, loja);
		estabelecimentoDAO.popular(estabelecimento);
		return estabelecimento;
	}

	/**
	 * Fills the PAF-ECF block through PafEcfDAO, which, unlike the other queries here, receives
	 * conBsp along with the store, PDV and reference date.
	 */
	private PafEcf carregarPafEcf() throws NullPointerException {
		PafEcf pafEcf = factory.createReducaoZMensagemPafEcf();
		PafEcfDAO pafEcfDAO = new PafEcfDAO(conBsp, loja, numPdv, dataReferencia);
		pafEcfDAO.popular(pafEcf);
		return pafEcf;
	}
}

/*
 * Builds the stock message tree for one store and reference date. The constructor creates the root
 * with an empty message and a fixed version. carregarEstoque then fills three parts in turn:
 * PAF-ECF data and establishment data come from their own DAOs over conBsp, and stock data takes
 * its product list from the consolidated stock view over conInt. Every node is created through the
 * shared ObjectFactory, and the finished tree is read back with getEstoque.
 */
package br.com.brivavel.sped.negocio.estoque;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.estabelecimento.dao.EstabelecimentoDAO;
import br.com.brivavel.sped.negocio.pafecf.dao.PafEcfDAO;
import br.com.brivavel.sped.xsd.estoque.Estoque;
import br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.DadosEstoque;
import br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.DadosEstoque.Produtos;
import br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.DadosEstoque.Produtos.Produto;
import br.com.brivavel.sped.xsd.estoque.ObjectFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class EstoqueDAO {

	/**
	 * Store code used in the LOJA filter of the product query and passed to both helper DAOs.
	 */
	private int loja;

	private Calendar dataReferenciaInicial;

	private Calendar dataReferenciaFinal;

	/**
	 * Root that carregarEstoque writes into; a root set through setEstoque needs a non-null
	 * message, since the loaders write straight into getMensagem().
	 */
	private Estoque estoque;

	private ObjectFactory factory;

	/**
	 * Connection handed to the establishment and PAF-ECF DAOs; product rows are read through
	 * conInt instead.
	 */
	private Conexao conBsp;
	private Conexao conInt;
	
	public Estoque getEstoque() {
		return estoque;
	}

	public void setEstoque(Estoque estoque) {
		this.estoque = estoque;
	}

	public EstoqueDAO(Conexao conBsp, Conexao conInt, int loja, Calendar dataReferenciaInicial, Calendar dataReferenciaFinal) {
		
		this.conInt = conInt;
		this.loja = loja;
		this.dataReferenciaInicial = dataReferenciaInicial;
		this.dataReferenciaFinal = dataReferenciaFinal;
		this.conBsp = conBsp;
	
		factory = new ObjectFactory();
	
		estoque = factory.createEstoque();
		estoque.setMensagem(factory.createEstoqueMensagem());
		estoque.setVersao("1.0");
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Calendar getDataReferenciaInicial() {
		return dataReferenciaInicial;
	}

	public void setDataReferenciaInicial(Calendar dataReferenciaInicial) {
		this.dataReferenciaInicial = dataReferenciaInicial;
	}

	public Calendar getDataReferenciaFinal() {
		return dataReferenciaFinal;
	}

	public void setDataReferenciaFinal(Calendar dataReferenciaFinal) {
		this.dataReferenciaFinal = dataReferenciaFinal;
	}


	/**
	 * Fills the parts in the order PAF-ECF, establishment, stock data, each replacing any part set
	 * before, so a second call rebuilds them from fresh queries; if an earlier loader throws, the
	 * later parts stay unset.
	 */
	public void carregarEstoque() throws NullPointerException{
		
		estoque.getMensagem().setPafEcf(carregarPafEcf());
		estoque.getMensagem().setEstabelecimento(carregarEstabelecimento());
		estoque.getMensagem().setDadosEstoque(carregarDadosEstoque());
		
	}
	
	private DadosEstoque carregarDadosEstoque() {
		DadosEstoque dadosEstoque = factory.createEstoqueMensagemDadosEstoque();
		
		try {
			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			// The final date is cut to year-month-day text and parsed back as an XML calendar, so
			// only the date, without a time of day, goes into the message. If the datatype factory
			// fails, the error is logged, the reference date stays unset and products are still
			// loaded.
			dadosEstoque.setDataReferencia(DatatypeFactory.newInstance().newXMLGregorianCalendar(fmt.format(dataReferenciaFinal.getTime())));
		} catch (DatatypeConfigurationException e) {
			br.com.brivavel.sped.Sistema.log.write(e.getMessage());
		}

		dadosEstoque.setProdutos(carregarProdutos());
		return dadosEstoque;
	}

	private Produtos carregarProdutos() {
		Produtos prod = factory.createEstoqueMensagemDadosEstoqueProdutos();
		List<Produto> produtos = prod.getProduto();

		// Rows are limited to this store and to the exact final reference date; both values are
		// turned into SQL text by the connection's toString.
		IRecordSet rst = this.conInt.getRecordSet(new StringBuilder(" SELECT DESCRICAO_COMPLETA, CODIGO_AUTOMACAO, ")
								 .append(" CEST, CODIGONCM, PRODUTO_ID, QUANTIDADE, ")
								 .append(" QUANTIDADETOTALAQUISICAO, UNIDADE, VALORUNITARIO, ")
								 .append(" VALORTOTALAQUISICAO, VALORTOTALICMSDEBITOFORNECEDOR, ")
								 .append(" VALORBASECALCULOICMSST, VALORTOTALICMSST, ")
								 .append(" SITUACAOTRIBUTARIA, ALIQUOTA, ISARREDONDADO, ")
								 .append(" IPPT ")
								 .append(" FROM VW_ESTOQUE_CONSOLIDADO ")
								 .append(" WHERE LOJA = ").append(this.conInt.toString(this.loja))
								 .append(" AND DATA = ").append(this.conInt.toString(dataReferenciaFinal.getTime()))
								 .toString());
		
		try{
			while(rst.next()){
				Produto produto = factory.createEstoqueMensagemDadosEstoqueProdutosProduto();
				produto.setDescricao(Funcoes.removerAcento(rst.getString("DESCRICAO_COMPLETA")));
				produto.setCodigoGTIN(Funcoes.format(rst.getLong("CODIGO_AUTOMACAO"), "#############"));
				int cest;
				// A null, blank or non-numeric CEST makes this throw and is sent as 0.
				try{
					cest = Integer.parseInt(rst.getString("CEST").trim());
				}catch(Exception e){
					cest = 0;
				}
			
				produto.setCodigoCEST(Funcoes.format(cest, "#############"));
				produto.setCodigoNCMSH(Funcoes.format(rst.getInt("CODIGONCM"), "#############"));
				produto.setCodigoProprio(Funcoes.format(rst.getInt("PRODUTO_ID"), "#############"));
				// Quantity goes out without its sign, which survives only in the situacaoEstoque
				// flag below: a quantity of -5 is sent as 5 with Negativo.
				produto.setQuantidade(Funcoes.format(Math.abs(rst.getDouble("QUANTIDADE")), "#####0.000"));
				produto.setQuantidadeTotalAquisicao(Funcoes.format(rst.getDouble("QUANTIDADETOTALAQUISICAO"), "#####0.000"));
				produto.setUnidade(rst.getString("UNIDADE"));
				produto.setValorUnitario(Funcoes.format(rst.getDouble("VALORUNITARIO"), "########0.000"));
				produto.setValorTotalAquisicao(Funcoes.format(rst.getDouble("VALORTOTALAQUISICAO"), "########0.00"));
				produto.setValorTotalICMSDebitoFornecedor(Funcoes.format(rst.getDouble("VALORTOTALICMSDEBITOFORNECEDOR"), "########0.00"));
				
				produto.setValorBaseCalculoICMSST(Funcoes.format(rst.getDouble("VALORBASECALCULOICMSST"), "########0.00"));
				produto.setValorTotalICMSST(Funcoes.format(rst.getDouble("VALORTOTALICMSST"), "########0.00"));
				produto.setSituacaoTributaria(getSituacao(rst.getString("SITUACAOTRIBUTARIA")));
				
				boolean zeraAliquota = false;
				double vlrAliquita = rst.getDouble("ALIQUOTA");
				String codSituacao = rst.getString("SITUACAOTRIBUTARIA");
				// For I, NT and ST the rate is always blanked, even if the view holds a positive
				// value; a zero or negative rate is blanked too. A null situation does not blank it.
				if("I".equals(codSituacao) || "NT".equals(codSituacao) || "ST".equals(codSituacao)){
					zeraAliquota = true;
				}
				if(vlrAliquita<= 0 || zeraAliquota){		
					produto.setAliquota("");
				}else{
					produto.setAliquota(Funcoes.format(rst.getDouble("ALIQUOTA"), "#0.00"));
				
				}
				produto.setIsArredondado(rst.getBoolean("ISARREDONDADO"));
				produto.setIppt(rst.getByte("IPPT") == 0?"Terceiros": "Proprio");
				// Zero also counts as Negativo, since only a quantity above 0 gives Positivo.
				produto.setSituacaoEstoque(rst.getDouble("QUANTIDADE") > 0?"Positivo":"Negativo");
				produtos.add(produto);
				
			}
		}finally{
			// Closing in finally releases the record set even when a row fails to map; that
			// exception then propagates and no product list is returned.
			Funcoes.closeRecordSet(rst);
		}
		return prod;
	}

	/**
	 * Maps the numeric situation code to the message text: "60" and "060" both parse to 60 and
	 * give Substituicao tributaria. Codes outside the switch, null, and non-numeric input such as
	 * "ST" all give "?", although the rate check above tests those raw letters.
	 */
	private String getSituacao(String codSituacao) {
		
		try{
			
			int cod = Integer.parseInt(codSituacao);
			
			switch(cod){
			case 0:
			case 20:
			case 51:
				return ("Tributado pelo ICMS");
			case 10:
			case 60:
			case 70:
				return ("Substituicao tributaria");
			case 30:
			case 40:	
				return ("Isento");
			case 41:
			case 50:
				return ("Nao tributado");
			}
			return "?";
		}catch(Exception e){
			return "?";
		}
	}
	
	/**
	 * Creates an empty establishment node and lets EstabelecimentoDAO fill it for this store over
	 * conBsp.
	 */
	private br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.Estabelecimento carregarEstabelecimento() throws NullPointerException{
		br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.Estabelecimento estabelecimento = factory.createEstoqueMensagemEstabelecimento();
		EstabelecimentoDAO estabelecimentoDAO = new EstabelecimentoDAO(conBsp, loja);
		estabelecimentoDAO.popular(estabelecimento);
		return estabelecimento;
	}
	
	/**
	 * Same pattern for the PAF-ECF node, keyed by store and final reference date.
	 */
	private br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.PafEcf carregarPafEcf() throws NullPointerException{
		br.com.brivavel.sped.xsd.estoque.Estoque.Mensagem.PafEcf pafEcf = factory.createEstoqueMensagemPafEcf();
		PafEcfDAO pafEcfDAO = new PafEcfDAO(conBsp, loja, dataReferenciaFinal);
		pafEcfDAO.popular(pafEcf);
		return pafEcf;
	}

}

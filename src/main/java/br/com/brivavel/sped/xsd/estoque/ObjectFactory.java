/*
 * Serves as the JAXB registry for the Estoque tree, with one no-argument factory method per nested
 * class, each returning a new, empty instance.
 */
package br.com.brivavel.sped.xsd.estoque;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {}

	public Estoque.Mensagem.PafEcf createEstoqueMensagemPafEcf() {
		return new Estoque.Mensagem.PafEcf();
	}

	public Estoque.Mensagem.DadosEstoque.Produtos.Produto createEstoqueMensagemDadosEstoqueProdutosProduto() {
		return new Estoque.Mensagem.DadosEstoque.Produtos.Produto();
	}

	public Estoque.Mensagem createEstoqueMensagem() {
		return new Estoque.Mensagem();
	}

	public Estoque.Mensagem.DadosEstoque createEstoqueMensagemDadosEstoque() {
		return new Estoque.Mensagem.DadosEstoque();
	}

	public Estoque createEstoque() {
		return new Estoque();
	}

	/**
	 * Produtos has no list setter; products are added through getProduto(), which creates the list
	 * on first use.
	 */
	public Estoque.Mensagem.DadosEstoque.Produtos createEstoqueMensagemDadosEstoqueProdutos() {
		return new Estoque.Mensagem.DadosEstoque.Produtos();
	}

	public Estoque.Mensagem.Estabelecimento createEstoqueMensagemEstabelecimento() {
		return new Estoque.Mensagem.Estabelecimento();
	}

}

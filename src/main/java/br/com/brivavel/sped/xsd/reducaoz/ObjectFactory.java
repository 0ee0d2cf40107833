/*
 * Registry JAXB uses to create the classes of the ReducaoZ binding. The classes nest as ReducaoZ,
 * then Mensagem, then Estabelecimento, Ecf or PafEcf. Ecf holds DadosReducaoZ and its
 * TotalizadoresParciais tree, down to single Produto and Servico entries. Each no-argument create
 * method returns a new empty instance. Estabelecimento, Ecf and PafEcf each also have an overload
 * that takes a value and wraps it as a JAXBElement named for, and scoped to, Mensagem.
 */
package br.com.brivavel.sped.xsd.reducaoz;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI keeps the three Mensagem children unqualified in the XML.
     */
    private static final QName _ReducaoZMensagemEstabelecimento_QNAME = new QName("", "Estabelecimento");
    private static final QName _ReducaoZMensagemEcf_QNAME = new QName("", "Ecf");
    private static final QName _ReducaoZMensagemPafEcf_QNAME = new QName("", "PafEcf");

    public ObjectFactory() {
    }

    /**
     * Methods are not in nesting order: TotalizadoresParciais lies inside DadosReducaoZ, which
     * lies inside Ecf, though it is created first here.
     */
    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciais() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais();
    }

    public ReducaoZ.Mensagem.PafEcf createReducaoZMensagemPafEcf() {
        return new ReducaoZ.Mensagem.PafEcf();
    }

    public ReducaoZ.Mensagem createReducaoZMensagem() {
        return new ReducaoZ.Mensagem();
    }

    public ReducaoZ.Mensagem.Ecf createReducaoZMensagemEcf() {
        return new ReducaoZ.Mensagem.Ecf();
    }

    /**
     * ProdutosServicos belongs to one TotalizadorParcial and holds the Produto and Servico entries
     * built by the methods near it.
     */
    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicos() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos();
    }

    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicosProduto() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Produto();
    }

    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcial() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial();
    }

    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ createReducaoZMensagemEcfDadosReducaoZ() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ();
    }

    /**
     * Root of the tree; every other type created here is one of its nested classes.
     */
    public ReducaoZ createReducaoZ() {
        return new ReducaoZ();
    }

    public ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Servico createReducaoZMensagemEcfDadosReducaoZTotalizadoresParciaisTotalizadorParcialProdutosServicosServico() {
        return new ReducaoZ.Mensagem.Ecf.DadosReducaoZ.TotalizadoresParciais.TotalizadorParcial.ProdutosServicos.Servico();
    }

    /**
     * Returns a bare instance. To place it in a Mensagem as a named element, pass it to the
     * overload below that takes a value.
     */
    public ReducaoZ.Mensagem.Estabelecimento createReducaoZMensagemEstabelecimento() {
        return new ReducaoZ.Mensagem.Estabelecimento();
    }

    /**
     * The scope limits this Estabelecimento declaration to the Mensagem parent. The third
     * JAXBElement argument records that same scope, and the wrapped value may come from the
     * no-argument method above.
     */
    @XmlElementDecl(namespace = "", name = "Estabelecimento", scope = ReducaoZ.Mensagem.class)
    public JAXBElement<ReducaoZ.Mensagem.Estabelecimento> createReducaoZMensagemEstabelecimento(ReducaoZ.Mensagem.Estabelecimento value) {
        return new JAXBElement<ReducaoZ.Mensagem.Estabelecimento>(_ReducaoZMensagemEstabelecimento_QNAME, ReducaoZ.Mensagem.Estabelecimento.class, ReducaoZ.Mensagem.class, value);
    }

    /**
     * Same pattern for Ecf: the element name comes from _ReducaoZMensagemEcf_QNAME, and the
     * declaration is valid only under Mensagem.
     */
    @XmlElementDecl(namespace = "", name = "Ecf", scope = ReducaoZ.Mensagem.class)
    public JAXBElement<ReducaoZ.Mensagem.Ecf> createReducaoZMensagemEcf(ReducaoZ.Mensagem.Ecf value) {
        return new JAXBElement<ReducaoZ.Mensagem.Ecf>(_ReducaoZMensagemEcf_QNAME, ReducaoZ.Mensagem.Ecf.class, ReducaoZ.Mensagem.class, value);
    }

    /**
     * Same pattern for PafEcf: the name and scope must stay in line with the QName constant and
     * with the Mensagem class.
     */
    @XmlElementDecl(namespace = "", name = "PafEcf", scope = ReducaoZ.Mensagem.class)
    public JAXBElement<ReducaoZ.Mensagem.PafEcf> createReducaoZMensagemPafEcf(ReducaoZ.Mensagem.PafEcf value) {
        return new JAXBElement<ReducaoZ.Mensagem.PafEcf>(_ReducaoZMensagemPafEcf_QNAME, ReducaoZ.Mensagem.PafEcf.class, ReducaoZ.Mensagem.class, value);
    }

}

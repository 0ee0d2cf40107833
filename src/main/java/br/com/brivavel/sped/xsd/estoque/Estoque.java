package br.com.brivavel.sped.xsd.estoque;

import br.com.brivavel.sped.negocio.estabelecimento.dao.IEstabelecimento;
import br.com.brivavel.sped.negocio.pafecf.dao.IPafEcf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Classe Java de anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mensagem"
})
@XmlRootElement(name = "Estoque")
public class Estoque {

    // Root element Estoque, which holds a single Mensagem. Fields are bound directly, so getters
    // and setters play no part in marshalling. A field renamed here must also be renamed in
    // propOrder, or JAXB refuses to build the context. The required flag only describes the
    // schema: the marshaller does not check it, and a null mensagem simply leaves the Mensagem
    // element out.
    @XmlElement(name = "Mensagem", required = true)
    protected Estoque.Mensagem mensagem;
    // Written as an attribute of the root element. When null, the attribute is left out.
    @XmlAttribute(name = "Versao")
    protected String versao;

    /**
     * Obtém o valor da propriedade mensagem.
     * 
     * @return
     *     possible object is
     *     {@link Mensagem }
     *     
     */
    public Estoque.Mensagem getMensagem() {
        return mensagem;
    }

    /**
     * Define o valor da propriedade mensagem.
     * 
     * @param value
     *     allowed object is
     *     {@link Mensagem }
     *     
     */
    public void setMensagem(Estoque.Mensagem value) {
        this.mensagem = value;
    }

    /**
     * Obtém o valor da propriedade versao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersao() {
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersao(String value) {
        this.versao = value;
    }


    /**
     * <p>Classe Java de anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "estabelecimento",
        "pafEcf",
        "dadosEstoque"
    })
    public static class Mensagem {

        // The children are written in propOrder order: Estabelecimento, then PafEcf, then
        // DadosEstoque, whatever order the setters were called in. Each child is required by the
        // schema, but a null field just drops its element from the output.
        @XmlElement(name = "Estabelecimento", required = true)
        protected Estoque.Mensagem.Estabelecimento estabelecimento;
        // Carries only NumeroCredenciamento, bound through IPafEcf.
        @XmlElement(name = "PafEcf", required = true)
        protected Estoque.Mensagem.PafEcf pafEcf;
        // Holds the reference date and the product list, written after the two identification
        // blocks.
        @XmlElement(name = "DadosEstoque", required = true)
        protected Estoque.Mensagem.DadosEstoque dadosEstoque;

        /**
         * Obtém o valor da propriedade estabelecimento.
         * 
         * @return
         *     possible object is
         *     {@link Estabelecimento }
         *     
         */
        public Estoque.Mensagem.Estabelecimento getEstabelecimento() {
            return estabelecimento;
        }

        /**
         * Define o valor da propriedade estabelecimento.
         * 
         * @param value
         *     allowed object is
         *     {@link Estabelecimento }
         *     
         */
        public void setEstabelecimento(Estoque.Mensagem.Estabelecimento value) {
            this.estabelecimento = value;
        }

        /**
         * Obtém o valor da propriedade pafEcf.
         * 
         * @return
         *     possible object is
         *     {@link PafEcf }
         *     
         */
        public Estoque.Mensagem.PafEcf getPafEcf() {
            return pafEcf;
        }

        /**
         * Define o valor da propriedade pafEcf.
         * 
         * @param value
         *     allowed object is
         *     {@link PafEcf }
         *     
         */
        public void setPafEcf(Estoque.Mensagem.PafEcf value) {
            this.pafEcf = value;
        }

        /**
         * Obtém o valor da propriedade dadosEstoque.
         * 
         * @return
         *     possible object is
         *     {@link DadosEstoque }
         *     
         */
        public Estoque.Mensagem.DadosEstoque getDadosEstoque() {
            return dadosEstoque;
        }

        /**
         * Define o valor da propriedade dadosEstoque.
         * 
         * @param value
         *     allowed object is
         *     {@link DadosEstoque }
         *     
         */
        public void setDadosEstoque(Estoque.Mensagem.DadosEstoque value) {
            this.dadosEstoque = value;
        }


        /**
         * <p>Classe Java de anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "dataReferencia",
            "produtos"
        })
        public static class DadosEstoque {

            // Reference date of the stock, written before Produtos and typed as xsd:date in the
            // schema.
            @XmlElement(name = "DataReferencia", required = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar dataReferencia;
            // Once set, Produtos is written even when its list is empty, as an element with no
            // children. Leaving this field null drops the element.
            @XmlElement(name = "Produtos", required = true)
            protected Estoque.Mensagem.DadosEstoque.Produtos produtos;

            /**
             * Obtém o valor da propriedade dataReferencia.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDataReferencia() {
                return dataReferencia;
            }

            /**
             * Define o valor da propriedade dataReferencia.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDataReferencia(XMLGregorianCalendar value) {
                this.dataReferencia = value;
            }

            /**
             * Obtém o valor da propriedade produtos.
             * 
             * @return
             *     possible object is
             *     {@link Produtos }
             *     
             */
            public Estoque.Mensagem.DadosEstoque.Produtos getProdutos() {
                return produtos;
            }

            /**
             * Define o valor da propriedade produtos.
             * 
             * @param value
             *     allowed object is
             *     {@link Produtos }
             *     
             */
            public void setProdutos(Estoque.Mensagem.DadosEstoque.Produtos value) {
                this.produtos = value;
            }


            /**
             * <p>Classe Java de anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "produto"
            })
            public static class Produtos {

                // There is no setter; the list is reached only through getProduto. Each entry
                // becomes one Produto element, in list order. A null or empty list writes no
                // Produto element.
                @XmlElement(name = "Produto")
                protected List<Estoque.Mensagem.DadosEstoque.Produtos.Produto> produto;

                /**
                 * Gets the value of the produto property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the produto property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getProduto().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link Produto }
                 * 
                 * 
                 */
                public List<Estoque.Mensagem.DadosEstoque.Produtos.Produto> getProduto() {
                    // The list is created on first access, so callers can add items without a null
                    // check. The same instance is returned every time after that, so any change to
                    // it changes what gets marshalled.
                    if (produto == null) {
                        produto = new ArrayList<Estoque.Mensagem.DadosEstoque.Produtos.Produto>();
                    }
                    return this.produto;
                }


                /**
                 * <p>Classe Java de anonymous complex type.
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "descricao",
                    "codigo",
                    "codigoGTIN",
                    "codigoCEST",
                    "codigoNCMSH",
                    "codigoProprio",
                    "quantidade",
                    "quantidadeTotalAquisicao",
                    "unidade",
                    "valorUnitario",
                    "valorTotalAquisicao",
                    "valorTotalICMSDebitoFornecedor",
                    "valorBaseCalculoICMSST",
                    "valorTotalICMSST",
                    "situacaoTributaria",
                    "aliquota",
                    "isArredondado",
                    "ippt",
                    "situacaoEstoque"
                })
                public static class Produto {

                    // Every Produto value is held as text and written exactly as set. No number or
                    // code is formatted or checked here, so the caller must supply the form the
                    // schema expects. Children follow propOrder, from Descricao through
                    // SituacaoEstoque.
                    @XmlElement(name = "Descricao", required = true)
                    protected String descricao;
                    // Written right after Descricao. A null value leaves the element out even
                    // though the schema requires it.
                    @XmlElement(name = "Codigo", required = true)
                    protected String codigo;
                    // GTIN code as text. Leading zeros are kept because the value is never parsed
                    // as a number.
                    @XmlElement(name = "CodigoGTIN", required = true)
                    protected String codigoGTIN;
                    // CEST code as text, written as set.
                    @XmlElement(name = "CodigoCEST", required = true)
                    protected String codigoCEST;
                    // NCM/SH code as text. Leading zeros are kept because the value is never
                    // parsed as a number.
                    @XmlElement(name = "CodigoNCMSH", required = true)
                    protected String codigoNCMSH;
                    @XmlElement(name = "CodigoProprio", required = true)
                    protected String codigoProprio;
                    // CollapsedStringAdapter collapses whitespace only when XML is read back. On
                    // marshal the string goes out unchanged, so any stray spaces set here appear
                    // in the file.
                    @XmlElement(name = "Quantidade", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String quantidade;
                    // Same adapter behaviour as Quantidade: whitespace is collapsed on reading
                    // only.
                    @XmlElement(name = "QuantidadeTotalAquisicao", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String quantidadeTotalAquisicao;
                    @XmlElement(name = "Unidade", required = true)
                    protected String unidade;
                    // Monetary value as text. The decimal separator and the number of places are
                    // whatever the caller set.
                    @XmlElement(name = "ValorUnitario", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String valorUnitario;
                    // Same adapter and formatting rules as ValorUnitario.
                    @XmlElement(name = "ValorTotalAquisicao", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String valorTotalAquisicao;
                    // Same adapter and formatting rules as ValorUnitario.
                    @XmlElement(name = "ValorTotalICMSDebitoFornecedor", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String valorTotalICMSDebitoFornecedor;
                    // Same adapter and formatting rules as ValorUnitario.
                    @XmlElement(name = "ValorBaseCalculoICMSST", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String valorBaseCalculoICMSST;
                    // Same adapter and formatting rules as ValorUnitario.
                    @XmlElement(name = "ValorTotalICMSST", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String valorTotalICMSST;
                    @XmlElement(name = "SituacaoTributaria", required = true)
                    protected String situacaoTributaria;
                    // Rate as text, with the same adapter behaviour: whitespace is collapsed on
                    // reading only.
                    @XmlElement(name = "Aliquota", required = true)
                    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                    protected String aliquota;
                    // A primitive boolean with no required flag, so it is always written. It is
                    // false unless set, and an unset value cannot be told apart from an explicit
                    // false.
                    @XmlElement(name = "IsArredondado")
                    protected boolean isArredondado;
                    // Required text written as set. A null value leaves the element out.
                    @XmlElement(name = "Ippt", required = true)
                    protected String ippt;
                    // Last child of Produto in propOrder.
                    @XmlElement(name = "SituacaoEstoque", required = true)
                    protected String situacaoEstoque;

                    /**
                     * Obtém o valor da propriedade descricao.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getDescricao() {
                        return descricao;
                    }

                    /**
                     * Define o valor da propriedade descricao.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setDescricao(String value) {
                        this.descricao = value;
                    }

                    /**
                     * Obtém o valor da propriedade codigo.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCodigo() {
                        return codigo;
                    }

                    /**
                     * Define o valor da propriedade codigo.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCodigo(String value) {
                        this.codigo = value;
                    }

                    /**
                     * Obtém o valor da propriedade codigoGTIN.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCodigoGTIN() {
                        return codigoGTIN;
                    }

                    /**
                     * Define o valor da propriedade codigoGTIN.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCodigoGTIN(String value) {
                        this.codigoGTIN = value;
                    }

                    /**
                     * Obtém o valor da propriedade codigoCEST.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCodigoCEST() {
                        return codigoCEST;
                    }

                    /**
                     * Define o valor da propriedade codigoCEST.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCodigoCEST(String value) {
                        this.codigoCEST = value;
                    }

                    /**
                     * Obtém o valor da propriedade codigoNCMSH.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCodigoNCMSH() {
                        return codigoNCMSH;
                    }

                    /**
                     * Define o valor da propriedade codigoNCMSH.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCodigoNCMSH(String value) {
                        this.codigoNCMSH = value;
                    }

                    /**
                     * Obtém o valor da propriedade codigoProprio.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCodigoProprio() {
                        return codigoProprio;
                    }

                    /**
                     * Define o valor da propriedade codigoProprio.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCodigoProprio(String value) {
                        this.codigoProprio = value;
                    }

                    /**
                     * Obtém o valor da propriedade quantidade.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getQuantidade() {
                        return quantidade;
                    }

                    /**
                     * Define o valor da propriedade quantidade.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setQuantidade(String value) {
                        this.quantidade = value;
                    }

                    /**
                     * Obtém o valor da propriedade quantidadeTotalAquisicao.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getQuantidadeTotalAquisicao() {
                        return quantidadeTotalAquisicao;
                    }

                    /**
                     * Define o valor da propriedade quantidadeTotalAquisicao.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setQuantidadeTotalAquisicao(String value) {
                        this.quantidadeTotalAquisicao = value;
                    }

                    /**
                     * Obtém o valor da propriedade unidade.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getUnidade() {
                        return unidade;
                    }

                    /**
                     * Define o valor da propriedade unidade.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setUnidade(String value) {
                        this.unidade = value;
                    }

                    /**
                     * Obtém o valor da propriedade valorUnitario.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getValorUnitario() {
                        return valorUnitario;
                    }

                    /**
                     * Define o valor da propriedade valorUnitario.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setValorUnitario(String value) {
                        this.valorUnitario = value;
                    }

                    /**
                     * Obtém o valor da propriedade valorTotalAquisicao.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getValorTotalAquisicao() {
                        return valorTotalAquisicao;
                    }

                    /**
                     * Define o valor da propriedade valorTotalAquisicao.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setValorTotalAquisicao(String value) {
                        this.valorTotalAquisicao = value;
                    }

                    /**
                     * Obtém o valor da propriedade valorTotalICMSDebitoFornecedor.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getValorTotalICMSDebitoFornecedor() {
                        return valorTotalICMSDebitoFornecedor;
                    }

                    /**
                     * Define o valor da propriedade valorTotalICMSDebitoFornecedor.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setValorTotalICMSDebitoFornecedor(String value) {
                        this.valorTotalICMSDebitoFornecedor = value;
                    }

                    /**
                     * Obtém o valor da propriedade valorBaseCalculoICMSST.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getValorBaseCalculoICMSST() {
                        return valorBaseCalculoICMSST;
                    }

                    /**
                     * Define o valor da propriedade valorBaseCalculoICMSST.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setValorBaseCalculoICMSST(String value) {
                        this.valorBaseCalculoICMSST = value;
                    }

                    /**
                     * Obtém o valor da propriedade valorTotalICMSST.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getValorTotalICMSST() {
                        return valorTotalICMSST;
                    }

                    /**
                     * Define o valor da propriedade valorTotalICMSST.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setValorTotalICMSST(String value) {
                        this.valorTotalICMSST = value;
                    }

                    /**
                     * Obtém o valor da propriedade situacaoTributaria.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getSituacaoTributaria() {
                        return situacaoTributaria;
                    }

                    /**
                     * Define o valor da propriedade situacaoTributaria.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setSituacaoTributaria(String value) {
                        this.situacaoTributaria = value;
                    }

                    /**
                     * Obtém o valor da propriedade aliquota.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getAliquota() {
                        return aliquota;
                    }

                    /**
                     * Define o valor da propriedade aliquota.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setAliquota(String value) {
                        this.aliquota = value;
                    }

                    /**
                     * Obtém o valor da propriedade isArredondado.
                     * 
                     */
                    public boolean isIsArredondado() {
                        // The getter name follows the field name. With field access, renaming the
                        // getter does not change the XML.
                        return isArredondado;
                    }

                    /**
                     * Define o valor da propriedade isArredondado.
                     * 
                     */
                    public void setIsArredondado(boolean value) {
                        this.isArredondado = value;
                    }

                    /**
                     * Obtém o valor da propriedade ippt.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getIppt() {
                        return ippt;
                    }

                    /**
                     * Define o valor da propriedade ippt.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setIppt(String value) {
                        this.ippt = value;
                    }

                    /**
                     * Obtém o valor da propriedade situacaoEstoque.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getSituacaoEstoque() {
                        return situacaoEstoque;
                    }

                    /**
                     * Define o valor da propriedade situacaoEstoque.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setSituacaoEstoque(String value) {
                        this.situacaoEstoque = value;
                    }

                }

            }

        }


        /**
         * <p>Classe Java de anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "ie"
        })
        public static class Estabelecimento
            implements IEstabelecimento
        {

            // Written as element Ie. The adapter collapses whitespace only when reading, so the
            // value goes out exactly as set.
            @XmlElement(name = "Ie", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String ie;

            /**
             * Obtém o valor da propriedade ie.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            @Override
            public String getIe() {
                // The signature is fixed by IEstabelecimento, so a rename here breaks that
                // interface.
                return ie;
            }

            /**
             * Define o valor da propriedade ie.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            @Override
            public void setIe(String value) {
                this.ie = value;
            }

        }


        /**
         * <p>Classe Java de anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "numeroCredenciamento"
        })
        public static class PafEcf
            implements IPafEcf
        {

            // The adapter collapses whitespace only when reading. On writing, the value goes out
            // exactly as set.
            @XmlElement(name = "NumeroCredenciamento", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String numeroCredenciamento;

            /**
             * Obtém o valor da propriedade numeroCredenciamento.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            @Override
            public String getNumeroCredenciamento() {
                // The signatures of this getter and its setter are fixed by IPafEcf.
                return numeroCredenciamento;
            }

            /**
             * Define o valor da propriedade numeroCredenciamento.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            @Override
            public void setNumeroCredenciamento(String value) {
                this.numeroCredenciamento = value;
            }

        }

    }

}

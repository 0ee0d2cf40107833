/*
 * Binds a ReducaoZ XML document to Java objects through JAXB annotations, so a marshaller or
 * unmarshaller can convert between this tree of nested classes and XML text. The root holds a
 * Versao attribute and one Mensagem element. Mensagem's mixed content list carries
 * Estabelecimento, Ecf and PafEcf entries alongside any character data. Each Ecf holds one
 * DadosReducaoZ, which holds two calendar values, several text values and a TotalizadoresParciais
 * list whose entries in turn list Produto and Servico lines. Every class binds by field, so
 * getters and setters serve Java callers only, and each list getter creates its list on first use
 * so callers fill it in place.
 */
package br.com.brivavel.sped.xsd.reducaoz;

import br.com.brivavel.sped.negocio.estabelecimento.dao.IEstabelecimento;
import br.com.brivavel.sped.negocio.pafecf.dao.IPafEcf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access JAXB reads and writes the fields directly. propOrder must name every bound
 * element field and no attribute, which is why versao is absent; renaming a field without updating
 * propOrder makes JAXBContext creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mensagem"
})
@XmlRootElement(name = "ReducaoZ")
public class ReducaoZ {

    // Written as the Mensagem child. A null value leaves the element out, because required only
    // shapes a generated schema and is not checked unless a Schema is set on the marshaller.
    @XmlElement(name = "Mensagem", required = true)
    protected ReducaoZ.Mensagem mensagem;
    // Becomes the Versao attribute on the root element; a null value leaves the attribute off.
    @XmlAttribute(name = "Versao")
    protected String versao;

    
    
    // Returns the stored object itself, so changes made through it show up when the root is
    // marshalled.
    public ReducaoZ.Mensagem getMensagem() {
        return mensagem;
    }

    
    public void setMensagem(ReducaoZ.Mensagem value) {
        this.mensagem = value;
    }

    // No adapter applies to this attribute, so the text is written exactly as given, including any
    // surrounding whitespace.
    public void setVersao(String value) {
        this.versao = value;
    }
    
    

    // Anonymous type nested in ReducaoZ. Its single content property takes every child element and
    // all text of the Mensagem element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class Mensagem {

        // Element refs put all three element names into one list, so document order is kept as
        // list order. For example, Estabelecimento, Ecf, PafEcf read back as three entries in that
        // sequence. @XmlMixed also stores the text between those elements as String entries, which
        // is why the list element type is Serializable: Strings and the element objects can share
        // it.
        @XmlElementRefs({
            @XmlElementRef(name = "Estabelecimento", type = JAXBElement.class),
            @XmlElementRef(name = "Ecf", type = JAXBElement.class),
            @XmlElementRef(name = "PafEcf", type = JAXBElement.class)
        })
        @XmlMixed
        protected List<Serializable> content;

        
        // Creates the list on first call, so the result is never null. There is no setter, so
        // callers add to and remove from this live list, and those changes are what gets
        // marshalled. For example, new Mensagem().getContent().add(x) leaves content holding one
        // entry.
        public List<Serializable> getContent() {
            // JAXB reads the field, not this getter, so a field that is still null at marshal time
            // produces no children at all.
            if (content == null) {
                content = new ArrayList<Serializable>();
            }
            return this.content;
        }

        // Ecf is a root element in its own right as well as an entry in Mensagem content. It
        // implements Serializable so it fits the List<Serializable> content type. propOrder writes
        // NumeroFabricacao before DadosReducaoZ.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "numeroFabricacao",
            "dadosReducaoZ"
        })
        @XmlRootElement(name = "Ecf")
        public static class Ecf implements Serializable{

            // Fixed version id for Java serialization, so serialized instances stay readable
            // across compatible field changes.
            private static final long serialVersionUID = 1L;


            // No whitespace adapter here, so spaces or line breaks around the text are kept as
            // read, unlike the collapsed fields further down.
            @XmlElement(name = "NumeroFabricacao", required = true)

            protected String numeroFabricacao;

            // Single nested block; a null value leaves the element out of the output.
            @XmlElement(name = "DadosReducaoZ", required = true)

            protected DadosReducaoZ dadosReducaoZ;
            
            
            
            
            
            // JAXB fills this field directly on unmarshal without calling this setter.
            public void setNumeroFabricacao(String value) {
                this.numeroFabricacao = value;
            }

            
            // Returns the nested object itself, so edits to it are reflected in this Ecf.
            public DadosReducaoZ getDadosReducaoZ() {
                return dadosReducaoZ;
            }

            public void setDadosReducaoZ(DadosReducaoZ value) {
                this.dadosReducaoZ = value;
            }


            // Has no XmlRootElement, so it is marshalled only as the DadosReducaoZ child of an
            // Ecf. propOrder writes the two dates first, then CRZ, COO, CRO, VendaBrutaDiaria and
            // GT, and finally the totals block.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "dataReferencia",
                "dataHoraEmissao",
                "crz",
                "coo",
                "cro",
                "vendaBrutaDiaria",
                "gt",
                "totalizadoresParciais"
            })
            public static class DadosReducaoZ {

                // Declared as xs:date in the schema; the calendar is parsed from that text on
                // read.
                @XmlElement(name = "DataReferencia", required = true)
                @XmlSchemaType(name = "date")

                protected XMLGregorianCalendar dataReferencia;
                // Declared as xs:dateTime, so unlike DataReferencia it carries a time of day as
                // well as the date.
                @XmlElement(name = "DataHoraEmissao", required = true)
                @XmlSchemaType(name = "dateTime")

                protected XMLGregorianCalendar dataHoraEmissao;
                // On read, CollapsedStringAdapter trims leading and trailing whitespace and
                // squeezes internal runs to one space, so "  0012 \n" becomes "0012". On write the
                // string is sent unchanged, so callers must pass it already formatted.
                @XmlElement(name = "CRZ", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                protected String crz;
                // Same collapsing on read as CRZ. Because the value stays a String, leading zeros
                // and any padding survive a round trip.
                @XmlElement(name = "COO", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                protected String coo;
                // Collapsed on read and written verbatim, like CRZ and COO.
                @XmlElement(name = "CRO", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                protected String cro;
                // Kept as text, so the decimal separator and number of places are whatever the
                // caller supplies; nothing here parses or rounds the value.
                @XmlElement(name = "VendaBrutaDiaria", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                protected String vendaBrutaDiaria;
                // Handled like VendaBrutaDiaria: collapsed on read, written verbatim.
                @XmlElement(name = "GT", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                protected String gt;
                // Wrapper for the partial totals; a null value leaves the whole
                // TotalizadoresParciais element out.
                @XmlElement(name = "TotalizadoresParciais", required = true)

                protected TotalizadoresParciais totalizadoresParciais;

                
                
                
                // XMLGregorianCalendar is mutable and is returned by reference, so changing the
                // returned object changes this record.
                public XMLGregorianCalendar getDataReferencia() {
                    return dataReferencia;
                }

                public void setDataReferencia(XMLGregorianCalendar value) {
                    this.dataReferencia = value;
                }

                public XMLGregorianCalendar getDataHoraEmissao() {
                    return dataHoraEmissao;
                }

                // Stores the caller's calendar by reference, so later changes to that object
                // appear in the output.
                public void setDataHoraEmissao(XMLGregorianCalendar value) {
                    this.dataHoraEmissao = value;
                }

             
                // The accessor names use upper-case CRZ, COO, CRO and GT while the fields are
                // lower case. JAXB binds the fields, so this naming has no effect on the XML.
                public String getCRZ() {
                    return crz;
                }

                
                public void setCRZ(String value) {
                    this.crz = value;
                }

                
                public String getCOO() {
                    return coo;
                }

              
                public void setCOO(String value) {
                    this.coo = value;
                }

                
                public String getCRO() {
                    return cro;
                }

                
                public void setCRO(String value) {
                    this.cro = value;
                }

                
                public String getVendaBrutaDiaria() {
                    return vendaBrutaDiaria;
                }

                
                public void setVendaBrutaDiaria(String value) {
                    this.vendaBrutaDiaria = value;
                }

                
                public String getGT() {
                    return gt;
                }

                
                public void setGT(String value) {
                    this.gt = value;
                }

                
                public TotalizadoresParciais getTotalizadoresParciais() {
                    return totalizadoresParciais;
                }

                
                public void setTotalizadoresParciais(TotalizadoresParciais value) {
                    this.totalizadoresParciais = value;
                }


                // Container whose only job is to wrap the repeated TotalizadorParcial elements
                // under one TotalizadoresParciais element.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "totalizadorParcial"
                })
                public static class TotalizadoresParciais {

                    // Each list entry becomes one TotalizadorParcial element, in list order. An
                    // empty or null list writes none, since required is not enforced at marshal
                    // time without a schema.
                    @XmlElement(name = "TotalizadorParcial", required = true)
                    protected List<TotalizadorParcial> totalizadorParcial;

                    // Lazily created like Mensagem.getContent; entries are added to the returned
                    // list, because there is no setter.
                    public List<TotalizadorParcial> getTotalizadorParcial() {
                        if (totalizadorParcial == null) {
                            totalizadorParcial = new ArrayList<TotalizadorParcial>();
                        }
                        return this.totalizadorParcial;
                    }

                    // One named total with its value and the products and services behind it,
                    // written in the order Nome, Valor, ProdutosServicos.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "nome",
                        "valor",
                        "produtosServicos"
                    })
                    public static class TotalizadorParcial {

                        // Has no adapter, so whitespace inside and around the name is kept as
                        // read, whereas Valor is collapsed.
                        @XmlElement(name = "Nome", required = true)

                        protected String nome;
                        // Collapsed on read, so " 10,00 " becomes "10,00". It is written back
                        // exactly as stored.
                        @XmlElement(name = "Valor", required = true)
                        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                        protected String valor;
                        // Holds the separate Produto and Servico lists for this total; a null
                        // value omits the element.
                        @XmlElement(name = "ProdutosServicos", required = true)

                        protected ProdutosServicos produtosServicos;

                       
                        public String getNome() {
                            return nome;
                        }

                        
                        public void setNome(String value) {
                            this.nome = value;
                        }

                        
                        public String getValor() {
                            return valor;
                        }

                        
                        public void setValor(String value) {
                            this.valor = value;
                        }

                        
                        public ProdutosServicos getProdutosServicos() {
                            return produtosServicos;
                        }

                        
                        public void setProdutosServicos(ProdutosServicos value) {
                            this.produtosServicos = value;
                        }


                        // propOrder writes every Produto before every Servico. Interleaved input
                        // is therefore not preserved on rewrite: Produto, Servico, Produto is read
                        // into two produto entries and one servico entry, and written back as
                        // Produto, Produto, Servico.
                        @XmlAccessorType(XmlAccessType.FIELD)
                        @XmlType(name = "", propOrder = {
                            "produto",
                            "servico"
                        })
                        public static class ProdutosServicos {

                            // Optional and repeatable; each list entry is one Produto element.
                            @XmlElement(name = "Produto")
                            protected List<Produto> produto;
                            // Optional and repeatable; each list entry is one Servico element.
                            @XmlElement(name = "Servico")
                            protected List<Servico> servico;

                           
                            // Lazy creation gives callers a live, never-null list to fill.
                            public List<Produto> getProduto() {
                                if (produto == null) {
                                    produto = new ArrayList<Produto>();
                                }
                                return this.produto;
                            }

                          
                            // Same lazy pattern as getProduto, kept separately for services.
                            public List<Servico> getServico() {
                                if (servico == null) {
                                    servico = new ArrayList<Servico>();
                                }
                                return this.servico;
                            }

                            // Eleven elements in fixed order. Servico uses the same layout minus
                            // CodigoGTIN, CodigoCEST and CodigoNCMSH.
                            @XmlAccessorType(XmlAccessType.FIELD)
                            @XmlType(name = "", propOrder = {
                                "descricao",
                                "codigoGTIN",
                                "codigoCEST",
                                "codigoNCMSH",
                                "codigoProprio",
                                "quantidade",
                                "unidade",
                                "valorDesconto",
                                "valorAcrescimo",
                                "valorCancelamento",
                                "valorTotalLiquido"
                            })
                            public static class Produto {

                                // No adapter, so the description's spacing is kept exactly as
                                // read.
                                @XmlElement(name = "Descricao", required = true)

                                protected String descricao;
                                // The code fields are Strings with no adapter, so leading zeros
                                // and surrounding whitespace are both kept as read.
                                @XmlElement(name = "CodigoGTIN", required = true)

                                protected String codigoGTIN;
                                @XmlElement(name = "CodigoCEST", required = true)

                                protected String codigoCEST;
                                @XmlElement(name = "CodigoNCMSH", required = true)

                                protected String codigoNCMSH;
                                @XmlElement(name = "CodigoProprio", required = true)

                                protected String codigoProprio;
                                // Collapsed on read and kept as text, so the number format is
                                // whatever the caller writes.
                                @XmlElement(name = "Quantidade", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String quantidade;
                                // Unidade has no adapter, unlike the quantity and value fields
                                // around it, so its whitespace is not collapsed.
                                @XmlElement(name = "Unidade", required = true)

                                protected String unidade;
                                // This and the three value fields that follow are collapsed on
                                // read and written verbatim; none of them is parsed as a number
                                // here.
                                @XmlElement(name = "ValorDesconto", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorDesconto;
                                @XmlElement(name = "ValorAcrescimo", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorAcrescimo;
                                @XmlElement(name = "ValorCancelamento", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorCancelamento;
                                // Stored independently of the discount, surcharge and cancellation
                                // fields; nothing in this class computes or checks it against
                                // them.
                                @XmlElement(name = "ValorTotalLiquido", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorTotalLiquido;

                                
                                public String getDescricao() {
                                    return descricao;
                                }

                                
                                public void setDescricao(String value) {
                                    this.descricao = value;
                                }

                            
                                public String getCodigoGTIN() {
                                    return codigoGTIN;
                                }

                               
                                public void setCodigoGTIN(String value) {
                                    this.codigoGTIN = value;
                                }

                                
                                public String getCodigoCEST() {
                                    return codigoCEST;
                                }

                                
                                public void setCodigoCEST(String value) {
                                    this.codigoCEST = value;
                                }

                                
                                public String getCodigoNCMSH() {
                                    return codigoNCMSH;
                                }

                             
                                public void setCodigoNCMSH(String value) {
                                    this.codigoNCMSH = value;
                                }

                              
                                public String getCodigoProprio() {
                                    return codigoProprio;
                                }

                                
                                public void setCodigoProprio(String value) {
                                    this.codigoProprio = value;
                                }

                                
                                public String getQuantidade() {
                                    return quantidade;
                                }

                               
                                public void setQuantidade(String value) {
                                    this.quantidade = value;
                                }

                               
                                public String getUnidade() {
                                    return unidade;
                                }

                                
                                public void setUnidade(String value) {
                                    this.unidade = value;
                                }

                                
                                public String getValorDesconto() {
                                    return valorDesconto;
                                }

                               
                                public void setValorDesconto(String value) {
                                    this.valorDesconto = value;
                                }

                                
                                public String getValorAcrescimo() {
                                    return valorAcrescimo;
                                }

                                
                                public void setValorAcrescimo(String value) {
                                    this.valorAcrescimo = value;
                                }

                              
                                public String getValorCancelamento() {
                                    return valorCancelamento;
                                }

                                
                                public void setValorCancelamento(String value) {
                                    this.valorCancelamento = value;
                                }

                                
                                public String getValorTotalLiquido() {
                                    return valorTotalLiquido;
                                }

                                
                                public void setValorTotalLiquido(String value) {
                                    this.valorTotalLiquido = value;
                                }

                            }

                             
                            // Same layout as Produto without the three code elements, in the order
                            // Descricao, CodigoProprio, Quantidade, Unidade and then the four
                            // value fields.
                            @XmlAccessorType(XmlAccessType.FIELD)
                            @XmlType(name = "", propOrder = {
                                "descricao",
                                "codigoProprio",
                                "quantidade",
                                "unidade",
                                "valorDesconto",
                                "valorAcrescimo",
                                "valorCancelamento",
                                "valorTotalLiquido"
                            })
                            public static class Servico {

                                // Whitespace is kept as read, because no adapter is set.
                                @XmlElement(name = "Descricao", required = true)

                                protected String descricao;
                                @XmlElement(name = "CodigoProprio", required = true)

                                protected String codigoProprio;
                                // Collapsed on read, so "  2 " becomes "2".
                                @XmlElement(name = "Quantidade", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String quantidade;
                                // Kept exactly as read, with no whitespace collapsing.
                                @XmlElement(name = "Unidade", required = true)

                                protected String unidade;
                                // This and the following value fields are collapsed on read and
                                // written back unchanged.
                                @XmlElement(name = "ValorDesconto", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorDesconto;
                                @XmlElement(name = "ValorAcrescimo", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorAcrescimo;
                                @XmlElement(name = "ValorCancelamento", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorCancelamento;
                                @XmlElement(name = "ValorTotalLiquido", required = true)
                                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

                                protected String valorTotalLiquido;

                                
                                public String getDescricao() {
                                    return descricao;
                                }

                               
                                public void setDescricao(String value) {
                                    this.descricao = value;
                                }

                               
                                public String getCodigoProprio() {
                                    return codigoProprio;
                                }

                              
                                public void setCodigoProprio(String value) {
                                    this.codigoProprio = value;
                                }

                              
                                public String getQuantidade() {
                                    return quantidade;
                                }

                               
                                public void setQuantidade(String value) {
                                    this.quantidade = value;
                                }

                             
                                public String getUnidade() {
                                    return unidade;
                                }

                                
                                public void setUnidade(String value) {
                                    this.unidade = value;
                                }

                              
                                public String getValorDesconto() {
                                    return valorDesconto;
                                }

                              
                                public void setValorDesconto(String value) {
                                    this.valorDesconto = value;
                                }

                                
                                public String getValorAcrescimo() {
                                    return valorAcrescimo;
                                }

                               
                                public void setValorAcrescimo(String value) {
                                    this.valorAcrescimo = value;
                                }

                               
                                public String getValorCancelamento() {
                                    return valorCancelamento;
                                }

                                
                                public void setValorCancelamento(String value) {
                                    this.valorCancelamento = value;
                                }

                              
                                public String getValorTotalLiquido() {
                                    return valorTotalLiquido;
                                }

                               
                                public void setValorTotalLiquido(String value) {
                                    this.valorTotalLiquido = value;
                                }

                            }

                        }

                    }

                }

            }

        }

        // Root element in its own right and also a possible entry in Mensagem content. It
        // implements IEstabelecimento through getIe and setIe, so code written against that
        // interface can read and fill it.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "ie"
        })
        @XmlRootElement(name = "Estabelecimento")
        public static class Estabelecimento implements Serializable, IEstabelecimento{

            // Fixed version id for Java serialization, as in Ecf.
            private static final long serialVersionUID = 1L;


            // Collapsed on read, so " 123  456 " becomes "123 456"; written back unchanged.
            @XmlElement(name = "Ie", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

            protected String ie;

            // Interface accessor that returns the field as stored, which is null until set or
            // unmarshalled.
            @Override
            public String getIe() {
               return ie;
            }

            // JAXB writes the field directly on unmarshal, so this setter is only called from Java
            // code.
            @Override
            public void setIe(String value) {
               this.ie = value;
            }

          
        }

        // Root element in its own right and also a possible entry in Mensagem content. It
        // implements IPafEcf through the NumeroCredenciamento accessors.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "numeroCredenciamento"
        })
        @XmlRootElement(name = "PafEcf")
        public static class PafEcf implements Serializable, IPafEcf{

             // Fixed version id for Java serialization, as in Ecf and Estabelecimento.
             private static final long serialVersionUID = 1L;


        // Collapsed on read and written verbatim; kept as text, so leading zeros survive.
        @XmlElement(name = "NumeroCredenciamento", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)

            protected String numeroCredenciamento;

             
            // Interface accessor that returns the field as stored, which may be null.
            @Override
            public String getNumeroCredenciamento() {
               return numeroCredenciamento;
            }

             
            // Stores the value as given; collapsing happens only when the XML is read.
            @Override
            public void setNumeroCredenciamento(String value) {
               this.numeroCredenciamento = value;

            }

        }

    }

}

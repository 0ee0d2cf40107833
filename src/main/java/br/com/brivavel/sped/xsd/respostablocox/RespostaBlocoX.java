/*
 * A JAXB-bound value holding the response XML whose root is "Resposta": a receipt, a processing
 * situation code and its description, and a message. carrega parses an XML string into a separate
 * instance through a StAX reader with DTD and external entity support turned off, then copies the
 * four fields into this object. The string getters turn a null field into "" and store it. The
 * situation code starts as the code of SITUACAO_ERRO and keeps that value unless a setter or a
 * parsed element replaces it.
 */
package br.com.brivavel.sped.xsd.respostablocox;

import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

@XmlRootElement(name = "Resposta")
@XmlAccessorType(XmlAccessType.FIELD)
public class RespostaBlocoX {

    @XmlElement(name = "Recibo")
    private String codRecibo;
    @XmlElement(name = "SituacaoProcessamentoCodigo")
    private byte codSituacao = EnumSituacaoBlocoX.SITUACAO_ERRO.getCodigo();
    @XmlElement(name = "SituacaoProcessamentoDescricao")
    private String situacao;
    @XmlElement(name = "Mensagem")
    private String mensagem;

    /**
     * @return the codRecibo
     */
    public String getCodRecibo() {
        // The null-to-"" swap is written back to the field, so later reads return the same empty
        // string; the other two string getters do the same.
        if (codRecibo == null)
            codRecibo = "";
        return codRecibo;
    }

    /**
     * @return the mensagem
     */
    public String getMensagem() {
        if (mensagem == null)
            mensagem = "";
        return mensagem;
    }

    /**
     * @return the codSituacao
     */
    public byte getCodSituacao() {
        return codSituacao;
    }

    /**
     * @return the situacao
     */
    public String getSituacao() {
        if (situacao == null)
            situacao = "";
        return situacao;
    }

    /**
     * @param codRecibo the codRecibo to set
     */
    public void setCodRecibo(String codRecibo) {
        this.codRecibo = codRecibo;
    }

    /**
     * @param codSituacao the codSituacao to set
     */
    public void setCodSituacao(byte codSituacao) {
        this.codSituacao = codSituacao;
    }

    /**
     * @param situacao the situacao to set
     */
    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    /**
     * @param mensagem the mensagem to set
     */
    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * A new JAXBContext is built on every call, and a null xml fails inside the StringReader
     * constructor with a NullPointerException.
     */
    public void carrega(String xml) throws JAXBException {
        StringReader reader = new StringReader(xml);
        JAXBContext context = JAXBContext.newInstance(RespostaBlocoX.class);
        Unmarshaller un = context.createUnmarshaller();
        // DTDs and external entities are disabled before parsing the response
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        RespostaBlocoX resposta;
        try {
            resposta = (RespostaBlocoX) un.unmarshal(factory.createXMLStreamReader(reader));
        } catch (XMLStreamException e) {
            // Wrapping the stream error lets callers handle bad input through the single declared
            // JAXBException.
            throw new JAXBException(e);
        }
        // Every field is overwritten, including with null for absent string elements, which the
        // getters then report as "".
        this.codRecibo = resposta.codRecibo;
        this.codSituacao = resposta.codSituacao;
        this.situacao = resposta.situacao;
        this.mensagem = resposta.mensagem;
    }

}

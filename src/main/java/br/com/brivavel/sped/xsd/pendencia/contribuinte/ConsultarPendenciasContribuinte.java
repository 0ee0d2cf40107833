/*
 * Models the root ConsultarPendenciasContribuinte XML element for JAXB binding. It has a required
 * Mensagem child, a required Signature child and an optional Versao attribute. JAXB reads and
 * writes the fields directly, and propOrder puts Mensagem before Signature on output. Mensagem
 * holds mixed content, in which IE elements appear as JAXBElement values made by the package
 * ObjectFactory.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mensagem",
    "signature"
})
@XmlRootElement(name = "ConsultarPendenciasContribuinte", namespace = "")
public class ConsultarPendenciasContribuinte {

    // namespace = "" is needed because the package default namespace is the XML signature one;
    // without it Mensagem would be read and written as a qualified element.
    @XmlElement(name = "Mensagem", namespace = "", required = true)
    protected ConsultarPendenciasContribuinte.Mensagem mensagem;
    // No namespace is given, so Signature takes the package default signature namespace, which
    // matches the global Signature element declared in ObjectFactory.
    @XmlElement(name = "Signature", required = true)
    protected SignatureType signature;
    // Optional attribute; it stays null when absent from the input, and a null value is left out
    // on output.
    @XmlAttribute(name = "Versao")
    protected String versao;

    public ConsultarPendenciasContribuinte.Mensagem getMensagem() {
        return mensagem;
    }

    public void setMensagem(ConsultarPendenciasContribuinte.Mensagem value) {
        this.mensagem = value;
    }

    public SignatureType getSignature() {
        return signature;
    }

    public void setSignature(SignatureType value) {
        this.signature = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class Mensagem {

        // Mixed content: the list interleaves String text nodes with JAXBElement entries named IE,
        // such as those built by ObjectFactory.createConsultarPendenciasContribuinteMensagemIE.
        @XmlElementRef(name = "IE", type = JAXBElement.class)
        @XmlMixed
        protected List<Serializable> content;

        // Creates the list on first access and returns the live list, so callers add entries to it
        // directly, since there is no setter.
        public List<Serializable> getContent() {
            if (content == null) {
                content = new ArrayList<Serializable>();
            }
            return this.content;
        }

    }

}

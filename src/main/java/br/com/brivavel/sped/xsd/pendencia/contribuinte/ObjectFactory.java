/*
 * Lets JAXB and callers build each type of this binding, both the root query element and the XML
 * signature types it carries. Each no-argument create method returns a new empty instance. The two
 * QName constants name the elements wrapped as JAXBElement. One is the global Signature element in
 * the XML signature namespace. The other is the IE element local to Mensagem, whose wrapped values
 * go into Mensagem's mixed content list.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    /**
     * The empty namespace URI keeps IE unqualified, even though the package default namespace is
     * the signature one.
     */
    private static final QName _ConsultarPendenciasContribuinteMensagemIE_QNAME = new QName("", "IE");

    public ObjectFactory() {
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public ConsultarPendenciasContribuinte.Mensagem createConsultarPendenciasContribuinteMensagem() {
        return new ConsultarPendenciasContribuinte.Mensagem();
    }

    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }

    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }

    public ConsultarPendenciasContribuinte createConsultarPendenciasContribuinte() {
        return new ConsultarPendenciasContribuinte();
    }

    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    public TransformType createTransformType() {
        return new TransformType();
    }

    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    /**
     * A global declaration, so the JAXBElement is built with a null scope argument.
     */
    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        return new JAXBElement<SignatureType>(_Signature_QNAME, SignatureType.class, null, value);
    }

    /**
     * Scoped to Mensagem, so this IE declaration applies only inside that element, and the
     * JAXBElement records the same scope. On unmarshalling, CollapsedStringAdapter trims the text
     * and collapses inner whitespace runs to one space; for example "  12   34 " becomes "12 34".
     */
    @XmlElementDecl(namespace = "", name = "IE", scope = ConsultarPendenciasContribuinte.Mensagem.class)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createConsultarPendenciasContribuinteMensagemIE(String value) {
        return new JAXBElement<String>(_ConsultarPendenciasContribuinteMensagemIE_QNAME, String.class, ConsultarPendenciasContribuinte.Mensagem.class, value);
    }

}

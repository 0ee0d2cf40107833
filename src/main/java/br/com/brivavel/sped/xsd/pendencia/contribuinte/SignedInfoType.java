/*
 * JAXB mapping of XML-DSig SignedInfo, with CanonicalizationMethod, SignatureMethod and one
 * Reference in that propOrder. Each method child is an anonymous nested type whose only content is
 * an Algorithm attribute with a default URI. A new instance therefore marshals the canonical XML
 * 1.0 and RSA-SHA1 identifiers unless the caller replaces them.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedInfoType", propOrder = {
    "canonicalizationMethod",
    "signatureMethod",
    "reference"
})
public class SignedInfoType {

    @XmlElement(name = "CanonicalizationMethod", required = true)
    protected SignedInfoType.CanonicalizationMethod canonicalizationMethod;
    @XmlElement(name = "SignatureMethod", required = true)
    protected SignedInfoType.SignatureMethod signatureMethod;
    // A single Reference, not a list, so a SignedInfo built from this type covers exactly one
    // referenced resource.
    @XmlElement(name = "Reference", required = true)
    protected ReferenceType reference;
    @XmlAttribute(name = "Id")
    protected String id;

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CanonicalizationMethod {

        @XmlAttribute(name = "Algorithm", required = true)
        @XmlSchemaType(name = "anyURI")
        protected String algorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SignatureMethod {

        @XmlAttribute(name = "Algorithm", required = true)
        @XmlSchemaType(name = "anyURI")
        protected String algorithm = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

    }

}

/*
 * JAXB mapping of the XML-DSig Reference element used inside SignedInfoType. Field access binds
 * each annotated field directly, and propOrder fixes the child order Transforms, DigestMethod,
 * DigestValue when marshalling.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceType", propOrder = {
    "transforms",
    "digestMethod",
    "digestValue"
})
public class ReferenceType {

    @XmlElement(name = "Transforms", required = true)
    protected TransformsType transforms;
    @XmlElement(name = "DigestMethod", required = true)
    protected ReferenceType.DigestMethod digestMethod;
    // base64Binary no XML
    @XmlElement(name = "DigestValue", required = true)
    protected byte[] digestValue;
    @XmlAttribute(name = "Id")
    protected String id;
    // URI is the only required attribute here; Id and Type are optional and are left out when
    // null.
    @XmlAttribute(name = "URI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String uri;
    @XmlAttribute(name = "Type")
    @XmlSchemaType(name = "anyURI")
    protected String type;

    // Anonymous nested type (empty name), so DigestMethod gets no schema type of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DigestMethod {

        /**
         * Defaults to the XML-DSig SHA-1 digest URI, so a new instance marshals that Algorithm
         * unless it is overwritten.
         */
        @XmlAttribute(name = "Algorithm", required = true)
        @XmlSchemaType(name = "anyURI")
        protected String algorithm = "http://www.w3.org/2000/09/xmldsig#sha1";

    }

}

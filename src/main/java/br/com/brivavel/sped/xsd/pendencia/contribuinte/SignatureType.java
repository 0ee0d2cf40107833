/*
 * Root of the XML-DSig signature tree in this package. SignedInfo, SignatureValue and KeyInfo are
 * marshalled in that order, fixed by propOrder, along with an optional Id attribute.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elemento Signature do XML-DSig (namespace do pacote).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {
    "signedInfo",
    "signatureValue",
    "keyInfo"
})
public class SignatureType {

    @XmlElement(name = "SignedInfo", required = true)
    protected SignedInfoType signedInfo;
    @XmlElement(name = "SignatureValue", required = true)
    protected SignatureValueType signatureValue;
    @XmlElement(name = "KeyInfo", required = true)
    protected KeyInfoType keyInfo;
    // Optional, unlike the three child elements, which are all marked required.
    @XmlAttribute(name = "Id")
    protected String id;

}

/*
 * Binds SignatureValue as simple content: the @XmlValue byte array becomes the element's base64
 * text, next to an optional Id attribute.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValueType", propOrder = {
    "value"
})
public class SignatureValueType {

    // base64Binary no XML
    @XmlValue
    protected byte[] value;
    @XmlAttribute(name = "Id")
    protected String id;

}

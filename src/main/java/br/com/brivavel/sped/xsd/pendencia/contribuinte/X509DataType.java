/*
 * Holds a single X509Certificate element; JAXB writes the certificate byte array as base64 text.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509DataType", propOrder = {
    "x509Certificate"
})
public class X509DataType {

    // base64Binary no XML
    @XmlElement(name = "X509Certificate", required = true)
    protected byte[] x509Certificate;

}

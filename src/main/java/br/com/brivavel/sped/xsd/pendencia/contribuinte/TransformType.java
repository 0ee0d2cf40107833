/*
 * One XML-DSig Transform: a required Algorithm attribute and zero or more XPath child elements.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformType", propOrder = {
    "xPath"
})
public class TransformType {

    // Starts as an empty list, so a transform with no XPath marshals no XPath children, and
    // callers can add to the list directly.
    @XmlElement(name = "XPath")
    protected List<String> xPath = new ArrayList<String>();
    // Has no default value, unlike the digest and signature method algorithms.
    @XmlAttribute(name = "Algorithm", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String algorithm;

}

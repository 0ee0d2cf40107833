/*
 * Wraps the list of Transform children that a Reference carries.
 */
package br.com.brivavel.sped.xsd.pendencia.contribuinte;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformsType", propOrder = {
    "transform"
})
public class TransformsType {

    // Starts empty; each TransformType added is marshalled as one Transform element, in list
    // order.
    @XmlElement(name = "Transform", required = true)
    protected List<TransformType> transform = new ArrayList<TransformType>();

}

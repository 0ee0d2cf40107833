/*
 * Carries one store code and its web-service response XML. The creation moment is stamped as the
 * consultation time, which the task later uses to build and name the saved file.
 */
package br.com.brivavel.sped.negocio.pedencia.contribuinte;

import java.util.Calendar;

public class XMLPendenciaContribuinte {

  private int loja;
  private String xml;
  private Calendar dataConsulta;
  
  public XMLPendenciaContribuinte(int loja, String xml) {
    this.loja = loja;
    this.xml = xml;
    this.dataConsulta = Calendar.getInstance();
  }

  public int getLoja() {
    return this.loja;
  }

  public void setLoja(int loja) {
    this.loja = loja;
  }

  public String getXml() {
    return this.xml;
  }

  public void setXml(String xml) {
    this.xml = xml;
  }

  public Calendar getDataConsulta() {
    return this.dataConsulta;
  }
}

/*
 * Interface for objects that receive a PAF-ECF accreditation number.
 */
package br.com.brivavel.sped.negocio.pafecf.dao;

public interface IPafEcf {
  public String getNumeroCredenciamento();
  public void setNumeroCredenciamento(String numeroCredenciamento);
}

package br.com.brivavel.sped.negocio.params;

import br.com.maxicode.util.Funcoes;

/**
 * Parâmetros
 */
public class Parameters {
  /**
   * Indica quando o sistema possui DAV
   */
  public static final boolean POSSUI_DAV = Funcoes.getParametro("GERAL.POSSUIDAV", "SIM").trim().toUpperCase().startsWith("S");

  /**
   * Indica quando o sistema usa assinatura PAF
   */
  public static final boolean PAF_ASSINATURA = Funcoes.getParametro("GERAL.PAFASSINATURA", "SIM").trim().toUpperCase().startsWith("S");

  
  /**
   * modelos que devem enviar o bloco 0909.
   */
  public static final String MODELOS_0909 = Funcoes.getParametro("GERAL.MODELO0909", "NAOINFORMADO").toUpperCase();
}

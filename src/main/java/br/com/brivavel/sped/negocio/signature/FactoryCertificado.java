/*
 * Builds, loads and returns a fresh certificate on every call, its class picked by the
 * GERAL.USATOKEN parameter.
 */
package br.com.brivavel.sped.negocio.signature;

import br.com.maxicode.util.Funcoes;

public class FactoryCertificado
{
  private static ICertificado certificado;

  public static synchronized ICertificado getCertificado()
  {
    iniCertificado();
    certificado.loadCerticado();
    return certificado;
  }

  private static void iniCertificado()
  {
    // The default SIM yields Certificado; only values starting with N yield CertificadoA3.
    boolean isSmartCard = Funcoes.getParametro("GERAL.USATOKEN", "SIM").trim().toUpperCase().startsWith("N");
    if (isSmartCard)
      certificado = new CertificadoA3();
    else
      certificado = new Certificado();
  }
}

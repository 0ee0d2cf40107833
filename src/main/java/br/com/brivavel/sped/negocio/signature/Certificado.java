/*
 * Loads an A1 certificate from a PKCS#12 file into a KeyStore and hands it to
 * CertificadoBase.carrega with the same password. Any failure is only written to the log and never
 * thrown, so callers rely on isLoaded.
 */
package br.com.brivavel.sped.negocio.signature;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Certificado A1: arquivo PKCS#12 (GERAL.CERTIFICADO_ARQUIVO) aberto com a senha
 * GERAL.CERTIFICADO_SENHA.
 */
public class Certificado extends CertificadoBase
{
  public void loadCerticado()
  {
    char[] senha = Funcoes.getParametro("GERAL.CERTIFICADO_SENHA", "").toCharArray();
    try
    {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      InputStream in = new FileInputStream(Funcoes.getParametro("GERAL.CERTIFICADO_ARQUIVO", ""));
      try
      {
        ks.load(in, senha);
      }
      finally
      {
        // The stream is closed before carrega, whether or not load succeeds.
        in.close();
      }
      carrega(ks, senha);
    }
    catch (Exception e)
    {
      Sistema.log.write("Erro ao carregar o certificado A1. " + e.getMessage());
    }
  }
}

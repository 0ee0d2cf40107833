package br.com.brivavel.sped.negocio.signature;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

/**
 * Certificado A3: token PKCS#11 pela biblioteca GERAL.TOKEN_BIBLIOTECA (provedor SunPKCS11 do JDK),
 * aberto com o PIN GERAL.TOKEN_SENHA.
 */
public class CertificadoA3 extends CertificadoBase
{
  /**
   * Static, so one token provider serves the whole JVM.
   */
  private static Provider provider;

  public void loadCerticado()
  {
    char[] pin = Funcoes.getParametro("GERAL.TOKEN_SENHA", "").toCharArray();
    try
    {
      KeyStore ks = KeyStore.getInstance("PKCS11", getProvider());
      // A PKCS#11 store has no stream to read. The PIN logs in to the token.
      ks.load(null, pin);
      carrega(ks, pin);
    }
    catch (Exception e)
    {
      Sistema.log.write("Erro ao carregar o certificado A3. " + e.getMessage());
    }
  }

  /**
   * O provedor do token é configurado uma vez e registrado, para que a assinatura encontre a chave
   * do token.
   */
  private static synchronized Provider getProvider()
  {
    if (provider == null)
    {
      // Built on the first call only, so a changed TOKEN_BIBLIOTECA takes effect after a restart.
      // slotListIndex=0 picks the first slot the library lists. If the JDK has no SunPKCS11, the
      // exception reaches the catch in loadCerticado.
      provider = Security.getProvider("SunPKCS11").configure("--name=VMSped\nlibrary="
          + Funcoes.getParametro("GERAL.TOKEN_BIBLIOTECA", "") + "\nslotListIndex=0\n");
      Security.addProvider(provider);
    }
    return provider;
  }
}

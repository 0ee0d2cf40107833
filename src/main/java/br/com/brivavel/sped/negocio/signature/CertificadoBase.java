/*
 * The part shared by the A1 and A3 certificates. carrega takes a loaded KeyStore and picks its
 * first key entry. It keeps that key, the entry's X.509 certificate as KeyInfo, and the enveloped
 * plus inclusive C14N transforms for XML signing. The getters return null until carrega first
 * succeeds.
 */
package br.com.brivavel.sped.negocio.signature;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * Parte comum dos certificados: a primeira chave privada do repositório, o seu certificado no
 * KeyInfo e as transformações da assinatura envelopada (enveloped + C14N).
 */
abstract class CertificadoBase implements ICertificado
{
  private XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
  private ArrayList<Transform> transformList;
  private PrivateKey privateKey;
  private KeyInfo keyInfo;

  protected void carrega(KeyStore ks, char[] senha) throws Exception
  {
    Enumeration<String> aliases = ks.aliases();
    // Aliases come in the key store's own order, and entries that hold only a certificate are
    // skipped.
    while (aliases.hasMoreElements())
    {
      String alias = aliases.nextElement();
      if (ks.isKeyEntry(alias))
      {
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        KeyInfoFactory kif = signatureFactory.getKeyInfoFactory();
        keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
        transformList = new ArrayList<Transform>();
        transformList.add(signatureFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
        transformList.add(signatureFactory.newTransform(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null));
        // This is set last. If getKey throws, KeyInfo and the transforms are already replaced
        // while privateKey keeps its earlier value.
        privateKey = (PrivateKey) ks.getKey(alias, senha);
        return;
      }
    }
    // Reached when no alias is a key entry, and every field keeps its earlier value.
    throw new java.security.KeyStoreException("Nenhuma chave privada no certificado.");
  }

  public boolean isLoaded()
  {
    return privateKey != null;
  }

  public XMLSignatureFactory getSignatureFactory()
  {
    return signatureFactory;
  }

  public ArrayList<Transform> getTransformList()
  {
    return transformList;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  public KeyInfo getKeyInfo()
  {
    return keyInfo;
  }
}

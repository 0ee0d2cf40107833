/*
 * Contract for a signing certificate that, once loadCerticado has run, provides the pieces an XML
 * digital signature needs and reports through isLoaded whether it is loaded.
 */
package br.com.brivavel.sped.negocio.signature;

import java.security.PrivateKey;
import java.util.ArrayList;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

public abstract interface ICertificado
{
  public abstract boolean isLoaded();

  public abstract XMLSignatureFactory getSignatureFactory();

  public abstract ArrayList<Transform> getTransformList();

  public abstract PrivateKey getPrivateKey();

  public abstract KeyInfo getKeyInfo();

  public abstract void loadCerticado();
}

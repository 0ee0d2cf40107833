/*
 * Signs an XML byte array with the certificate from FactoryCertificado and returns the signed
 * document serialized into a byte stream. The steps are: check that the certificate is loaded,
 * parse the bytes into a DOM, build the SignedInfo, sign the DOM in place, then serialize it. The
 * certificate supplies the signature factory, transforms, KeyInfo and private key; this class
 * chooses only the SHA-256 digest, the inclusive canonicalization and RSA-SHA256.
 */
package br.com.brivavel.sped.negocio.signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Assinatura XML-DSig envelopada do documento inteiro (Reference URI ""), com o certificado de
 * FactoryCertificado; o elemento Signature fica como último filho da raiz.
 */
public class SignatureXML {

	/**
	 * The checked exceptions are declared, not caught, so a caller sees parse, key and signing
	 * failures separately; the returned stream holds the whole signed document.
	 */
	public static ByteArrayOutputStream assinaXML(byte[] xml) throws KeyStoreException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, IOException, SAXException, ParserConfigurationException,
			MarshalException, XMLSignatureException, TransformerException {
		ICertificado certificado = FactoryCertificado.getCertificado();
		// The check runs before any parsing, so an unloaded certificate fails fast and nothing is
		// signed with a missing key.
		if (!certificado.isLoaded()) {
			throw new KeyStoreException("Certificado digital não carregado.");
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The XML-DSig DOM API works on a namespace-aware tree; a tree parsed without namespaces
		// cannot be signed or verified reliably.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));

		XMLSignatureFactory fac = certificado.getSignatureFactory();
		// The certificate's transform list decides what is digested, since the empty URI points at
		// the whole document that will also hold the Signature.
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				certificado.getTransformList(), null, null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		// sign() modifies doc in place, so the serialization below must run after it.
		fac.newXMLSignature(si, certificado.getKeyInfo())
				.sign(new DOMSignContext(certificado.getPrivateKey(), doc.getDocumentElement()));

		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// The identity transformer writes the signed DOM as it is; reformatting the output
		// afterwards would change the digested content and break the signature.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(saida));
		return saida;
	}
}

/*
 * Turns an Estoque or ReducaoZ JAXB object into a signed XML file, returns that file zipped as
 * bytes, and saves the text of a receipt. geraBytesZip drives the flow. It asks XMLFile for the
 * send path and creates the file, then gera marshals the object to bytes, has SignatureXML sign
 * them and writes the signed output over the file. That file is then zipped beside itself, read
 * back into memory and the zip deleted. Every path comes from the Atualizador passed to the
 * constructor, which XMLFile reloads on each path lookup.
 */
package br.com.brivavel.sped.xml;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.Zipper;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.signature.SignatureXML;
import br.com.brivavel.sped.xsd.estoque.Estoque;
import br.com.brivavel.sped.xsd.reducaoz.ReducaoZ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.zip.ZipException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class XML {
	private XMLFile xmlFile;
	/**
	 * Only Estoque and ReducaoZ instances can be marshalled; any other type is rejected by
	 * geraMarshaller when geraBytesZip runs, not at construction.
	 */
	private final Object objXSD;

	public XML(Object objXSD, Atualizador atualizadorExportacao){
		this.objXSD = objXSD;
		this.xmlFile = new XMLFile(atualizadorExportacao);
	}

	/**
	 * Marshals into memory because the signer takes bytes; only the signed result is ever written
	 * to disk.
	 */
	private byte[] geraByteArray()throws JAXBException {
		Marshaller marshaller = geraMarshaller();
		ByteArrayOutputStream fOutXML = new ByteArrayOutputStream();
		marshaller.marshal(objXSD, fOutXML);
		return fOutXML.toByteArray();
	}
	
	private void gera()throws JAXBException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException, UnrecoverableEntryException, InvalidAlgorithmParameterException, IOException,
	SAXException, ParserConfigurationException, MarshalException, XMLSignatureException, TransformerException {
		Sistema.log.write("Gerando bytes...");
		byte[] byteXML = geraByteArray();
		Sistema.log.write("Assinando documento...");
		// Signing must precede writing, so the file on disk holds only the signed document.
		ByteArrayOutputStream xmlAssinado = SignatureXML.assinaXML(byteXML);
		Sistema.log.write("Escrevendo xml...");
		xmlFile.write(getEnvio(), xmlAssinado);
	}
	
	/**
	 * A new JAXBContext is built on each call, bound to just the one root class picked by
	 * instanceof.
	 */
	private Marshaller geraMarshaller() throws JAXBException {
		Marshaller marshaller;
		if(objXSD instanceof Estoque){
			marshaller = JAXBContext.newInstance(Estoque.class).createMarshaller();
		} else if(objXSD instanceof ReducaoZ) {
			marshaller = JAXBContext.newInstance(ReducaoZ.class).createMarshaller();
		} else {
			throw new JAXBException("Objeto não é válido.");
		}
		return marshaller;
	}
	
	public byte[] geraBytesZip() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, InvalidAlgorithmParameterException, JAXBException, IOException, SAXException, ParserConfigurationException, MarshalException, XMLSignatureException, TransformerException {
		byte[] fileZipBytes = null;
		File fEnvio = xmlFile.getEnvio();
		xmlFile.criaEnvio();
		// The zip name is the XML name cut at its first dot plus ".zip", in the same folder; for
		// example, "Estoque Mensal 05032024.xml" gives "Estoque Mensal 05032024.zip".
		File zip = new File(fEnvio.getParent(), fEnvio.getName().substring(0, fEnvio.getName().indexOf(".")) + ".zip");
		gera();
		Zipper zipper = new Zipper();
		try {
			Sistema.log.write("Gera zip...");
			zipper.criarZip(zip, fEnvio);
			fileZipBytes = getBytesFromFile(zip);
		} catch (ZipException e) {
			Sistema.log.write(e.getMessage());
		} catch (IOException e) {
			Sistema.log.write(e.getMessage());
		}
		// The zip is deleted whether zipping succeeded or not; the signed XML file stays on disk.
		zip.delete();
		return fileZipBytes;
	}
	
	/**
	 * Sizes the array from file.length(); anything over Integer.MAX_VALUE bytes is refused because
	 * an array is indexed by int.
	 */
	private byte[] getBytesFromFile(File file) throws IOException{
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			throw new IOException("Arquivo muito grande.");
		}
		byte[] bytes = new byte[(int)length];
		int offset = 0;
		int numRead = 0;
		InputStream is = new FileInputStream(file);
		
		try{
			// read may return fewer bytes than asked, so this loops until the array is full or
			// read returns -1 at end of stream.
			while ( (offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length-offset)) >= 0)) {
				offset += numRead;
			}
		} finally {
			is.close();
		}
		
		// End of stream before the array is full means the file shrank while being read.
		if (offset < bytes.length) {
			throw new IOException("Não foi possivel completar a leitura " + file.getName());
		}
		
		return bytes;
	}
	
	public File getRecibo(){
		return xmlFile.getRecibo();
	}
	
	public File getEnvio(){
		return xmlFile.getEnvio();
	}

	/**
	 * Accents are stripped before the text is written as UTF-8. The result of criaRecibo is
	 * ignored, so a missing folder surfaces as an IOException from write, which is only logged.
	 */
	public void salvaRecibo(String xmlRecibo) {
		try {
			xmlFile.criaRecibo();
			xmlFile.write(getRecibo(), Funcoes.removerAcento(xmlRecibo));
		} catch (IOException e) {
			Sistema.log.write("Erro ao gravar Recibo " + e.getMessage());
		}
	}
}

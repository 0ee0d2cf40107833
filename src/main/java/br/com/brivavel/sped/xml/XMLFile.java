/*
 * Derives the file paths for a send XML and its receipt from an Atualizador, creates them on disk
 * and writes bytes or text into them. getEnvio and getRecibo first call atualizador.carrega(), so
 * each path reflects freshly loaded data. They then choose a package folder from the process enum
 * and a date, and getFile assembles the full path under the configured central directory. cria
 * makes missing folders and an empty file, which the write overloads then overwrite.
 */
package br.com.brivavel.sped.xml;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.atualizador.AtualizadorData;
import br.com.brivavel.sped.negocio.enm.EnumPackageBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Date;

public class XMLFile {
	private Atualizador atualizador;
	
	public XMLFile(Atualizador atualizador){
		this.atualizador = atualizador;
	}
	
	/**
	 * The receipt folder is the receipt package name plus a subfolder named by the situation
	 * message, and it is dated by the query date rather than the send date.
	 */
	public File getRecibo(){
		atualizador.carrega();
		EnumPackageBlocoX enumPack = EnumPackageBlocoX.getPackageRecibo(atualizador.getData().getEnmProcesso());
		String packRecibo = enumPack.getNome() + File.separator + atualizador.getData().getEnmSituacao().getMensagem();
		return getFile(packRecibo, getDataValida(atualizador.getAtualizadorEnvio().getDataConsulta()));
	}
	
	public File getEnvio(){
		atualizador.carrega();
		return getFile(EnumPackageBlocoX.getPackageEnvio(atualizador.getData().getEnmProcesso()).getNome(), getDataValida(atualizador.getAtualizadorEnvio().getDataEnvio()));
	}
	
	/**
	 * Null dates, or dates for which comparaDatas against the 1980 reference returns -1.0, are
	 * replaced by the current time, so a file name always gets a date.
	 */
	private Date getDataValida(Date data){
		if(data == null || UtilDate.comparaDatas(UtilDate.strToDate("01/01/1980", "dd/mm/yyyy"), data) == -1.0){
			data = UtilDate.now();
		}
		return data;
	}
	
	/**
	 * The folder date comes from data.getData() and the name date from dataProcesso, so the two
	 * can differ. For example, store 12 and PDV 3 give the segments "lj000012" and "003".
	 */
	public File getFile(String packageXml, Date dataProcesso){
		AtualizadorData data  = atualizador.getData();
		String fileXml = Funcoes.getParametro("GERAL.PATHCENTRAL", "C:" + File.separator + "visualstore")
				+ File.separator + "lj" + Funcoes.format(data.getLoja(), "000000") + File.separator + "vmix" + File.separator + "Doc" + File.separator
				+ "PAF-ECF" + File.separator + "BlocoX" + File.separator + UtilDate.format(data.getData(), "yyyyMM") 
				+ File.separator + UtilDate.format(data.getData(), "dd") + File.separator + Funcoes.format(data.getNumPdv(), "000") 
				+ File.separator + packageXml + File.separator + verificaProcesso(data.getEnmProcesso()) + " "
				+ UtilDate.format(dataProcesso, "ddMMyyyy") + ".xml";
		return new File(fileXml);
	}

	public boolean criaRecibo() {
		return cria(getRecibo());
	}
	
	public boolean criaEnvio() {
		return cria(getEnvio());
	}
	
	/**
	 * Returns true when the folder and file already exist or were just created; it returns false
	 * on any failure, including an IOException.
	 */
	public boolean cria(File xml) {
		File pathXml = new File(xml.getParent());
		try {
			if ((pathXml.exists() || pathXml.mkdirs()) &&
					(xml.exists() || xml.createNewFile())) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e){
			return false;
		}
	}
	
	/**
	 * Replaces any earlier contents of the file with the raw signed bytes.
	 */
	public void write(File file, ByteArrayOutputStream xmlAssinado) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(xmlAssinado.toByteArray());
		stream.flush();
		stream.close();
	}
	
	/**
	 * Encodes explicitly as UTF-8, independent of the platform default charset.
	 */
	public void write(File file, String xmlAssinado) throws IOException {
		BufferedWriter writer  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
		writer.append(xmlAssinado);
		writer.flush();
		writer.close();

	}
	
	/**
	 * Matches by getTipoCadastro rather than enum identity, so any constant sharing either code
	 * gets the fixed name. The result starts the XML file name.
	 */
	private String verificaProcesso(EnumProcessoBlocoX enumProcessoBlocoX) {
		if(enumProcessoBlocoX.getTipoCadastro() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ.getTipoCadastro()) {
			return "Redução Z";
		} else if(enumProcessoBlocoX.getTipoCadastro() == EnumProcessoBlocoX.PROCESSO_ESTOQUE.getTipoCadastro()) {
			return "Estoque Mensal";
		} else {
			return enumProcessoBlocoX.getNome();
		}
	}
}

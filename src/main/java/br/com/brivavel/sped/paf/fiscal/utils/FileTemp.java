/*
 * Creates a uniquely named vmix_*.txt file in a folder chosen from configuration, and keeps one
 * output stream open on it. getPathTemp picks the folder, and the constructors create the file and
 * open the stream. Callers write through getWriter or getOutputStream, then call close.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.visualstore.enums.EnmVmixConfAutomacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileTemp {

	private File file;

	private OutputStream out;
	
	public FileTemp(int loja, int pdv) {		
		this(getPathTemp(loja));
	}
	
	public static String getPathTemp(int loja) {	
		String retorno = "";
		// Both Access connection types share one vmix\temp folder under the configured path. Any
		// other type gets a folder named lj plus the store number in the 000000 pattern. parseByte
		// throws if LOG.TIPOCONEXAO is not a byte.
		if (Byte.parseByte(Funcoes.getParametro("LOG.TIPOCONEXAO")) == EnmBancoDadosTipo.MSACESS.getTipo()
			 || Byte.parseByte(Funcoes.getParametro("LOG.TIPOCONEXAO")) == EnmBancoDadosTipo.JMSACESS.getTipo())
			retorno += Funcoes.getParametro(EnmVmixConfAutomacao.AUTOMACAO_PATHCOMP.getParametro()) 
				                     + "vmix\\temp\\";		
		else
			// demais bancos usam um diretório por loja
			retorno += Funcoes.getParametro(EnmVmixConfAutomacao.AUTOMACAO_PATHCOMP.getParametro()) 
					 + "lj" + Funcoes.format(loja, "000000") + "\\vmix\\temp\\";
			
		return retorno;
		
	}
	
	public FileTemp(String pathArq) {
		try {
			// createTempFile already creates the file with a unique vmix_ name; if it fails, the
			// constructor stops with the folder in the message.
			this.file = File.createTempFile("vmix_", ".txt", new File(pathArq));  			
		} catch (IOException e1) {
		    Sistema.log.write("Erro ao criar arquivo, verificar diretório: " + pathArq);	
			throw new RuntimeException("Erro ao criar arquivo, verificar diretório: " + pathArq, e1);
		}
		try {
			this.file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out = new FileOutputStream(this.file);			
		} catch (IOException e) {
			e.printStackTrace();		    
		}		
		
	}

	/**
	 * Each call wraps out in a new writer using the platform charset. Flush that writer before
	 * calling close, since close only closes out.
	 */
	public Writer getWriter() {
		return new OutputStreamWriter(out);
	}
	
	public OutputStream getOutputStream() {
		return this.out;
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFileName() {		
		return this.file.getName();
	}

}

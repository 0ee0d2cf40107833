/*
 * Writes text and stream contents to an OutputStream, which is System.out unless setOut or
 * setSaida replaces it. Text writes flush right away while autoFlush is on. The empty flag turns
 * false once a non-empty string is printed, and fixed-width prints cut and right-pad values.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

import br.com.maxicode.util.Funcoes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Saida {

	private OutputStream out = System.out;

	private boolean autoFlush = true;

	private boolean empty = true;


	// Copia a entrada para a saida em blocos do tamanho do buffer
	protected void print(InputStream in) throws IOException {

		// Copies up to 2048 bytes per pass until end of stream. It neither closes the input nor
		// flushes, and it leaves the empty flag unchanged.
		int TAMANHO_BUFFER = 2048;

		byte[] buffer = new byte[TAMANHO_BUFFER];

		int len;

		while ((len = in.read(buffer, 0, TAMANHO_BUFFER)) != -1) {
			out.write(buffer, 0, len);
		}

	}

	protected void println(String text) throws IOException {
		if (text == null)
			text = "NULL";
		// Lines end with CRLF and use the platform default charset. An empty string still writes
		// CRLF but leaves empty true.
		out.write((text + "\r\n").getBytes());

		if (!text.equals(""))
			empty = false;
		if (autoFlush) {
			out.flush();
		}

	}
	
	public void print(String text) throws IOException {
		if (text == null)
			text = "NULL";
		out.write(text.getBytes());

		if (!text.equals(""))
			empty = false;
		if (autoFlush) {
			out.flush();
		}

	}

	protected void flush(){
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void print(String text,int fixedSize) throws IOException {

		if (text == null)
			text = "NULL";
		
		text = Funcoes.mid(text,0,fixedSize);

		// Pads with spaces up to fixedSize, for example "AB" with 5 becomes "AB   ".
		while(text.length()<fixedSize)
			text = text + " ";

		print(text);

	}
	
	protected void print(String text,int fixedSize,String caracter) throws IOException {
		
		if (text == null)
            text = "NULL";

        text = Funcoes.mid(text, 0, fixedSize);
        text =fillR(text,caracter,fixedSize);
        print(text);



	}
	
	/**
	 * Trims, turns inner spaces into caracter, then pads on the right. For example " A B" with "0"
	 * and 6 gives "A0B000". A caracter that is not exactly one character returns the trimmed value
	 * unpadded.
	 */
	private String fillR(String valor, String caracter,int tamanho){
	        
        valor = valor.trim();
        
        if(caracter.length() != 1){
            return valor;
        }
        valor = valor.replace(" ", caracter);
        if(valor.length()>=tamanho){
            return valor;
        }
        
        int sfill = tamanho - valor.length();
        
        for(int x = 0 ; x< sfill; x++){
            valor = valor + caracter;
        }
        return valor;
    }

	public boolean isAutoFlush() {
		return autoFlush;
	}


	public void setAutoFlush(boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	public OutputStream getOut() {
		return out;
	}

	public void setOut(OutputStream out) {
		this.out = out;
	}

	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Copies the stream reference, so both objects then write to, and close, the same stream.
	 */
	public void setSaida(Saida saida){
		this.out = saida.out;
		this.autoFlush = saida.autoFlush;
		this.empty = saida.empty;
	}

	public void close() throws IOException {
		if (out != null)
			out.close();
	}

}

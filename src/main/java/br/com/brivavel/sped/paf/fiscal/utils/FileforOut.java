/*
 * Passes a file's contents as an input stream to the inherited print, then closes that stream.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileforOut extends Saida {

	public void put(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		super.print(in);
		in.close();

	}
	

}

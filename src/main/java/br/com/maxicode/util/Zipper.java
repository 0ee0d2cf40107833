/*
 * Writes a zip archive holding a single entry named after arquivo and filled with its bytes.
 * Closing the stream finishes the archive.
 */
package br.com.maxicode.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes a zip file holding one file.
 */
public class Zipper {

	public void criarZip(File zip, File arquivo) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(arquivo.getName()));
			Files.copy(arquivo.toPath(), out);
			out.closeEntry();
		}
	}
}

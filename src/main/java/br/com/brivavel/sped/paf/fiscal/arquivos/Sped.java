/*
 * Produces the SPED file through COM components driven by JACOB. print opens a COM connection,
 * passes its connections to the generator and has it write the store and date range into a
 * temporary file. It then releases COM, copies that file into this Saida's output and deletes it.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.FileforOut;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Sped extends Saida implements Runnable {

	private Date data = null;
	private Date dataFim = null;
	private int loja = 0;

	public void print() throws IOException {

		ComThread.InitMTA();
		ActiveXComponent objConexao;
		objConexao = new ActiveXComponent("VisualStore.clsConexoes");
		objConexao.invoke("OpenConnection");
		ActiveXComponent objGeraArquivo = new ActiveXComponent("VisualStore.ClsSped");
		objGeraArquivo.invoke("Conexao", new Variant[]{objConexao.getProperty("adoBSP"), objConexao.getProperty("adoLog"), objConexao.invoke("getTipoConexao")});

		// deleteOnExit removes the temporary file at exit if the delete at the end of print is not
		// reached.
		File tempFile = File.createTempFile("VMIX", null);
		tempFile.deleteOnExit();
		// Here the store comes first, then the start and end dates and the path, unlike the order
		// Sintegra uses.
		objGeraArquivo.invoke("Inicializa", new Variant[]{new Variant(loja), new Variant(data), new Variant(dataFim), new Variant(tempFile.getCanonicalPath())});

		objConexao.invoke("closeConnection");
		ComThread.Release();

		// FileforOut is given this object as its target before the temporary file is passed to it.
		FileforOut fOut = new FileforOut();
		fOut.setSaida(this);
		fOut.put(tempFile);
		tempFile.delete();

	}

	/**
	 * The output is closed only when print returns normally.
	 */
	public void run() {
		try {
			print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public static void main(String[] args) throws IOException {
		Sped obj = new Sped();
		obj.setData(UtilDate.strToDate("20/04/2011", "dd/MM/yyyy"));
		obj.setDataFim(UtilDate.strToDate("20/04/2011", "dd/MM/yyyy"));
		obj.setLoja(1);
		obj.print();

	}

}

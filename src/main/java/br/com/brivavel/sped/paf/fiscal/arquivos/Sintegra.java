/*
 * Produces the Sintegra file by driving COM components through JACOB, then copying their result
 * into this Saida's output. print opens a COM connection, hands its connections to the generator
 * and lets it write to a temporary file for the store and date range. It then releases COM,
 * streams that file into the output and deletes it.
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

public class Sintegra extends Saida implements Runnable {

	private Date data = null;
	private Date dataFim = null;
	private int loja = 0;
	
	public void print() throws IOException {

		ComThread.InitMTA();
		ActiveXComponent objConexao;
		objConexao = new ActiveXComponent("VisualStore.clsConexoes");
		objConexao.invoke("OpenConnection");
		
		ActiveXComponent objGeraArquivo = new ActiveXComponent("VisualStore.ClsSintegra");
		objGeraArquivo.invoke("Conexao",new Variant[]{objConexao.getProperty("adoBSP"), objConexao.getProperty("adoLog"), objConexao.invoke("getTipoConexao")});
		
		// The generator writes to this temporary path; deleteOnExit removes it at exit if the
		// delete below is not reached.
		File tempFile = File.createTempFile("VMIX", null);
		tempFile.deleteOnExit();
		// The argument order here is start date, end date, store, path; Sped passes the store
		// first.
		objGeraArquivo.invoke("Inicializa",new Variant[]{new Variant(data),  new Variant(dataFim), new Variant(loja), new Variant(tempFile.getCanonicalPath())});
		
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
		Sintegra obj = new Sintegra();
		obj.setData(UtilDate.strToDate("05/11/2010", "dd/MM/yyyy"));
		obj.setDataFim(UtilDate.strToDate("05/11/2010", "dd/MM/yyyy"));
		obj.setLoja(1);
		obj.print();
		
	}
	
}

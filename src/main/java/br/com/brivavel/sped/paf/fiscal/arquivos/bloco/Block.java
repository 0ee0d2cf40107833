/*
 * Base for PAF file blocks: each subclass builds its text in makeBlock, and writeBlock sends that
 * text to the Saida held in BlockData. The constructor bundles the run parameters into BlockData
 * and creates a fresh SQLCreator, a scratch buffer and a KeyCountTables for the store, PDV and
 * start date. The format helpers give fixed-width fields to subclasses.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.paf.fiscal.utils.KeyCountTables;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

public abstract class Block {

	public SQLCreator sql;
	public StringBuffer stringBufferAux;
	public IRecordSet rst;
	public BlockData data;
	private KeyCountTables keyCountTables;
		
	public Block(Saida saida, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim){		
		this.data = new BlockData(isReducaoZ, conLog, saida, loja, validarAssinatura, pdv, data, dataFim);
		this.sql = new SQLCreator();
		this.stringBufferAux = new StringBuffer();
		this.keyCountTables = new KeyCountTables(loja, pdv, data);
	}
	
	public void writeBlock() throws IOException{
		// makeBlock is called once per write, and its whole buffer goes out in a single print.
		data.getSaida().print(makeBlock().toString());
	}
		
	public abstract StringBuffer makeBlock();
		
	/**
	 * A null value becomes "NULL", and the text is cut to fixedSize and right-padded with spaces,
	 * so ("AB", 4) gives "AB  ".
	 */
	protected String format(String text, int fixedSize){
		if(text == null)
			text = "NULL";
		
		text = Funcoes.mid(text, 0, fixedSize);
		
		while (text.length() < fixedSize)
			text+=" "; 

		return text;			
	}

	/**
	 * The text is cut first and then passed to fillR, so ("A B", 5, "0") gives "A0B00".
	 */
	protected String format(String text, int fixedSize, String caracter) {
		if(text == null)
			text = "NULL";

		text = Funcoes.mid(text, 0, fixedSize);
		text = fillR(text, caracter, fixedSize);

		return text;

	}

	/**
	 * The value is trimmed before anything else; if caracter is not exactly one character, the
	 * trimmed value is returned unpadded. Otherwise inner spaces become caracter and the value is
	 * right-filled up to tamanho.
	 */
	private String fillR(String valor, String caracter, int tamanho) {
		valor = valor.trim();

		if (caracter.length() != 1)
			return valor;

		valor = valor.replace(" ", caracter);
		if (valor.length() >= tamanho)
			return valor;

		int sfill = tamanho - valor.length();
		for (int x = 0; x < sfill; x++) {
			valor += caracter;
		}
		return valor;
	}

	/**
	 * Same padding as format(String, int), but null is not replaced with "NULL" before the value
	 * goes to Funcoes.mid.
	 */
	public String formatatexto(String text, int fixedSize){
		text = Funcoes.mid(text, 0, fixedSize);
		
		while (text.length() < fixedSize)
			text+=" "; 
		
		return text;
	}
	
	public abstract BlockPafEnum getEnumBlock();
	
	public KeyCountTables getKeyCountTables(){
		return this.keyCountTables;
	}
}

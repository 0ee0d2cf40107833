/*
 * Builds an HTML table of Bloco X export counts, with one row per date and store, each row
 * coloured by its severity. The constructor creates the DataGrid and its six header columns.
 * adicionaLinha then appends rows in the order it is called, and getHtml renders the table, or a
 * fixed message if no row was ever added.
 */
package br.com.brivavel.sped.negocio.email.situacao.blocox;

import br.com.maxicode.html.DataGrid;
import br.com.maxicode.html.Form;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.io.IOException;
import java.io.StringWriter;

public class SituacaoBlocoXGrid {

	private DataGrid dtg;
	
	public SituacaoBlocoXGrid() {
		this.dtg = new DataGrid(new Form("dtg"), "dtg");
		adicionarHeader();
	}
	
	private void adicionarHeader() {
		this.dtg.clear();
		dtg.header.addcolumn("Data", 1);
		dtg.header.addcolumn("Loja", 1);
		dtg.header.addcolumn("A Enviar</br>SEFAZ", 1);
		dtg.header.addcolumn("Aguardando Retorno</br>SEFAZ", 1);
		dtg.header.addcolumn("Enviado com</br> Erro", 1);
		dtg.header.addcolumn("Enviado com</br> Sucesso", 1);
	}
	
	public void adicionaLinha(SituacaoBlocoXData sData) {
		dtg.addline();
		
		// The values indexes must match the six header columns in adicionarHeader. The "A Enviar"
		// cell merges two counts, so processa 2 with processando 1 shows 3.
		dtg.selectedline.values[0] = UtilDate.format(sData.getData(), "dd/MM/yyyy");
		dtg.selectedline.values[1] = Funcoes.format(sData.getLoja(), "000000");
		dtg.selectedline.values[2] = Funcoes.format(sData.getProcessa() + sData.getProcessando(), "000");
		dtg.selectedline.values[3] = Funcoes.format(sData.getAguardando(), "000");
		dtg.selectedline.values[4] = Funcoes.format(sData.getErro(), "000");
		dtg.selectedline.values[5] = Funcoes.format(sData.getSucesso(), "000");
		dtg.selectedline.styleline = geraStyle(sData.getStyle()); 
	}
	
	/**
	 * ALERTA gives yellow with black text and CRITICO gives red with white text. OK and any
	 * unknown code give an empty style.
	 */
	private String geraStyle(byte style) {
		
		switch(style) {
		case(SituacaoBlocoXData.ALERTA):
				return "background-color:#ffff00;color:#000000;";			
		case(SituacaoBlocoXData.OK):
				return "";
		case(SituacaoBlocoXData.CRITICO):
				return "background-color:#ff0000;color:#ffffff;";
		default:
				return "";
		}
	}
	
	
	public String getHtml() {
		// A period with no rows returns the message, and the DataGrid is never rendered.
		if (this.dtg.lines.size() == 0) {
			return "<br> Não possui movimentos do Bloco X para este período.</br>"; 
		}
		
		StringWriter out = new StringWriter();
		try {
			dtg.getHtml(out);
		} catch (IOException e) {
			
		}
		
		return out.toString();
	}
}

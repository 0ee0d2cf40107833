package br.com.maxicode.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * HTML table of a form: header columns, then one row per line with its own style.
 */
public class DataGrid {

	/** Column titles; they hold HTML and are written as given. */
	public static class Header {
		/**
		 * Parallel lists: index i of titulos matches index i of colspans.
		 */
		private List<String> titulos = new ArrayList<String>();
		private List<Integer> colspans = new ArrayList<Integer>();

		public void addcolumn(String titulo, int colspan) {
			titulos.add(titulo);
			colspans.add(colspan);
		}
	}

	public static class Line {
		public String[] values;
		public String styleline = "";
	}

	public Header header = new Header();
	public Line selectedline;
	public List<Line> lines = new ArrayList<Line>();

	private Form form;
	private String nome;

	public DataGrid(Form form, String nome) {
		this.form = form;
		this.nome = nome;
	}

	public void clear() {
		// A new Header, so references to the old one no longer affect this grid.
		header = new Header();
		lines.clear();
		selectedline = null;
	}

	/** Appends a row with one cell per header column and selects it. */
	public void addline() {
		selectedline = new Line();
		// Sized to the columns present now; columns added later are missing from rows already
		// made.
		selectedline.values = new String[header.titulos.size()];
		lines.add(selectedline);
	}

	public void getHtml(Writer out) throws IOException {
		// The id is "<form>_<grid>": form "frm" and grid "itens" give "frm_itens".
		out.write("<table id=\"" + form.nome + "_" + nome + "\" border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
		out.write("<tr>");
		for (int i = 0; i < header.titulos.size(); i++) {
			out.write("<th colspan=\"" + header.colspans.get(i) + "\">" + header.titulos.get(i) + "</th>");
		}
		out.write("</tr>");
		for (Line line : lines) {
			// A null or empty style gives a plain <tr>.
			out.write(line.styleline == null || line.styleline.isEmpty() ? "<tr>" : "<tr style=\"" + line.styleline + "\">");
			for (String value : line.values) {
				// Cell values are HTML and written unescaped; null cells stay empty.
				out.write("<td>" + (value == null ? "" : value) + "</td>");
			}
			out.write("</tr>");
		}
		out.write("</table>");
	}
}

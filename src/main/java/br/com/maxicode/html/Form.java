package br.com.maxicode.html;

/**
 * HTML form that holds the grids; its name prefixes the ids of the tables it holds.
 */
public class Form {

	/**
	 * Package-private so DataGrid can read it for table ids.
	 */
	String nome;

	public Form(String nome) {
		this.nome = nome;
	}
}

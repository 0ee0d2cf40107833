package br.com.brivavel.visualstore.log.consistencia;

/**
 * Resultado da consistência do log de um PDV no dia.
 */
public class ConsisteLogValores {
	/**
	 * Number of the PDV whose log this result describes.
	 */
	public int pdv;
	/** Venda líquida dos itens no log, arredondada em 2 casas. */
	public double vendaItem;
	/** "Consistido" quando o log do PDV no dia está completo; senão o motivo. */
	public String estado;
}

package br.com.brivavel.visualstore.cadastro.estoque;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.security.SignatureHash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registro de estoque (tabela ESTOQUE) de um produto numa loja, com a assinatura da linha.
 */
public class Estoque {

	private Conexao con;
	private int produto;
	private int loja;
	// Data lida em editar(); identifica a linha que salvar() regrava.
	private Date dataLida;

	public EstoqueData data = new EstoqueData();

	public Estoque(Conexao con) {
		this.con = con;
	}

	/**
	 * Carrega a linha mais recente do produto na loja; devolve false, com a mensagem em
	 * data.erros, quando não há linha.
	 */
	public boolean editar(int produto, int loja) {
		this.produto = produto;
		this.loja = loja;
		data = new EstoqueData();

		// DATA DESC makes the first row the latest date. Older rows of the same product and store
		// are not read.
		IRecordSet rst = con.getRecordSet("SELECT DATA, ESTOQUE FROM ESTOQUE WHERE PRODUTO = ? AND LOJA = ? ORDER BY DATA DESC",
				produto, loja);
		try {
			if (!rst.next()) {
				data.erros.gerarErro("Estoque não encontrado. Produto: " + produto + " Loja: " + loja);
				return false;
			}
			// Kept apart from data so that salvar can change the date and still find the row by
			// its old one.
			dataLida = rst.getDate("DATA");
			data.setData(dataLida);
			data.setEstoque(rst.getDouble("ESTOQUE"));
			return true;
		} finally {
			rst.close();
		}
	}

	/**
	 * Grava quantidade e data na linha carregada por editar() e a assina de novo.
	 */
	public boolean salvar() {
		// Requires a prior successful editar. A null dataLida matches no row, and zero rows
		// updated counts as failure. The new signature uses the new date and quantity.
		if (con.executeSQL("UPDATE ESTOQUE SET ESTOQUE = ?, DATA = ?, ASSINA = ? WHERE PRODUTO = ? AND LOJA = ? AND DATA = ?",
				data.getEstoque(), data.getData(), generateSignature(data.getData(), data.getEstoque(), produto), produto, loja,
				dataLida) <= 0) {
			data.erros.gerarErro("Erro ao gravar o estoque. Produto: " + produto + " Loja: " + loja);
			return false;
		}
		return true;
	}

	/**
	 * true quando assina é a assinatura de data, estoque e produto.
	 */
	public static boolean validSignature(String assina, Date data, double estoque, int produto) {
		return generateSignature(data, estoque, produto).equals(assina);
	}

	/**
	 * Signs date, quantity and product in that order. The store is not part of the signature.
	 */
	private static String generateSignature(Date data, double estoque, int produto) {
		List<Object> valores = new ArrayList<Object>();
		valores.add(data);
		valores.add(estoque);
		valores.add(produto);
		return new SignatureHash().generate((byte) 3, valores);
	}
}

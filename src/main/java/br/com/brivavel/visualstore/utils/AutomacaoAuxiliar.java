package br.com.brivavel.visualstore.utils;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

/**
 * Static methods run on any connection given. Instance methods use the databsp connection passed
 * to the constructor.
 */
public class AutomacaoAuxiliar {

	private Conexao conBsp;

	public AutomacaoAuxiliar(Conexao conBsp) {
		this.conBsp = conBsp;
	}

	/**
	 * Codigos das lojas ativas da faixa com a UF dada, separados por virgula para um IN ( ... );
	 * vazio quando nenhuma.
	 */
	public static String getLojasPermitidasPorEstado(Conexao con, int lojaIni, int lojaFim, String uf) {
		StringBuilder lojas = new StringBuilder();
		// Active stores 1, 3 and 7 give "1,3,7". An empty result would make "IN ()" invalid, so
		// callers must test for empty first.
		IRecordSet rst = con.getRecordSet("SELECT CODIGO FROM LOJAS WHERE CODIGO >= ? AND CODIGO <= ? AND UF = ? AND ATIVO = 1"
				+ " ORDER BY CODIGO", lojaIni, lojaFim, uf);
		try {
			while (rst.next()) {
				// The comma goes only between codes, never before the first one.
				if (lojas.length() > 0) lojas.append(",");
				lojas.append(rst.getInt("CODIGO"));
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		return lojas.toString();
	}

	/** Codigos das lojas ativas da faixa, de qualquer UF, separados por virgula; vazio quando nenhuma. */
	public static String getLojasPermitidas(Conexao con, int lojaIni, int lojaFim) {
		StringBuilder lojas = new StringBuilder();
		IRecordSet rst = con.getRecordSet("SELECT CODIGO FROM LOJAS WHERE CODIGO >= ? AND CODIGO <= ? AND ATIVO = 1 ORDER BY CODIGO",
				lojaIni, lojaFim);
		try {
			while (rst.next()) {
				if (lojas.length() > 0) lojas.append(",");
				lojas.append(rst.getInt("CODIGO"));
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		return lojas.toString();
	}

	/*
	 * Os membros de instância leem o databsp do PDV (uma loja só): LOJAS, DESENVOLVEDOR, PRODUTOS,
	 * EMBALAGEM e AUTOMACAO.
	 */

	/** Primeira linha da consulta dos campos (separados por ", ") na origem dada, com null quando não há. */
	private String[] primeiraLinha(String lista, String origem, Object... parametros) {
		// lista and origem are concatenated into the SQL. parametros fill only the '?' in origem.
		IRecordSet rst = conBsp.getRecordSet("SELECT " + lista + " FROM " + origem, parametros);
		try {
			if (!rst.next()) return null;
			// The list must use exactly ", " as separator. Each piece is also read back as a
			// column name, so only plain column names work.
			String[] campos = lista.split(", ");
			String[] valores = new String[campos.length];
			for (int i = 0; i < campos.length; i++) {
				// A null becomes "" and any other value is trimmed, so callers never receive null
				// fields.
				valores[i] = rst.getString(campos[i]) == null ? "" : rst.getString(campos[i]).trim();
			}
			return valores;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	/** Só os dígitos; "0" quando não há nenhum. */
	private static String digitos(String valor) {
		// "12.345-6" becomes "123456".
		String d = valor.replaceAll("[^0-9]", "");
		// Returns "0" rather than empty so a numeric field is never blank.
		return d.isEmpty() ? "0" : d;
	}

	/** Inscrição estadual da loja, como cadastrada; vazia quando não há loja. */
	public String getInscestadual() {
		String[] loja = primeiraLinha("INSCESTADUAL", "LOJAS");
		return loja == null ? "" : loja[0];
	}

	/** CNPJ, razão social, IE e IM da loja para o registro P1 (números só com dígitos). */
	public String[] pafProd() {
		String[] loja = primeiraLinha("CGC, RAZAOSOCIAL, INSCESTADUAL, INSCMUNICIPAL", "LOJAS");
		if (loja == null) throw new RuntimeException("Loja não cadastrada no databsp.");
		// Result order is CNPJ, razão social, IE, IM. Only the name keeps its punctuation.
		return new String[] { digitos(loja[0]), loja[1], digitos(loja[2]), digitos(loja[3]) };
	}

	/** Razão social, IE e IM (só dígitos) do desenvolvedor com o CNPJ dado. */
	public String[] pafMovtos(long cnpjDesenvolvedor) {
		String[] desenv = primeiraLinha("RAZAOSOCIAL, INSCESTADUAL, INSCMUNICIPAL", "DESENVOLVEDOR WHERE CNPJ = ?",
				cnpjDesenvolvedor);
		if (desenv == null) throw new RuntimeException("Desenvolvedor não cadastrado: " + cnpjDesenvolvedor);
		// Result order is razão social, IE, IM.
		return new String[] { desenv[0], digitos(desenv[1]), digitos(desenv[2]) };
	}

	/** Descrição completa do produto; vazia quando não cadastrado. */
	public String getDescProduto(long codInterno) {
		String[] prod = primeiraLinha("DESCRICAO_COMPLETA", "PRODUTOS WHERE PRODUTO_ID = ?", codInterno);
		return prod == null ? "" : prod[0];
	}

	/** Unidade (descrição) da embalagem do produto; vazia quando não cadastrada. */
	public String getEmgalagem(long codInterno, int sequencia) {
		String[] emb = primeiraLinha("DESCRICAO", "EMBALAGEM WHERE PRODUTO_ID = ? AND SEQUENCIA = ?", codInterno, sequencia);
		return emb == null ? "" : emb[0];
	}

	/** true quando o produto do código de automação é de fabricação própria. */
	public boolean isProducaoPropria(long codAutomacao) {
		IRecordSet rst = conBsp.getRecordSet("SELECT PRODUTOS.FABRICACAO_PROPRIA FROM PRODUTOS INNER JOIN AUTOMACAO"
				+ " ON PRODUTOS.PRODUTO_ID = AUTOMACAO.PRODUTO_ID WHERE AUTOMACAO.CODIGO_AUTOMACAO = ?", codAutomacao);
		try {
			// No matching code, or a 0 flag, gives false.
			return rst.next() && rst.getInt("FABRICACAO_PROPRIA") != 0;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	/** Espera a tarefa terminar; true quando ela terminou sem erro. */
	public static boolean waittarefa(Tarefa tarefa) {
		// Blocks the calling thread until the task finishes.
		return tarefa.aguardar();
	}
}

package br.com.brivavel.visualstore.utils;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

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
		SQLCreator sql = new SQLCreator("LOJAS");
		sql.addCampo("CODIGO");
		sql.addCampo("CODIGO", con.toString(lojaIni), true, ">=");
		sql.addCampo("CODIGO", con.toString(lojaFim), true, "<=");
		sql.addCampo("UF", con.toString(uf), true);
		sql.addCampo("ATIVO", con.toString(1), true);
		sql.addSort("CODIGO", true);

		StringBuilder lojas = new StringBuilder();
		IRecordSet rst = con.getRecordSet(sql.getSelect());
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

	/** Codigos das lojas ativas da faixa, de qualquer UF, separados por virgula; vazio quando nenhuma. */
	public static String getLojasPermitidas(Conexao con, int lojaIni, int lojaFim) {
		StringBuilder lojas = new StringBuilder();
		IRecordSet rst = con.getRecordSet("SELECT CODIGO FROM LOJAS WHERE CODIGO >= " + con.toString(lojaIni)
				+ " AND CODIGO <= " + con.toString(lojaFim) + " AND ATIVO = 1 ORDER BY CODIGO");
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

	/** Primeira linha da consulta, com null quando não há. */
	private String[] primeiraLinha(SQLCreator sql, String... campos) {
		IRecordSet rst = conBsp.getRecordSet(sql.getSelect());
		try {
			if (!rst.next()) return null;
			String[] valores = new String[campos.length];
			for (int i = 0; i < campos.length; i++) {
				valores[i] = rst.getString(campos[i]) == null ? "" : rst.getString(campos[i]).trim();
			}
			return valores;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	/** Só os dígitos; "0" quando não há nenhum. */
	private static String digitos(String valor) {
		String d = valor.replaceAll("[^0-9]", "");
		return d.isEmpty() ? "0" : d;
	}

	/** Inscrição estadual da loja, como cadastrada; vazia quando não há loja. */
	public String getInscestadual() {
		SQLCreator sql = new SQLCreator("LOJAS");
		sql.addCampo("INSCESTADUAL");
		String[] loja = primeiraLinha(sql, "INSCESTADUAL");
		return loja == null ? "" : loja[0];
	}

	/** CNPJ, razão social, IE e IM da loja para o registro P1 (números só com dígitos). */
	public String[] pafProd() {
		SQLCreator sql = new SQLCreator("LOJAS");
		sql.addCampo("CGC");
		sql.addCampo("RAZAOSOCIAL");
		sql.addCampo("INSCESTADUAL");
		sql.addCampo("INSCMUNICIPAL");
		String[] loja = primeiraLinha(sql, "CGC", "RAZAOSOCIAL", "INSCESTADUAL", "INSCMUNICIPAL");
		if (loja == null) throw new RuntimeException("Loja não cadastrada no databsp.");
		return new String[] { digitos(loja[0]), loja[1], digitos(loja[2]), digitos(loja[3]) };
	}

	/** Razão social, IE e IM (só dígitos) do desenvolvedor com o CNPJ dado. */
	public String[] pafMovtos(long cnpjDesenvolvedor) {
		SQLCreator sql = new SQLCreator("DESENVOLVEDOR");
		sql.addCampo("RAZAOSOCIAL");
		sql.addCampo("INSCESTADUAL");
		sql.addCampo("INSCMUNICIPAL");
		sql.addCampo("CNPJ", conBsp.toString(cnpjDesenvolvedor), true);
		String[] desenv = primeiraLinha(sql, "RAZAOSOCIAL", "INSCESTADUAL", "INSCMUNICIPAL");
		if (desenv == null) throw new RuntimeException("Desenvolvedor não cadastrado: " + cnpjDesenvolvedor);
		return new String[] { desenv[0], digitos(desenv[1]), digitos(desenv[2]) };
	}

	/** Descrição completa do produto; vazia quando não cadastrado. */
	public String getDescProduto(long codInterno) {
		SQLCreator sql = new SQLCreator("PRODUTOS");
		sql.addCampo("DESCRICAO_COMPLETA");
		sql.addCampo("PRODUTO_ID", conBsp.toString(codInterno), true);
		String[] prod = primeiraLinha(sql, "DESCRICAO_COMPLETA");
		return prod == null ? "" : prod[0];
	}

	/** Unidade (descrição) da embalagem do produto; vazia quando não cadastrada. */
	public String getEmgalagem(long codInterno, int sequencia) {
		SQLCreator sql = new SQLCreator("EMBALAGEM");
		sql.addCampo("DESCRICAO");
		sql.addCampo("PRODUTO_ID", conBsp.toString(codInterno), true);
		sql.addCampo("SEQUENCIA", conBsp.toString(sequencia), true);
		String[] emb = primeiraLinha(sql, "DESCRICAO");
		return emb == null ? "" : emb[0];
	}

	/** true quando o produto do código de automação é de fabricação própria. */
	public boolean isProducaoPropria(long codAutomacao) {
		SQLCreator sql = new SQLCreator("PRODUTOS INNER JOIN AUTOMACAO ON PRODUTOS.PRODUTO_ID = AUTOMACAO.PRODUTO_ID");
		sql.addCampo("PRODUTOS.FABRICACAO_PROPRIA");
		sql.addCampo("AUTOMACAO.CODIGO_AUTOMACAO", conBsp.toString(codAutomacao), true);
		IRecordSet rst = conBsp.getRecordSet(sql.getSelect());
		try {
			return rst.next() && rst.getInt("FABRICACAO_PROPRIA") != 0;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	/** Espera a tarefa terminar; true quando ela terminou sem erro. */
	public static boolean waittarefa(Tarefa tarefa) {
		return tarefa.aguardar();
	}
}

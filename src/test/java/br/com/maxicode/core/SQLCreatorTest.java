package br.com.maxicode.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SQLCreatorTest {

	@Test
	public void selectComChavesOperadoresAgrupamentoEOrdem() {
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("loja");
		sql.addCampo("max(gt_final) as gt_final");
		sql.addCampo("count(*)", "valor");
		sql.addCampo("num_pdv", "5", true);
		sql.addCampo("data", "'2020-03-01 00:00:00'", true, ">=");
		sql.addCampo("data", "'2020-03-31 00:00:00'", true, "<=");
		sql.addCampo("tipo", "(6,7,9)", true, " IN ");
		sql.addGroupBy("loja");
		sql.addSort("loja", true);
		sql.addSort("valor", false);
		String esperado = "SELECT loja, max(gt_final) as gt_final, count(*) AS valor FROM total_dia WHERE num_pdv = 5"
				+ " AND data >= '2020-03-01 00:00:00' AND data <= '2020-03-31 00:00:00' AND tipo IN (6,7,9)"
				+ " GROUP BY loja ORDER BY loja ASC, valor DESC";
		assertEquals(esperado, sql.getSelect());
		assertEquals(esperado, sql.getSelect());
		assertEquals("num_pdv = 5 AND data >= '2020-03-01 00:00:00' AND data <= '2020-03-31 00:00:00' AND tipo IN (6,7,9)",
				sql.getLastUsedWhere());

		sql.initialize();
		sql.setTabela("lojas");
		assertEquals("SELECT * FROM lojas", sql.getSelect());
		assertEquals("", sql.getLastUsedWhere());
	}

	@Test
	public void insertUpdateDelete() {
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("loja", "12", true);
		sql.addCampo("NroOrdemUsuario", "1");
		sql.addCampo("NroOrdemUsuario", "0", true);
		sql.addCampo("data", "'2020-03-01 00:00:00'", true, ">=");
		assertEquals("UPDATE total_dia SET NroOrdemUsuario = 1 WHERE loja = 12 AND NroOrdemUsuario = 0"
				+ " AND data >= '2020-03-01 00:00:00'", sql.getUpdate());
		assertEquals("INSERT INTO total_dia (loja, NroOrdemUsuario, NroOrdemUsuario, data) VALUES (12, 1, 0,"
				+ " '2020-03-01 00:00:00')", sql.getInsert());
		assertEquals("DELETE FROM total_dia WHERE loja = 12 AND NroOrdemUsuario = 0 AND data >= '2020-03-01 00:00:00'",
				sql.getDelete());

		SQLCreator semChave = new SQLCreator("DESENVOLVEDOR");
		semChave.addCampo("ASSINA", "'x'");
		assertEquals("UPDATE DESENVOLVEDOR SET ASSINA = 'x'", semChave.getUpdate());
		assertEquals("DELETE FROM ECF", new SQLCreator("ECF").getDelete());
	}
}

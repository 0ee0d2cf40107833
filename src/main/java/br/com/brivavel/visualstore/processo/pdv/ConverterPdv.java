package br.com.brivavel.visualstore.processo.pdv;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conversão do log do dia dos PDVs pdvinicial a pdvfinal da loja: as tabelas do arquivo
 * LG<MMddyy>.mdb que os PDVs gravam em <GERAL.PATHCENTRAL>/lj<loja6>/vmix/databsp/ passam para o
 * banco de log (conexão LOG), com a LOJA. Roda como tarefa (Tarefas.addProcessox).
 */
public class ConverterPdv implements Runnable {

	/**
	 * For each PDV the tables are converted in this order, one after another.
	 */
	private static final String[] TABELAS = { "ABERTURA", "TOTAL_DIA", "IMPOSTO_DIA", "TOTAL_CUPOM", "ITEM_VENDA",
			"ITEM_DESCONTO", "CUPOM_NAOFISCAL", "FINALIZADORA_DET", "ENT_OPER_TROCO", "REABASTECIMENTO", "RETIRADA" };

	/**
	 * Cleared in run's finally on every exit, including a missing file and an error.
	 */
	public boolean emUso;
	public Date data;
	public int loja;
	public int pdvinicial;
	public int pdvfinal;
	/** PDV em conversão. */
	public int pdvatual;

	public String getDescricao() {
		return "Converter log loja " + loja + " PDV " + pdvinicial + " a " + pdvfinal + " de "
				+ UtilDate.format(data, "dd/MM/yyyy");
	}

	public void run() {
		// Store 12 gives the folder lj000012, with the day's file LG<MMddyy>.mdb inside
		// vmix/databsp.
		File arquivo = new File(Funcoes.getParametro("GERAL.PATHCENTRAL"), "lj" + Funcoes.fill(String.valueOf(loja), "0", 6)
				+ "/vmix/databsp/LG" + UtilDate.format(data, "MMddyy") + ".mdb");
		try {
			// Sem arquivo do dia os PDVs não gravaram log: não há o que converter.
			if (!arquivo.isFile())
				return;
			Conexao conLog = Application.getInstance().getConexaoLog();
			try (Connection mdb = DriverManager.getConnection("jdbc:ucanaccess://" + arquivo.getAbsolutePath())) {
				// One connection to the file serves all PDVs and all tables.
				for (pdvatual = pdvinicial; pdvatual <= pdvfinal; pdvatual++)
					for (String tabela : TABELAS)
						converter(mdb, conLog, tabela);
			}
		} catch (SQLException e) {
			// Wrapped as unchecked so it leaves run(). When run through Tarefas it comes back as
			// the task's error, and aguardar returns false.
			throw new RuntimeException("Erro ao converter " + arquivo + ": " + e.getMessage(), e);
		} finally {
			emUso = false;
		}
	}

	/** Troca as linhas da tabela no log (loja, PDV atual, dia) pelas do arquivo, quando ele as tem. */
	private void converter(Connection mdb, Conexao conLog, String tabela) {
		List<Object[]> linhas = new ArrayList<Object[]>();
		String campos = "LOJA";
		// The table name comes only from TABELAS and is concatenated into the SQL. PDV and day are
		// bound parameters.
		try (PreparedStatement ps = mdb.prepareStatement("SELECT * FROM " + tabela + " WHERE NUM_PDV = ? AND DATA = ?")) {
			ps.setInt(1, pdvatual);
			ps.setTimestamp(2, new Timestamp(data.getTime()));
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					// LOJA always comes first and comes from this job. A LOJA column in the file
					// is skipped so the value is not written twice.
					List<Object> linha = new ArrayList<Object>(List.of(loja));
					// Rebuilt on every row. All rows of one result share the same columns, so the
					// last build serves the INSERT.
					campos = "LOJA";
					for (int i = 1; i <= md.getColumnCount(); i++)
						if (!md.getColumnName(i).equalsIgnoreCase("LOJA")) {
							campos += ", " + md.getColumnName(i);
							linha.add(valor(rs.getObject(i)));
						}
					linhas.add(linha.toArray());
				}
			}
		} catch (SQLException e) {
			// O arquivo do dia não tem esta tabela.
			return;
		}
		// With no rows in the file, the rows already in the log are kept.
		if (linhas.isEmpty())
			return;
		// Deleting first makes a rerun for the same store, PDV and day replace the rows instead of
		// duplicating them.
		conLog.executeSQL("DELETE FROM " + tabela + " WHERE LOJA = ? AND NUM_PDV = ? AND DATA = ?", loja, pdvatual, data);
		// One placeholder per value. LOJA plus 4 file columns gives "?, ?, ?, ?, ?".
		String insert = "INSERT INTO " + tabela + " (" + campos + ") VALUES (?" + ", ?".repeat(linhas.get(0).length - 1) + ")";
		for (Object[] linha : linhas)
			if (conLog.executeSQL(insert, linha) < 0)
				throw new RuntimeException("Erro ao gravar " + tabela + " da loja " + loja + " no log.");
	}

	private static Object valor(Object valor) {
		// Booleans are written as 1 or 0.
		if (valor instanceof Boolean)
			return (Boolean) valor ? 1 : 0;
		if (valor instanceof Number)
			return new BigDecimal(valor.toString());
		// Dates, including Timestamps, pass through. Any other non-null value is sent as text.
		return valor == null || valor instanceof Date ? valor : valor.toString();
	}
}

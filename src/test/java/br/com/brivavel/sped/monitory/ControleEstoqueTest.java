/*
 * Checks the two stock-control jobs for store 503 against the INTEGRACAO database.
 * RunControleEstoque's private roda is invoked directly by reflection, so no thread or schedule is
 * involved. RunControleLiberaEstoque runs on a daemon thread that the test polls. The store range
 * is set to 500-599 for the whole class so that 503 falls inside it, and every table the jobs
 * touch is emptied for the store before and after each test.
 */
package br.com.brivavel.sped.monitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.ConfFaixaLojas;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Controle de estoque da loja 503: RunControleEstoque registra bloqueadas (erro) as datas novas do
 * estoque consolidado, e RunControleLiberaEstoque põe a processar as que têm liberação vencida.
 */
public class ControleEstoqueTest {

	private static final int LOJA = 503;
	private static Conexao con;

	@BeforeClass
	public static void conf() throws Exception {
		// Set before the connection is opened, and put back after the class so that later classes
		// see their own range.
		ConfFaixaLojas.usar("500-599");
		con = Application.getInstance().getNovaConexao("INTEGRACAO");
	}

	@AfterClass
	public static void restaura() {
		ConfFaixaLojas.restaurar();
	}

	@Before
	@After
	public void limpa() {
		String loja = con.toString(LOJA);
		// Send rows are found through the store's keys in EXPORTACAO_FISCAL, so they must go
		// first; otherwise the subquery would find nothing.
		con.executeSQL("DELETE FROM EXPORTACAO_FISCAL_ENVIO WHERE CHAVE IN (SELECT CHAVE FROM EXPORTACAO_FISCAL WHERE LOJA = " + loja + ")");
		con.executeSQL("DELETE FROM EXPORTACAO_FISCAL WHERE LOJA = " + loja);
		con.executeSQL("DELETE FROM LIBERACAO_ESTOQUE WHERE LOJA = " + loja);
		con.executeSQL("DELETE FROM VW_ESTOQUE_CONSOLIDADO WHERE LOJA = " + loja);
		con.executeSQL("DELETE FROM LOJAS WHERE CODIGO = " + loja);
	}

	private void estoque(Date data, int produto) {
		con.executeSQL("INSERT INTO VW_ESTOQUE_CONSOLIDADO (LOJA, DATA, PRODUTO_ID) VALUES (" + con.toString(LOJA) + ", "
				+ con.toString(data) + ", " + con.toString(produto) + ")");
	}

	/**
	 * Turns every stock row (TIPO_CADASTRO 10), in date order, into "key date pdv situation;", so
	 * the whole state can be compared as one string.
	 */
	private String situacoes() {
		StringBuilder s = new StringBuilder();
		IRecordSet rst = con.getRecordSet("SELECT CHAVE, DATA, NUM_PDV, SITUACAO FROM EXPORTACAO_FISCAL WHERE TIPO_CADASTRO = 10 AND LOJA = "
				+ con.toString(LOJA) + " ORDER BY DATA");
		while (rst.next())
			s.append(rst.getLong("CHAVE")).append(" ").append(UtilDate.format(rst.getDate("DATA"), "dd/MM/yyyy"))
					.append(" ").append(rst.getInt("NUM_PDV")).append(" ").append(rst.getInt("SITUACAO")).append(";");
		return s.toString();
	}

	@Test
	public void registraDatasNovasBloqueadasELiberaAsAgendadas() throws Exception {
		// An active store, opened long before any date used here.
		con.executeSQL("INSERT INTO LOJAS (CODIGO, UF, ATIVO, DATAABERTURA) VALUES (" + con.toString(LOJA) + ", 'SC', 1, "
				+ con.toString(UtilDate.strToDate("01/01/2000", "dd/MM/yyyy")) + ")");
		Calendar mes = Calendar.getInstance();
		// Midnight of the first day of this month. One day back gives the last day of last month:
		// in March, the last day of February.
		mes.set(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH), 1, 0, 0, 0);
		mes.set(Calendar.MILLISECOND, 0);
		Date fimMesAnterior = UtilDate.addDiasData(mes.getTime(), -1);
		estoque(fimMesAnterior, 1);
		estoque(fimMesAnterior, 2);
		// Two months before the first of this month, minus one day. In March that is 31 December,
		// an older month that the job is expected to leave out.
		mes.add(Calendar.MONTH, -2);
		Date foraDoPeriodo = UtilDate.addDiasData(mes.getTime(), -1);
		estoque(foraDoPeriodo, 1);

		Method roda = RunControleEstoque.class.getDeclaredMethod("roda");
		roda.setAccessible(true);
		// The expected key is store, then "0", then ddMMyyyy; PDV 0 and situation 2 mean blocked.
		// Only last month's date appears, once, even though it has two products.
		roda.invoke(new RunControleEstoque());
		String dia = UtilDate.format(fimMesAnterior, "ddMMyyyy");
		assertEquals(LOJA + "0" + dia + " " + UtilDate.format(fimMesAnterior, "dd/MM/yyyy") + " 0 2;", situacoes());
		roda.invoke(new RunControleEstoque());
		// A second run on a new instance adds nothing; there is still one row.
		assertEquals(1, situacoes().split(";").length);

		// The release date is yesterday, so the release is already due.
		con.executeSQL("INSERT INTO LIBERACAO_ESTOQUE (LOJA, DATA_PROCESSO, DATA_LIBERACAO, IP) VALUES (" + con.toString(LOJA) + ", "
				+ con.toString(fimMesAnterior) + ", " + con.toString(UtilDate.addDiasData(new Date(), -1)) + ", '127.0.0.1')");
		Thread libera = new Thread(new RunControleLiberaEstoque());
		libera.setDaemon(true);
		libera.start();
		// Polls at most 100 times, 200 ms apart (about 20 seconds), while the row still ends in
		// situation 2.
		for (int i = 0; i < 100 && situacoes().endsWith(" 2;"); i++) Thread.sleep(200);
		String liberada = situacoes();
		assertTrue(liberada, liberada.endsWith(" 3;"));
		// The key now carries the PDV as three digits ("000"). The single row was rewritten with
		// that key, with situation 3 (to process) and the same date and PDV.
		assertEquals(LOJA + "000" + dia + " " + UtilDate.format(fimMesAnterior, "dd/MM/yyyy") + " 0 3;", liberada);
	}
}

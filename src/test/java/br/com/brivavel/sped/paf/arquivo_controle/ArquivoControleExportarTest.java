/*
 * Checks that ArquivoControleExportar copies active stores from the main database, and ECFs from
 * TOTAL_DIA in the log database, into an Access control file, replacing its earlier rows. The test
 * seeds both databases, copies the shipped file and seeds it with a store and an ECF. It then runs
 * exportarLojas and exportarEcfs and reads the file back through linhas. The two database
 * connections belong to the test instance; they are cleaned and closed after each test.
 */
package br.com.brivavel.sped.paf.arquivo_controle;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos_mdb.ArquivosMdbTest;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

/**
 * Exporta as lojas ativas e os ECFs (da total_dia) para uma cópia do controlepaf.mdb entregue, no lugar do que ele tinha.
 */
public class ArquivoControleExportarTest {
	/**
	 * Both connections open when JUnit creates the instance, which happens once per test, and are
	 * closed in fechar.
	 */
	private final Conexao conBsp = Application.getInstance().getNovaConexao();
	private final Conexao conLog = Application.getInstance().getNovaConexaoLog();

	private void limpar() {
		conBsp.executeSQL("DELETE FROM LOJAS WHERE CODIGO IN (951, 952)");
		conLog.executeSQL("DELETE FROM TOTAL_DIA WHERE LOJA IN (951, 952)");
	}

	@After
	public void fechar() {
		limpar();
		conBsp.close();
		conLog.close();
	}

	/**
	 * Each listed column is appended followed by '|', with one newline per row, so expected text
	 * can be written column by column in query order.
	 */
	private static String linhas(Conexao con, String sql, String... campos) {
		StringBuilder sb = new StringBuilder();
		IRecordSet rst = con.getRecordSet(sql);
		while (rst.next()) {
			for (String c : campos)
				sb.append(rst.getString(c)).append('|');
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void exportaLojasAtivasEEcfs() throws Exception {
		// Removes leftovers first, since fechar runs only after a test.
		limpar();
		conBsp.executeSQL("INSERT INTO LOJAS (CODIGO, CGC, RAZAOSOCIAL, ENDERECO, BAIRRO, CIDADE, UF, CEP, TELEFONE, ATIVO) VALUES"
				+ " (951, 12345678000195, 'MERCADO 951', 'RUA A, 10', 'CENTRO', 'FLORIANOPOLIS', 'SC', '88000-000', '4833330000', 1),"
				+ " (952, 98765432000100, 'MERCADO 952', 'RUA B, 20', 'CENTRO', 'JOINVILLE', 'SC', '89200-000', '4733330000', 0)");
		conLog.executeSQL("INSERT INTO TOTAL_DIA (LOJA, DATA, NUM_PDV, NUMERODEFABRICACAO, GT_FINAL) VALUES"
				+ " (951, '2011-01-03', 1, 'SERIE-A', 1000.25), (951, '2011-01-04', 1, 'SERIE-B', 1500.5), (951, '2011-01-04', 2, 'SERIE-C', 300)");
		// Uma cópia do controlepaf.mdb entregue na raiz (vazio), com uma loja e um ECF que a exportação substitui.
		File pasta = new File("target/controle-paf");
		pasta.mkdirs();
		// REPLACE_EXISTING restores the shipped file on each run, so rows from an earlier run do
		// not carry over.
		Files.copy(Paths.get("controlepaf.mdb"), new File(pasta, "controlepaf.mdb").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Conexao mdb = ArquivosMdbTest.mdb(pasta, "controlepaf.mdb", "INSERT INTO Lojas (CodigoEmpresa, CodigoLoja) VALUES (1, 950)",
				"INSERT INTO ECFS (CodigoEmpresa, CodigoLoja, CodigoEcf) VALUES (1, 950, 1)");

		ArquivoControleExportar arq = new ArquivoControleExportar(conLog, conBsp, mdb);
		arq.exportarLojas();
		arq.exportarEcfs();

		assertEquals("1|951|12345678000195|MERCADO 951|RUA A, 10|CENTRO|FLORIANOPOLIS|SC|88000-000|4833330000|\n",
				linhas(mdb, "SELECT * FROM Lojas WHERE CodigoLoja BETWEEN 950 AND 952", "CodigoEmpresa", "CodigoLoja", "Cnpj",
						"RazaoSocial", "Endereco", "Bairro", "Cidade", "Estado", "CEP", "Telefone"));
		// Store 952 is inactive and does not appear. PDV 1 of store 951 has two days; only the
		// later one (SERIE-B, 1500.5) is exported, and the earlier SERIE-A is dropped.
		assertEquals("1|951|1|SERIE-B|1500.5||0|\n1|951|2|SERIE-C|300.0||0|\n",
				linhas(mdb, "SELECT * FROM ECFS WHERE CodigoLoja BETWEEN 950 AND 952 ORDER BY CodigoEcf", "CodigoEmpresa", "CodigoLoja",
						"CodigoEcf", "NumeroSerie", "GtAtual", "Lacre", "AtestadoIntervencaoTecnica"));
		mdb.close();
	}
}

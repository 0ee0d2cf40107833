/*
 * Checks that the Sintegra and Sped exporters write a given store's data into their output. Before
 * the tests, a LOJAS row for store 953 is written through a fresh connection from Application, and
 * it is removed afterwards. Each test points the exporter at a ByteArrayOutputStream, sets store
 * 953 and a one-month period, calls print and looks for the CGC and the razão social in the text.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;

/**
 * Sintegra e SPED: o componente COM (stubs/jacob) escreve o arquivo da loja e do período, que é copiado para a saída;
 * os dados da loja (linha de LOJAS) chegam ao arquivo.
 */
public class SintegraSpedTest {
	/**
	 * Connection shared by the class setup and teardown; it is opened in criarLoja and closed in
	 * apagarLoja.
	 */
	private static Conexao conBsp;

	@BeforeClass
	public static void criarLoja() {
		conBsp = Application.getInstance().getNovaConexao();
		// Deleting first stops the insert from adding a second 953 row when an earlier run stopped
		// before apagarLoja.
		conBsp.executeSQL("DELETE FROM LOJAS WHERE CODIGO = 953");
		conBsp.executeSQL("INSERT INTO LOJAS (CODIGO, CGC, INSCESTADUAL, INSCMUNICIPAL, RAZAOSOCIAL, ENDERECO, BAIRRO, CIDADE, UF, CEP, TELEFONE)"
				+ " VALUES (953, 12345678000195, '255.123.456', '4455', 'MERCADO 953', 'RUA A, 10', 'CENTRO', 'FLORIANOPOLIS', 'SC', '88000-000', '4833330000')");
	}

	@AfterClass
	public static void apagarLoja() {
		conBsp.executeSQL("DELETE FROM LOJAS WHERE CODIGO = 953");
		conBsp.close();
	}

	@Test
	public void sintegra() throws Exception {
		Sintegra sintegra = new Sintegra();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sintegra.setOut(out);
		sintegra.setLoja(953);
		sintegra.setData(UtilDate.strToDate("01/11/2010", "dd/MM/yyyy"));
		sintegra.setDataFim(UtilDate.strToDate("30/11/2010", "dd/MM/yyyy"));
		sintegra.print();
		// The output text is also the failure message, so a failing run shows what the exporter
		// wrote.
		assertTrue(out.toString(), out.toString().contains("12345678000195") && out.toString().contains("MERCADO 953"));
	}

	@Test
	public void sped() throws Exception {
		Sped sped = new Sped();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sped.setOut(out);
		sped.setLoja(953);
		sped.setData(UtilDate.strToDate("01/04/2011", "dd/MM/yyyy"));
		sped.setDataFim(UtilDate.strToDate("30/04/2011", "dd/MM/yyyy"));
		sped.print();
		assertTrue(out.toString(), out.toString().contains("12345678000195") && out.toString().contains("MERCADO 953"));
	}
}

package br.com.brivavel.sped.paf.fiscal.arquivos;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;

/**
 * Sintegra e SPED: o componente COM (stubs/jacob) escreve o arquivo da loja e do período, que é copiado para a saída.
 */
public class SintegraSpedTest {
	private static Conexao conBsp;

	@BeforeClass
	public static void criarLoja() {
		conBsp = Application.getInstance().getNovaConexao();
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
		assertEquals("1012345678000195255123456     MERCADO 953                        FLORIANOPOLIS                 SC000000000020101101201011303"
				+ "31\r\n11RUA A, 10                         00000                      CENTRO         88000000MERCADO 953                 004833330000"
				+ "\r\n9012345678000195255123456     100000000111000000019900000003" + String.format("%65s", "") + "1\r\n", out.toString());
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
		assertEquals("|0000|017|0|01042011|30042011|MERCADO 953|12345678000195||SC|255123456||4455||A|1|\r\n|0001|1|\r\n|0990|3|\r\n"
				+ "|9001|0|\r\n|9990|3|\r\n|9999|6|\r\n", out.toString());
	}
}

package br.com.maxicode.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;

public class ConexaoTest {
	private static Conexao con;

	/** Conexão principal do VM_Sped_WS.conf da raiz, ou a base local quando o arquivo ainda não existe. */
	static Conexao novaConexao() throws Exception {
		if (new File("VM_Sped_WS.conf").isFile()) {
			Application.ArquivoConf = "VM_Sped_WS.conf";
			Application.initialize();
			return Application.getInstance().getNovaConexao();
		}
		Conexao c = new Conexao();
		c.setTipoConexao(EnmBancoDadosTipo.POSTGRES.getTipo());
		c.setServidor("127.0.0.1:5432");
		c.setBanco("vm_sped_ws");
		c.setUsuarioBanco("postgres");
		c.openConexao();
		return c;
	}

	@BeforeClass
	public static void abrir() throws Exception {
		con = novaConexao();
		assertEquals(0, con.executeSQL(
				"CREATE TEMP TABLE found_literais (chave double precision, texto varchar(100), data timestamp, valor numeric(15,2))"));
	}

	@AfterClass
	public static void fechar() {
		con.close();
	}

	@Test
	public void literaisIdaEVoltaPeloBanco() {
		double chave = Double.parseDouble("12" + "005" + "15032020");
		String texto = " O'Brien \t  x ";
		Date data = new Date(1584282645000L); // com hora, minuto e segundo
		Conexao copia = new Conexao();
		copia.setConexao(con);

		SQLCreator sql = new SQLCreator("found_literais");
		sql.addCampo("chave", copia.toString(chave), true);
		assertFalse(sql.getExiste(copia));
		sql.addCampo("texto", copia.toString(texto));
		sql.addCampo("data", copia.toString(data));
		sql.addCampo("valor", copia.toString(1234.5));
		assertEquals("1200515032020", copia.toString(chave));
		assertEquals(0, copia.executeSQL(sql.getUpdate()));
		assertEquals(1, copia.executeSQL(sql.getInsert()));
		assertTrue(sql.getExiste(copia));

		IRecordSet rst = con.getRecordSet("SELECT texto, data AS Data_Hora, valor, NULL AS vazio FROM found_literais WHERE chave = "
				+ con.toString(chave) + " AND data = " + con.toString(data) + " AND texto = " + con.toString(texto));
		assertTrue(rst.next());
		assertEquals(texto, rst.getString("TEXTO"));
		assertEquals(data, rst.getDate("data_hora"));
		assertEquals(1234.5, rst.getDouble("Valor"), 0);
		assertNull(rst.getString("vazio"));
		assertEquals(0, rst.getInt("vazio"));
		assertFalse(rst.next());
		rst.close();
		rst.close();

		assertEquals(1, con.executeSQL(sql.getDelete()));
		assertFalse(sql.getExiste(con));
		assertEquals("NULL", con.toString((String) null));
	}

	@Test
	public void errosDeConsultaEComando() {
		IRecordSet rst = con.getRecordSet("SELECT coluna_inexistente FROM found_literais");
		try {
			rst.next();
			fail("o erro da consulta deve aparecer no next()");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("coluna_inexistente"));
		}

		rst = con.getRecordSet("SELECT FROM WHERE");
		rst.setListexceptions(true);
		assertFalse(rst.existExceptions());
		assertFalse(rst.next());
		assertTrue(rst.existExceptions());

		assertEquals(-1, con.executeSQL("UPDATE tabela_inexistente_found SET x = 1"));
		assertEquals(-1, new Conexao().executeSQL("DELETE FROM found_literais"));
	}
}

package br.com.maxicode.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class FuncoesTest {

	/** Bloco X values are written with the Brazilian symbols and parsed back as "1.234,56". */
	@Test
	public void formatUsaSimbolosBrasileiros() {
		assertEquals("1234,57", Funcoes.format(1234.567, "#####0.00"));
		assertEquals("1.234,50", Funcoes.format(1234.5, "######,###,##0.00"));
		assertEquals("0,00", Funcoes.format(0, "#########0.00"));
		assertEquals("000120", Funcoes.format(120, "000000"));
		assertEquals("00000123456789", Funcoes.format("123456789", "00000000000000"));
		String texto = Funcoes.format(98765.43, "######,###,##0.00");
		assertEquals(98765.43, Double.parseDouble(texto.replace(".", "").replace(",", ".")), 0);
		assertEquals("AB", Funcoes.mid("AB", 0, 4));
		assertEquals("0012", Funcoes.fill("12", "0", 4));
		assertEquals("Reducao", Funcoes.removerAcento("Redução"));
	}

	/** comparaDatas has the sign of (b - a); getMontaDateHora keeps the day of the first date. */
	@Test
	public void regrasDeData() {
		Date a = UtilDate.strToDate("01/03/2020 10:00:00", "dd/MM/yyyy HH:mm:ss");
		Date b = UtilDate.addDiasData(a, 1);
		assertEquals(1, UtilDate.comparaDatas(a, b));
		assertEquals(-1, UtilDate.comparaDatas(b, a));
		assertEquals(86400000d, UtilDate.getDiferencaEntreDatas(a, b, (byte) 1), 0);
		assertEquals(86400d, UtilDate.getDiferencaEntreDatas(a, b, (byte) 2), 0);
		Date meiaNoite = UtilDate.getMontaDateHora(a, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		assertEquals("01/03/2020 00:00:00", UtilDate.format(meiaNoite, "dd/MM/yyyy HH:mm:ss"));
		assertEquals(null, UtilDate.strToDate("31/02/2020", "dd/MM/yyyy"));
	}
}

package br.com.maxicode.util;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.db.IRecordSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Static helpers: configuration parameters, number formatting and string utilities.
 */
public class Funcoes {

	/**
	 * DecimalFormat is not thread-safe, so each call builds its own instance.
	 */
	private static final DecimalFormatSymbols SIMBOLOS = DecimalFormatSymbols.getInstance(new Locale("pt", "BR"));

	/** The value of SECAO.CHAVE in the configuration file, or null when it is missing. */
	public static String getParametro(String nome) {
		return Application.getParametroConf(nome);
	}

	public static String getParametro(String nome, String padrao) {
		String valor = getParametro(nome);
		return valor == null ? padrao : valor;
	}

	/** DecimalFormat with Brazilian symbols: decimal ',' and grouping '.'. */
	public static String format(double valor, String mascara) {
		// format(1234.5, "#,##0.00") gives "1.234,50".
		return new DecimalFormat(mascara, SIMBOLOS).format(valor);
	}

	public static String format(long valor, String mascara) {
		return new DecimalFormat(mascara, SIMBOLOS).format(valor);
	}

	/** Numeric text formatted with the mask; other text is returned unchanged. */
	public static String format(String valor, String mascara) {
		try {
			// Input uses '.' as the decimal point: "1234.5" is formatted, "1234,5" is returned as
			// is, and null returns null.
			return new DecimalFormat(mascara, SIMBOLOS).format(new BigDecimal(valor.trim()));
		} catch (RuntimeException e) {
			return valor;
		}
	}

	/** 0-based substring of up to tamanho characters; never fails on short text. */
	public static String mid(String texto, int inicio, int tamanho) {
		if (texto == null || inicio >= texto.length()) return "";
		// mid("abcdef", 4, 10) gives "ef".
		return texto.substring(inicio, Math.min(texto.length(), inicio + tamanho));
	}

	/** Left-pads texto with caracter up to tamanho. */
	public static String fill(String texto, String caracter, int tamanho) {
		StringBuilder sb = new StringBuilder(texto);
		while (sb.length() < tamanho) sb.insert(0, caracter);
		return sb.toString();
	}

	/** Replaces accented letters with their plain form, one character for one. */
	public static String removerAcento(String texto) {
		if (texto == null) return null;
		// NFD splits "ç" into "c" plus a combining mark, which is then removed, so "ação" becomes
		// "acao".
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static String iif(boolean condicao, String verdadeiro, String falso) {
		return condicao ? verdadeiro : falso;
	}

	public static boolean isInt(String texto) {
		try {
			// Null or out-of-range text gives false; isByte accepts only -128 to 127.
			Integer.parseInt(texto.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isByte(String texto) {
		try {
			Byte.parseByte(texto.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** true only for a non-empty string of digits. */
	public static boolean isNumber(String texto) {
		return texto != null && texto.matches("[0-9]+");
	}

	/** Rounds half-up to casas decimal places. */
	public static double doubleRound(double valor, int casas) {
		// The tiny addend lifts values stored just below a half: 2.675 is held as 2.67499999… and
		// rounds to 2.68 instead of 2.67.
		return new BigDecimal(valor + 0.000000000001).setScale(casas, RoundingMode.HALF_UP).doubleValue();
	}

	public static void closeRecordSet(IRecordSet rst) {
		try {
			// Errors are swallowed so cleanup in a finally block cannot hide the original
			// exception.
			if (rst != null) rst.close();
		} catch (RuntimeException e) {
		}
	}
}

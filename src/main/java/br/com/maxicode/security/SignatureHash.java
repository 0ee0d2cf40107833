package br.com.maxicode.security;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

/**
 * Assinatura dos registros (coluna ASSINA): SHA-256, em hexadecimal, sobre o byte da chave e os
 * valores na ordem dada. Numeros valem pelo valor (5, 5L e 5.0 assinam igual; 4 casas decimais),
 * datas por yyyyMMddHHmmss, textos sem os brancos das pontas e null como texto vazio.
 */
public class SignatureHash {

	public String generate(byte chave, List<Object> valores) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Changing any encoding rule here changes every stored signature.
			md.update(chave);
			for (Object valor : valores) {
				// A '|' before each value keeps ["ab", ""] and ["a", "b"] apart.
				md.update((byte) '|');
				md.update(texto(valor).getBytes(StandardCharsets.UTF_8));
			}
			return HexFormat.of().formatHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String texto(Object valor) {
		if (valor == null)
			return "";
		if (valor instanceof Date)
			return new SimpleDateFormat("yyyyMMddHHmmss").format((Date) valor);
		if (valor instanceof Float || valor instanceof Double)
			return new BigDecimal(String.valueOf(((Number) valor).doubleValue())).setScale(4, RoundingMode.HALF_UP)
					.stripTrailingZeros().toPlainString();
		return valor.toString().trim();
	}
}

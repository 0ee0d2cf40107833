/*
 * Holds an in-memory query result, or the error the query raised, and walks it as a forward-only
 * cursor. Every getter goes through valor, which finds the column by its upper-cased name and
 * reads it from the current row; numeric getters convert the value through numero. Each failure
 * passes through falha. By default falha throws; after setListexceptions(true) it records the
 * exception and returns a default instead: false, null or 0.
 */
package br.com.maxicode.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import br.com.maxicode.db.IRecordSet;

/** Resultado de uma consulta já lido para a memória, ou o erro que a consulta deu. */
class RecordSet implements IRecordSet {
	private final Map<String, Integer> colunas;
	private final List<Object[]> linhas;
	private final RuntimeException erroConsulta;
	private final List<RuntimeException> excecoes = new ArrayList<RuntimeException>();
	private boolean listexceptions = false;
	/**
	 * -1 before the first next(); linhas.size() once past the end or after close().
	 */
	private int posicao = -1;

	RecordSet(Map<String, Integer> colunas, List<Object[]> linhas, RuntimeException erroConsulta) {
		this.colunas = colunas;
		this.linhas = linhas;
		this.erroConsulta = erroConsulta;
	}

	private <T> T falha(RuntimeException e, T padrao) {
		if (!listexceptions) {
			throw e;
		}
		excecoes.add(e);
		return padrao;
	}

	public boolean next() {
		if (erroConsulta != null) {
			return falha(erroConsulta, false);
		}
		// Stops at size, so calling next() again after the end keeps returning false.
		if (posicao < linhas.size()) {
			posicao++;
		}
		return posicao < linhas.size();
	}

	public void close() {
		posicao = linhas.size();
	}

	private Object valor(String coluna) {
		// Column keys in the map must be upper-case for mixed-case names to match.
		Integer i = coluna == null ? null : colunas.get(coluna.toUpperCase());
		if (i == null) {
			return falha(new IllegalArgumentException("Coluna não encontrada: " + coluna), null);
		}
		if (posicao < 0 || posicao >= linhas.size()) {
			return falha(new IllegalStateException("Nenhum registro corrente para ler " + coluna), null);
		}
		return linhas.get(posicao)[i];
	}

	private Number numero(String coluna) {
		Object v = valor(coluna);
		// SQL NULL reads as 0 in every numeric getter, and so as false in getBoolean.
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		try {
			// Text such as " 12.7 " becomes 12.7; getInt then truncates it to 12.
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			return falha(new NumberFormatException("Valor não numérico na coluna " + coluna + ": " + v), 0);
		}
	}

	public String getString(String coluna) {
		Object v = valor(coluna);
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		return v == null ? null : v.toString();
	}

	public int getInt(String coluna) {
		return numero(coluna).intValue();
	}

	public long getLong(String coluna) {
		return numero(coluna).longValue();
	}

	public short getShort(String coluna) {
		return numero(coluna).shortValue();
	}

	public byte getByte(String coluna) {
		return numero(coluna).byteValue();
	}

	public double getDouble(String coluna) {
		return numero(coluna).doubleValue();
	}

	public float getFloat(String coluna) {
		return numero(coluna).floatValue();
	}

	public boolean getBoolean(String coluna) {
		return numero(coluna).doubleValue() != 0;
	}

	public Date getDate(String coluna) {
		Object v = valor(coluna);
		if (v == null || v instanceof Date) {
			// Returns a new Date, so a caller changing it leaves the stored row as it was.
			return v == null ? null : new Date(((Date) v).getTime());
		}
		return falha(new IllegalArgumentException("Valor não é data na coluna " + coluna + ": " + v), null);
	}

	public void setListexceptions(boolean listexceptions) {
		this.listexceptions = listexceptions;
	}

	public boolean existExceptions() {
		return !excecoes.isEmpty();
	}
}

package br.com.maxicode.db;

import java.util.Date;

/**
 * Cursor somente para frente sobre o resultado de uma consulta; colunas lidas pelo nome (sem diferenciar maiúsculas).
 */
public interface IRecordSet {
	/**
	 * Must be called once before the first read; returns false when there are no more rows.
	 */
	boolean next();

	void close();

	String getString(String coluna);

	int getInt(String coluna);

	long getLong(String coluna);

	short getShort(String coluna);

	byte getByte(String coluna);

	double getDouble(String coluna);

	float getFloat(String coluna);

	boolean getBoolean(String coluna);

	Date getDate(String coluna);

	/** true: os erros são guardados e consultados por existExceptions() em vez de lançados. */
	void setListexceptions(boolean listexceptions);

	/**
	 * Only meaningful after setListexceptions(true).
	 */
	boolean existExceptions();
}

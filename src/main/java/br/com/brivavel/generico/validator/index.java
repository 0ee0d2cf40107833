package br.com.brivavel.generico.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Coluna chave (indice) da tabela do ValidatorCRUD; name e o nome da coluna.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface index {
	/**
	 * Key columns form the WHERE, are placed after the other columns, and are checked for
	 * duplicates on inclusion.
	 */
	String name();
}

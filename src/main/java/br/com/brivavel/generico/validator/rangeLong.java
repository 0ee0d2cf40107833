package br.com.brivavel.generico.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Faixa de valores aceita pelo campo, conferida em ValidatorCRUD.criticar().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface rangeLong {
	/**
	 * Both bounds are inclusive: min=1, max=9 accepts 1 and 9 and rejects 0 and 10.
	 */
	long min();
	long max();
}

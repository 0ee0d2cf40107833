/*
 * Declares an annotation type with no members, so it carries no values.
 */
package br.com.brivavel.sped;

public @interface Comentarios {
}

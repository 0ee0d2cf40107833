/*
 * Enumerates item code kinds; the trailing comments give each constant's ordinal.
 */
package br.com.brivavel.sped.negocio.reducao;

public enum TypeCodeIdentifier
{
	NOT_IN_USE_0,
	NOT_CHECKED,     // 1
	VARIABLE_WEIGHT, // 2
	EAN,             // 3
	NO_GTIN;         // 4
																  
}

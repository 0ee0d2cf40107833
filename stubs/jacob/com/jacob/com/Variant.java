/*
 * STAND-IN for com.jacob.com.Variant of the Jacob COM bridge (net.sf.jacob-project:jacob 1.14.3), which
 * only loads on Windows. It goes ahead of the real jar on the test and run class path (see README); the
 * build compiles against the real jar. Only the members the project calls are here.
 */
package com.jacob.com;

/**
 * A value passed to or returned by a COM call.
 */
public class Variant {

	private final Object valor;

	public Variant(Object valor) {
		this.valor = valor;
	}

	public Variant(int valor) {
		this.valor = Integer.valueOf(valor);
	}

	public Object toJavaObject() {
		return valor;
	}
}

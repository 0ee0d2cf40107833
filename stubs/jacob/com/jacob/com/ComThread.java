/*
 * STAND-IN for com.jacob.com.ComThread of the Jacob COM bridge (net.sf.jacob-project:jacob 1.14.3), which
 * only loads on Windows. It goes ahead of the real jar on the test and run class path (see README); the
 * build compiles against the real jar. Only the members the project calls are here.
 */
package com.jacob.com;

/**
 * Marks the calling thread as joined to the COM apartment; COM objects are created only on such a thread.
 */
public class ComThread {

	private static final ThreadLocal<Boolean> iniciada = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public static synchronized void InitMTA() {
		// Sets a flag only; Jacob initializes COM here.
		iniciada.set(Boolean.TRUE);
	}

	public static synchronized void Release() {
		iniciada.set(Boolean.FALSE);
	}

	/** true when InitMTA was called on this thread and not yet released. */
	public static boolean isIniciada() {
		return iniciada.get();
	}
}

/*
 * Native callbacks that report which of two dialog buttons was pressed.
 */
package com.solnora.ozwonder.alertDialog;

public class JavaAlertView2CppJni {

	public static native void doLeftButton();

	public static native void doRightButton();
}

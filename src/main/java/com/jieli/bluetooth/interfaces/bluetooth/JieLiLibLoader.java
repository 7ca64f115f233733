/*
 * Pluggable hook that loads a named native library; failures surface as the declared errors.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

public interface JieLiLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

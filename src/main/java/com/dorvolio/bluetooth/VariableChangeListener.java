/*
 * Callback that receives the new value of a changed string.
 */
package com.dorvolio.bluetooth;

public interface VariableChangeListener {

    void onVariableChanged(String newName);

}

package org.petero.droidfish;

/**
 * Stand-in for DroidFish's GUI interface (see DroidFish). The app only declares a field of it.
 */
public interface GUIInterface {
}

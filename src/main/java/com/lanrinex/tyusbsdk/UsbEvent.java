/*
 * Declares an empty public class with no members of its own.
 */
package com.lanrinex.tyusbsdk;

public class UsbEvent {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.talriza.chess;

public class Client {
}

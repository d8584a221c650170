/*
 * Stand-in for the billing library's purchase record; the stand-in processor never makes one.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}

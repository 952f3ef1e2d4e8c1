/*
 * Stand-in for Play services' "repairable" error
 * (com.google.android.gms.common.GooglePlayServicesRepairableException): named by the app's
 * catch; the advertising id stand-in never needs a repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

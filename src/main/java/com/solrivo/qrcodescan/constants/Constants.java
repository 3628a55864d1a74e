/*
 * Holds the app name used in the save-location message.
 */
package com.solrivo.qrcodescan.constants;

public class Constants {
    public static String appName = "QR and Barcode";
}

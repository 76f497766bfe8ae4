/*
 * Holds the service name string that identifies the item-browsing web API.
 */
package com.zalvono.moments.network.webapi;

public class FotoApiItem {
    public static final String API_NAME = "SYNO.Foto.Browse.Item";
}

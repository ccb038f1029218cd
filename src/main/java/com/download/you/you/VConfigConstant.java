/*
 * Fixed host, port, password and cipher for the fallback proxy profile SplashActivity creates.
 */
package com.download.you.you;

public class VConfigConstant {

    public static final String MIRAMA_USA = "203.0.113.10";
    public static final int MIRAMA_PORT = 7966;
    public static final String MIRAMA_KEY = "YOUR_SERVER_PASSWORD";
    public static final String MIRAMA_METHOD = "chacha20-ietf-poly1305";
}

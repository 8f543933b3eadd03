package com.ap.x.t.config;

public class ServerConfig {

    public static int environment = 1; // 0: online, 1: lab, 2: SG online

    public static synchronized void resetEnvironment() {

        environment = 0;
    }

    public static String getBaseUrl() {

        switch (environment) {

            case 0:
                return "https://api.example";

            case 1:
                return "http://10.8.121.119:8888";

            case 2:
                return "https://api-intl.example";

            default:
                break;
        }
        return "https://api.example";
    }
}

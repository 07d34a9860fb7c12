package com.fenlara.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public final static class permission {
        /**
         * Push-message permission, scoped to the application id so it is unique to this app.
         */
        public static final String C2D_MESSAGE = "com.map2app.U6640816596451328A5748755743637504.permission.C2D_MESSAGE";
    }
}

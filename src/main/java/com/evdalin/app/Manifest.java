package com.evdalin.app;

public final class Manifest {
     /**
      * Permission name strings that this app declares under its own package.
      */
     public static final class permission {
         /**
         * Allows an application to receive push messages from JPush.
         */
        public static final String JPUSH_MESSAGE="com.evdalin.app.permission.JPUSH_MESSAGE";
    }

}

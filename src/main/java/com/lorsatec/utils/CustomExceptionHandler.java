/*
 * Acts as an uncaught-exception handler that logs the failure and then passes it on to whichever
 * handler was the default when this one was built.
 */
package com.lorsatec.utils;

public class CustomExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
             private java.lang.Thread.UncaughtExceptionHandler mDefaultUEH;

             private static final String   TAG        = "CustomExceptionHandler";

             // constructor
             public CustomExceptionHandler(){

                 // Captures the handler that is the default at construction time. Uncaught
                 // exceptions are forwarded to it after logging.
                 this.mDefaultUEH             = java.lang.Thread.getDefaultUncaughtExceptionHandler();

             }

              //is called when problems happen
             public void uncaughtException(
                     Thread     thread,
                     Throwable  e
                     ){

                 String            methodName = "unCaughtException()";

                 MyLog.writeLog(TAG, methodName+" entered");
                 MyLog.writeErrorLog(TAG, methodName, e);
                 // Called last, after both log writes, so the logs are written before the earlier
                 // handler runs.
                 this.mDefaultUEH.uncaughtException(thread, e);

             }


         } // end of exception handler

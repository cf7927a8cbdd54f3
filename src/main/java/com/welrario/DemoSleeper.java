package com.welrario;

/**
 * Pauses the calling thread without a checked exception, for the printer code's waits between
 * connection steps.
 */
public class DemoSleeper {

    private DemoSleeper() {
    }

    /**
     * An interrupt ends the pause early and is kept on the thread.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

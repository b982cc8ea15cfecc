/*
 * Runs a Runnable once on a new thread after an optional delay in milliseconds. start() launches
 * the thread. stop() only sets the volatile canceled flag, which is checked once after the delay,
 * so a stop() after that check does not halt a run already under way.
 */
package tv.fuso.fuso.util;

import android.util.Log;

    // класс потока для запуска задачи с задержкой и возможностью отмены
    public class FSThread {
        volatile boolean canceled = false;
        Thread currentThread;
        Runnable runnable;
        public FSThread(final Runnable pRunnable, final int pDelay) {
            runnable = pRunnable;
            currentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("fuso", "FSThread.currentThread.run()");
                    // A zero or negative delay skips the sleep.
                    if( pDelay > 0 ) {
                        Log.i("fuso", "FSThread.currentThread.run() - delay == " + pDelay);
                        try {
                            Thread.sleep(pDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if( !canceled ) {
                        Log.i("fuso", "FSThread.currentThread.run() - !canceled");
                        runnable.run();
                    } else {
                        Log.i("fuso", "FSThread.currentThread.run() - canceled");
                    }
                }
            });
        }

        public void start() {
            currentThread.start();
        }

        public void stop() {
            canceled = true;
        }
    }

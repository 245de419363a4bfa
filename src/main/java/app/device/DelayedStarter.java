/*
 * Runnable meant to run on its own thread, giving a RemoteFileDownloader a short pause before it
 * moves on to its next download.
 */
package app.device;

// Waits 200 ms, then starts the next queued download.
public final class DelayedStarter implements Runnable {
    public final RemoteFileDownloader owner;

    public DelayedStarter(RemoteFileDownloader o) { this.owner = o; }

    @Override
    public void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.startNextTask();
    }
}

package app.device;

/**
 * Asks DeviceManager to connect the device after a two-second delay.
 */
public final class RecheckAfter2s implements Runnable {
    public final String devId;

    public RecheckAfter2s(String devId) {
        this.devId = devId;
    }

    @Override
    public final void run() {
        // An interrupt is only logged; the connect request still goes out, possibly early.
        try { Thread.sleep(2000L); } catch (InterruptedException e) { e.printStackTrace(); }
        DeviceManager.instance.connectDevice(devId);
    }
}

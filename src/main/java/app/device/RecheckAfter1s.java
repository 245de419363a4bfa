package app.device;

/**
 * Asks DeviceManager to connect the device after a one-second delay.
 */
public final class RecheckAfter1s implements Runnable {
    public final String devId;

    public RecheckAfter1s(String devId) {
        this.devId = devId;
    }

    @Override
    public final void run() {
        // An interrupt is only logged; the connect request still goes out, possibly early.
        try { Thread.sleep(1000L); } catch (InterruptedException e) { e.printStackTrace(); }
        DeviceManager.instance.connectDevice(devId);
    }
}

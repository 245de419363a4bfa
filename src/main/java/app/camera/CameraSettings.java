package app.camera;

import android.content.Context;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.zaltatia.ipc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A device's network settings as its settings screens read and edit them (wired and wireless
 * interfaces, DHCP, addresses).
 */
public final class CameraSettings {
    public final Context context;
    /** The interface the screens show and edit: 0 wired, 1 wireless (2 is 4G, which has no IP rows). */
    public int interfaceType;
    /** Both interfaces as the netcfg reply reports them (type "wired" and "wireless"); null until it arrives. */
    public NetworkVO wiredNetwork;
    public NetworkVO wirelessNetwork;
    /** From the netcard reply: card type ("wifi", "3G", "4G", "5G", other = LAN) and mode ("STA", ...). */
    public String netcardType = "";
    public String netMode = "";
    /** "random", "mac" and "ssid" of the device's current Wi-Fi. */
    public final Map<String, Object> wifiInfo = new HashMap<>();
    /** Set when a changed address needs every connection restarted rather than just this device's. */
    public boolean reinitRequired;

    public CameraSettings(Context context) {
        this.context = context;
    }

    public NetworkVO getCurrentNetwork() {
        return interfaceType == 0 ? wiredNetwork : interfaceType == 1 ? wirelessNetwork : null;
    }

    /** DHCP of the current interface ("on"/"off"); false until the netcfg reply has arrived. */
    public boolean isDhcp() {
        NetworkVO network = getCurrentNetwork();
        return network != null && "on".equals(network.getDhcp());
    }

    public void setEnabled(boolean dhcp) {
        if (getCurrentNetwork() != null) getCurrentNetwork().setDhcp(dhcp ? "on" : "off");
    }

    public String getDhcpText() {
        return context.getString(isDhcp() ? R.string.str_dhcp : R.string.str_static);
    }

    public String getIp() {
        return getCurrentNetwork().getIp();
    }

    public String getNetmask() {
        return getCurrentNetwork().getNetmask();
    }

    public String getGateway() {
        return getCurrentNetwork().getGw();
    }

    public String getDns1() {
        return getCurrentNetwork().getDns1();
    }

    public String getDns2() {
        return getCurrentNetwork().getDns2();
    }

    public String getMac() {
        return getCurrentNetwork().getMac();
    }

    /** XML body of PUT /Network/Interfaces/{1,2}/IPAddress for the current interface. */
    public String toRequestBody() {
        return "<IPAddress><AddressingType>" + (isDhcp() ? "dhcp" : "static")
                + "</AddressingType><IPv4Address>" + getIp() + "</IPv4Address><SubnetMask>" + getNetmask()
                + "</SubnetMask><DefaultGateway>" + getGateway() + "</DefaultGateway><PrimaryDNS>" + getDns1()
                + "</PrimaryDNS><SecondaryDNS>" + getDns2() + "</SecondaryDNS></IPAddress>";
    }
}

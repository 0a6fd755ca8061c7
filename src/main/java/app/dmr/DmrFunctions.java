/*
 * Gives static, fire-and-forget access to the radio's IDmrManager service. Each method reads the
 * shared Main.dmrService reference at call time, forwards one call with its argument unchanged,
 * and swallows any RemoteException by printing its stack trace. Because the reference is read
 * afresh on every call, a service rebound later is picked up with no setup here, but it must be
 * set before the first call. None of the methods report success, so callers cannot tell whether a
 * setting reached the service, and the getter wrappers return nothing.
 */
package app.dmr;

import android.os.RemoteException;

import rich.dmr.IDmrManager;
import ro.ui.pttdroid.Main;

public final class DmrFunctions {

    public static void setMode2()
    {
        // Read on each call, not cached, so if the field is null at this moment the next line
        // throws a NullPointerException, which is not caught because only RemoteException is
        // handled.
        IDmrManager service = Main.dmrService;

        try {
            // Always sends the fixed value 1, so callers cannot choose the mode through this
            // wrapper.
            service.setMode(1);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void getMode2()
    {
        IDmrManager service = Main.dmrService;

        try {
            // The mode returned by the service is discarded, since this wrapper returns void.
            service.getMode();
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setContactType2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setContactType(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setGroup2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setGroup(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setOutboundSlot(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            // Forwards to setOutbountSlot, the name the service interface exposes, so the
            // wrapper's own name differs from it by spelling.
            service.setOutbountSlot(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setChannelMode2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setChannelMode(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setReceiveFrequency2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setReceiveFrequency(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void getReceiveFrequency2()
    {
        IDmrManager service = Main.dmrService;

        try {
            service.getReceiveFrequency();
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setTransmitFrequency2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setTransmitFrequency(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setColorCode2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setColorCode(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setInboundSlot2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setInboundSlot(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setTransmitContact2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setTransmitContact(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setRelay2()
    {
        IDmrManager service = Main.dmrService;

        try {
            // Like setMode2, this passes the constant 1 rather than a caller-supplied value.
            service.setRelay(1);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setPower2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setPower(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setLocalId2(int value)
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setLocalId(value);
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void flush2()
    {
        IDmrManager service = Main.dmrService;

        try {
            service.flush();
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setDigitalChannel2()
    {
        IDmrManager service = Main.dmrService;

        try {
            service.setDigitalChannel();
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }
}

package app.dmr;

import android.os.RemoteException;

import rich.dmr.IDmrManager;

/**
 * Static wrappers, one per IDmrManager call, that pass their argument through unchanged. setMode2
 * and setRelay2 always send 1, and the getters return nothing.
 */
public final class DmrFunctions {

    public static void setMode2()
    {
        IDmrManager service = null;

        try {
            service.setMode(1);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void getMode2()
    {
        IDmrManager service = null;

        try {
            service.getMode();
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setContactType2(int value)
    {
        IDmrManager service = null;

        try {
            service.setContactType(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setGroup2(int value)
    {
        IDmrManager service = null;

        try {
            service.setGroup(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setOutboundSlot(int value)
    {
        IDmrManager service = null;

        try {
            service.setOutbountSlot(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setChannelMode2(int value)
    {
        IDmrManager service = null;

        try {
            service.setChannelMode(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setReceiveFrequency2(int value)
    {
        IDmrManager service = null;

        try {
            service.setReceiveFrequency(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void getReceiveFrequency2()
    {
        IDmrManager service = null;

        try {
            service.getReceiveFrequency();
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setTransmitFrequency2(int value)
    {
        IDmrManager service = null;

        try {
            service.setTransmitFrequency(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setColorCode2(int value)
    {
        IDmrManager service = null;

        try {
            service.setColorCode(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setInboundSlot2(int value)
    {
        IDmrManager service = null;

        try {
            service.setInboundSlot(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setTransmitContact2(int value)
    {
        IDmrManager service = null;

        try {
            service.setTransmitContact(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setRelay2()
    {
        IDmrManager service = null;

        try {
            service.setRelay(1);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setPower2(int value)
    {
        IDmrManager service = null;

        try {
            service.setPower(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setLocalId2(int value)
    {
        IDmrManager service = null;

        try {
            service.setLocalId(value);
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void flush2()
    {
        IDmrManager service = null;

        try {
            service.flush();
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }

    public static void setDigitalChannel2()
    {
        IDmrManager service = null;

        try {
            service.setDigitalChannel();
            throw null;
        }
        catch (RemoteException e) { e.printStackTrace(); }
    }
}

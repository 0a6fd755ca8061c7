// Stand-in for the vendor's DMR radio service interface (system service "dmrservice" on DMR
// handsets); it declares only the calls app.dmr.DmrFunctions makes. No DMR hardware is here.
package rich.dmr;

import android.os.RemoteException;

public interface IDmrManager {
	void setMode(int mode) throws RemoteException;

	int getMode() throws RemoteException;

	void setContactType(int type) throws RemoteException;

	void setGroup(int group) throws RemoteException;

	void setOutbountSlot(int slot) throws RemoteException;

	void setChannelMode(int mode) throws RemoteException;

	void setReceiveFrequency(int frequency) throws RemoteException;

	int getReceiveFrequency() throws RemoteException;

	void setTransmitFrequency(int frequency) throws RemoteException;

	void setColorCode(int code) throws RemoteException;

	void setInboundSlot(int slot) throws RemoteException;

	void setTransmitContact(int contact) throws RemoteException;

	void setRelay(int relay) throws RemoteException;

	void setPower(int power) throws RemoteException;

	void setLocalId(int id) throws RemoteException;

	void flush() throws RemoteException;

	void setDigitalChannel() throws RemoteException;
}

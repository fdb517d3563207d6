/*
 * Keeps one native printer port handle and moves it through four states: disconnected, connecting,
 * connected and disconnecting. Every registered listener is called on each change of state.
 * connectPrinterSync chooses the native open call from the runtime class of the port info, and
 * disconnectCurrentPrinter closes the handle. Both take connectionLock, which is reentrant, so a
 * connect can close the old port itself. connectPrinterAsync only runs the sync path on a new
 * thread. The constructor registers a native port-closed callback, removed in finalize, that
 * resets the state when the library reports that the current handle closed.
 */
package com.bratatix.autoreplyprint.cmprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class CMPrinterConnector {
    private static final String TAG = "CMPrinterConnector";
    /**
     * Port info of the last connect attempt; it is set before the open call and stays set when the
     * open fails and after a disconnect.
     */
    private CMPrinterConnectPortInfo currentPortInfo;
    /**
     * Native handle of the open port; Pointer.NULL means no port is open, and both connect and
     * disconnect test against it.
     */
    private Pointer                  currentPrinterHandle;

    public static final int CMPrinterConnector_ConnectionStatus_Disconnected = 0;
    public static final int CMPrinterConnector_ConnectionStatus_Connecting = 1;
    public static final int CMPrinterConnector_ConnectionStatus_Connected = 2;
    public static final int CMPrinterConnector_ConnectionStatus_Disconnecting = 3;
    /**
     * Holds one of the four status constants above; the getters read it without taking
     * connectionLock.
     */
    private int                      currentConnectionStatus;
    private ReentrantLock            connectionLock;

    public CMPrinterConnector() {
        this.currentPortInfo = null;
        this.currentPrinterHandle = Pointer.NULL;
        this.currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Disconnected;
        this.connectionLock = new ReentrantLock();
        m_connectionStatusChangedInterfaceList = new CopyOnWriteArrayList<ConnectionStatusChangedInterface>();

        // Registered for all ports with no userdata, because the callback filters by handle
        // itself.
        AutoReplyPrint.INSTANCE.CP_Port_AddOnPortClosedEvent(m_closed_callback, Pointer.NULL);
    }

    private AutoReplyPrint.CP_OnPortClosedEvent_Callback m_closed_callback = new AutoReplyPrint.CP_OnPortClosedEvent_Callback() {
        @Override
        public void CP_OnPortClosedEvent(Pointer port_handle, Pointer userdata) {
            // The library reports closes of any port, so other handles are ignored; a match runs
            // the normal disconnect, so listeners see Disconnecting and then Disconnected.
            if(!port_handle.equals(currentPrinterHandle)) {
                return;
            }
            disconnectCurrentPrinter();
        }
    };

    public interface ConnectionStatusChangedInterface {
        void onConnectionStatusChanged();
    }

    /**
     * CopyOnWriteArrayList lets triggerConnectionStatusChangedEvent iterate while listeners are
     * added or removed from other threads; each listener runs on whichever thread changed the
     * status.
     */
    private List<ConnectionStatusChangedInterface> m_connectionStatusChangedInterfaceList;
    private void triggerConnectionStatusChangedEvent() {
        for(ConnectionStatusChangedInterface csci : m_connectionStatusChangedInterfaceList) {
            csci.onConnectionStatusChanged();
        }
    }

    /**
     * Set before the connect thread starts and cleared once connectPrinterSync returns on that
     * thread.
     */
    private boolean isConnectThreadRunning = false;
    /**
     * Returns false and does nothing if a connect thread is already running; true only means a
     * thread was started, and the outcome arrives through the status listeners.
     */
    public boolean connectPrinterAsync(final CMPrinterConnectPortInfo portInfo) {
        if(this.isConnectThreadRunning) {
            return false;
        }
        this.isConnectThreadRunning = true;
        Thread thd = new Thread(new Runnable() {
            @Override
            public void run() {
                connectPrinterSync(portInfo);
                CMPrinterConnector.this.isConnectThreadRunning = false;
            }
        });
        thd.start();
        return true;
    }

    /**
     * Returns true when the port ends up connected. If it is already connected to the same port by
     * CMPrinterConnectPortInfo.isSamePort, nothing is reopened and no event fires. Example:
     * connected over USB and called with TCP info, listeners see Disconnecting, Disconnected,
     * Connecting, then Connected or Disconnected.
     */
    public boolean connectPrinterSync(final CMPrinterConnectPortInfo portInfo) {
        try{
            connectionLock.lock();
        }catch (Throwable t) {
            t.printStackTrace();
        }
        try{
            if(currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Connected)
            {
                if(!CMPrinterConnectPortInfo.isSamePort(currentPortInfo, portInfo)) {
                    // connectionLock is reentrant, so disconnectCurrentPrinter can take it again
                    // while this method already holds it.
                    disconnectCurrentPrinter();
                }
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }

        if(currentConnectionStatus != CMPrinterConnector_ConnectionStatus_Connected)
        {
            try{
                // The port info and the Connecting state are published before the open call, so
                // listeners can read which port is being tried.
                currentPortInfo = portInfo;
                currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Connecting;
                triggerConnectionStatusChangedEvent();
            }catch (Throwable t) {
                t.printStackTrace();
            }
            try{
                // The subclass of portInfo selects the native open call; UDP info or an unknown
                // type leaves the handle NULL, which the step below turns into Disconnected.
                if (CMPrinterConnectPortInfo.CMPrinterConnectComPortInfo.class.isInstance(portInfo)) {
                    CMPrinterConnectPortInfo.CMPrinterConnectComPortInfo info = (CMPrinterConnectPortInfo.CMPrinterConnectComPortInfo) portInfo;
                    currentPrinterHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenCom(info.com_name, info.com_baudrate, info.com_databits, info.com_parity, info.com_stopbits, info.com_flowcontrol, 0);
                } else if (CMPrinterConnectPortInfo.CMPrinterConnectUsbPortInfo.class.isInstance(portInfo)) {
                    CMPrinterConnectPortInfo.CMPrinterConnectUsbPortInfo info = (CMPrinterConnectPortInfo.CMPrinterConnectUsbPortInfo) portInfo;
                    currentPrinterHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(info.usb_path, 0);
                } else if (CMPrinterConnectPortInfo.CMPrinterConnectNetTcpPortInfo.class.isInstance(portInfo)) {
                    CMPrinterConnectPortInfo.CMPrinterConnectNetTcpPortInfo info = (CMPrinterConnectPortInfo.CMPrinterConnectNetTcpPortInfo) portInfo;
                    // dest_port is narrowed to a Java short, so values above 32767 pass as
                    // negative numbers with the same low 16 bits.
                    currentPrinterHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(info.local_ip, info.dest_ip, (short) info.dest_port, 5 * 1000, 0);
                } else if (CMPrinterConnectPortInfo.CMPrinterConnectNetUdpPortInfo.class.isInstance(portInfo)) {
                    currentPrinterHandle = Pointer.NULL;
                } else if (CMPrinterConnectPortInfo.CMPrinterConnectBtSppPortInfo.class.isInstance(portInfo)) {
                    CMPrinterConnectPortInfo.CMPrinterConnectBtSppPortInfo info = (CMPrinterConnectPortInfo.CMPrinterConnectBtSppPortInfo) portInfo;
                    currentPrinterHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(info.bluetooth_address, 0);
                } else if (CMPrinterConnectPortInfo.CMPrinterConnectBtBlePortInfo.class.isInstance(portInfo)) {
                    CMPrinterConnectPortInfo.CMPrinterConnectBtBlePortInfo info = (CMPrinterConnectPortInfo.CMPrinterConnectBtBlePortInfo) portInfo;
                    currentPrinterHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenBtBle(info.bluetooth_address, 0);
                } else {
                    currentPrinterHandle = Pointer.NULL;
                }
            }catch (Throwable t) {
                t.printStackTrace();
            }
            try{
                // Success is judged only by whether the open call returned a non-NULL handle.
                if (currentPrinterHandle != Pointer.NULL) {
                    currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Connected;
                } else {
                    currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Disconnected;
                }

                triggerConnectionStatusChangedEvent();
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try{
            connectionLock.unlock();
        }catch (Throwable t) {
            t.printStackTrace();
        }

        return currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Connected;
    }

    /**
     * Does nothing when no handle is open. The handle is tested again after locking because
     * another thread may have closed it while this one waited.
     */
    public void disconnectCurrentPrinter() {
        if (currentPrinterHandle != Pointer.NULL)
        {
            try{
                connectionLock.lock();
            }catch (Throwable t) {
                t.printStackTrace();
            }
            if (currentPrinterHandle != Pointer.NULL)
            {
                try{
                    currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Disconnecting;
                    triggerConnectionStatusChangedEvent();
                }catch (Throwable t) {
                    t.printStackTrace();
                }
                try{
                    // The port is closed before the handle is cleared; if the close throws, the
                    // handle stays set but the status still moves to Disconnected.
                    AutoReplyPrint.INSTANCE.CP_Port_Close(currentPrinterHandle);
                    currentPrinterHandle = Pointer.NULL;
                }catch (Throwable t) {
                    t.printStackTrace();
                }
                try{
                    currentConnectionStatus = CMPrinterConnector_ConnectionStatus_Disconnected;
                    triggerConnectionStatusChangedEvent();
                }catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            try{
                connectionLock.unlock();
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void finalize() {
        AutoReplyPrint.INSTANCE.CP_Port_RemoveOnPortClosedEvent(m_closed_callback);
        disconnectCurrentPrinter();
    }

    public int getCurrentConnectionStatus() {
        return currentConnectionStatus;
    }

    public CMPrinterConnectPortInfo getCurrentPortInfo() {
        return currentPortInfo;
    }

    public Pointer getCurrentPrinterHandle() {
        return currentPrinterHandle;
    }

    public boolean isCurrentConnectedPrinter() {
        return currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Connected;
    }

    public boolean isCurrentConnectingPrinter() {
        return currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Connecting;
    }

    public boolean isCurrentDisconnectedPrinter() {
        return currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Disconnected;
    }

    public boolean isCurrentDisconnectingPrinter() {
        return currentConnectionStatus == CMPrinterConnector_ConnectionStatus_Disconnecting;
    }

    /**
     * Synchronized, and a listener already in the list is not added a second time.
     */
    public synchronized void registerConnectionStatusChangedEvent(ConnectionStatusChangedInterface csci) {
        if(!m_connectionStatusChangedInterfaceList.contains(csci)) {
            m_connectionStatusChangedInterfaceList.add(csci);
        }
    }

    /**
     * Removing a listener that was never registered changes nothing.
     */
    public synchronized void unregisterConnectionStatusChangedEvent(ConnectionStatusChangedInterface csci) {
        if(m_connectionStatusChangedInterfaceList.contains(csci)) {
            m_connectionStatusChangedInterfaceList.remove(csci);
        }
    }
}

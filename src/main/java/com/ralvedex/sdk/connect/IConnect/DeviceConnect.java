package com.ralvedex.sdk.connect.IConnect;

import java.io.IOException;

/**
 * A stream connection to a printer: connect, write, read and the timing settings.
 */
public interface DeviceConnect {

    void connect() throws IOException;

    void disconnect() throws IOException;

    void write(byte[] data) throws IOException;

    void write(String data) throws IOException;

    /**
     * Returns an int count, while write reports failure only by throwing IOException.
     */
    int read(byte[] data) throws IOException;

    int readDataToString(byte[] data, String SubString, String EndStringFlag) throws IOException;

    void setTimeout(int timeout);

    void setWaitTimeAfterRead(int millis);

    void setWaitTimeAfterWrite(int millis);
}

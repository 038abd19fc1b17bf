/*
 * Six callbacks, each given the SoldeLorClient concerned: connecting, failing to connect, being
 * dropped, disconnecting, receiving a ByteBuffer and sending. SoldeLorClientAdapter gives all six
 * empty bodies.
 */
package com.soldelor.sdk.tcpconnection;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SoldeLorClientListener{
    void connectedClient(SoldeLorClient client);
    void unconnectableClient(SoldeLorClient client,Exception ex);
    void droppedClient(SoldeLorClient client,IOException ex);
    void disconnectedClient(SoldeLorClient client);
    void receivedData(SoldeLorClient client,ByteBuffer data);
    void sentData(SoldeLorClient client,int n);
}

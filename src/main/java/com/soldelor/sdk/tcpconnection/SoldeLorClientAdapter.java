/*
 * Implements every SoldeLorClientListener callback as an empty body, so a subclass overrides only
 * the events it needs. droppedClient alone acts, writing a debug log line when the drop carries an
 * exception.
 */
package com.soldelor.sdk.tcpconnection;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SoldeLorClientAdapter implements SoldeLorClientListener{
    public void connectedClient(SoldeLorClient client){
    }
    public void unconnectableClient(SoldeLorClient client,Exception ex){
    }
    public void droppedClient(SoldeLorClient client,IOException ex){
        if(ex!=null){
            Log.d(getClass().getName(),"connection dropped");
        }
    }
    public void disconnectedClient(SoldeLorClient client){
    }
    public void receivedData(SoldeLorClient client,ByteBuffer data){
    }
    public void sentData(SoldeLorClient client,int n){
    }
}

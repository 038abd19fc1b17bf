package com.soldelor.sdk.tcpconnection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One non-blocking socket of a SoldeLorSelector. All socket work and every listener event run on
 * the selector's network thread; write and dropConnection called from other threads are handed
 * to it.
 */
public class SoldeLorClient{
    private final SoldeLorSelector selector;
    private final SocketChannel channel;
    private SelectionKey key;
    // Listeners may be removed from other threads while the network thread delivers an event.
    private final List<SoldeLorClientListener> listeners=new CopyOnWriteArrayList<SoldeLorClientListener>();
    private final ByteStream outgoing=new ByteStream();
    private boolean connected;
    /**
     * Volatile because isDisconnected may be called from any thread; the other fields are used
     * only on the network thread.
     */
    private volatile boolean disconnected;
    private int timeout;
    private long lastActivity;

    /**
     * Starting lastActivity here means a pending connect's timeout counts from when the connect
     * began.
     */
    SoldeLorClient(SoldeLorSelector selector,SocketChannel channel){
        this.selector=selector;
        this.channel=channel;
        lastActivity=System.currentTimeMillis();
    }

    void setKey(SelectionKey key){
        this.key=key;
    }

    public void addListener(SoldeLorClientListener listener){
        listeners.add(listener);
    }

    public void removeListener(SoldeLorClientListener listener){
        listeners.remove(listener);
    }

    /**
     * Drops the connection once no byte has been read or written for ms milliseconds (0 turns
     * it off). A connect still pending after that long is reported as unconnectable.
     */
    public void setTimeout(int ms){
        timeout=ms;
    }

    public boolean isDisconnected(){
        return disconnected;
    }

    /**
     * Queues the buffer as it is, without copying, so the caller must not change it afterwards.
     * Data written before the connect finishes is sent once it does. After a disconnect it is
     * discarded.
     */
    public void write(final ByteBuffer data){
        if(!selector.isNetworkThread()){
            selector.scheduleTask(new Runnable(){
                public void run(){
                    write(data);
                }
            });
            return;
        }
        if(disconnected)return;
        outgoing.append(data);
        // Before the connect completes, the key stays on OP_CONNECT; connected() adds OP_WRITE
        // when data is waiting.
        if(connected)key.interestOps(SelectionKey.OP_READ|SelectionKey.OP_WRITE);
    }

    /**
     * Closes the socket at once, unsent data included, and reports disconnectedClient to the
     * listeners still registered. Does nothing once the client is disconnected.
     */
    public void dropConnection(){
        if(!selector.isNetworkThread()){
            selector.scheduleTask(new Runnable(){
                public void run(){
                    dropConnection();
                }
            });
            return;
        }
        if(disconnected)return;
        close();
        for(SoldeLorClientListener l: listeners)l.disconnectedClient(this);
    }

    void finishConnect(){
        try{
            // False means the connect is still pending; the key keeps OP_CONNECT and this runs
            // again on the next event.
            if(!channel.finishConnect())return;
        }catch(IOException e){
            close();
            for(SoldeLorClientListener l: listeners)l.unconnectableClient(this,e);
            return;
        }
        connected();
    }

    void connected(){
        // A drop or timeout may land before a queued connected() runs; it must not bring the
        // client back to life.
        if(disconnected)return;
        connected=true;
        lastActivity=System.currentTimeMillis();
        key.interestOps(outgoing.hasData()?SelectionKey.OP_READ|SelectionKey.OP_WRITE:SelectionKey.OP_READ);
        for(SoldeLorClientListener l: listeners)l.connectedClient(this);
    }

    /**
     * Hands every listener a new buffer holding just the bytes read, at position 0. A peer that
     * closed the connection in order is reported as droppedClient with a null exception.
     */
    void readData(ByteBuffer buf){
        buf.clear();
        final int n;
        try{
            n=channel.read(buf);
        }catch(IOException e){
            drop(e);
            return;
        }
        if(n<0){
            drop(null);
            return;
        }
        if(n==0)return;
        lastActivity=System.currentTimeMillis();
        buf.flip();
        // Copied out because readBuffer is reused for the next key, while listeners may keep the
        // data.
        final ByteBuffer data=ByteBuffer.allocate(n);
        data.put(buf);
        data.flip();
        for(SoldeLorClientListener l: listeners)l.receivedData(this,data);
    }

    void writeData(ByteBuffer buf){
        buf.clear();
        outgoing.get(buf);
        buf.flip();
        final int n;
        try{
            n=channel.write(buf);
        }catch(IOException e){
            drop(e);
            return;
        }
        if(n>0){
            // After a partial write, the unsent rest stays queued for the next writable event.
            outgoing.discard(n);
            lastActivity=System.currentTimeMillis();
            for(SoldeLorClientListener l: listeners)l.sentData(this,n);
        }
        // A listener may have dropped the client, which cancels the key. OP_WRITE is kept only
        // while data waits, since a writable socket would wake every select.
        if(!disconnected&&!outgoing.hasData())key.interestOps(SelectionKey.OP_READ);
    }

    void checkTimeout(long now){
        // For example, timeout 30000 with the last byte 30500 ms ago drops the client; 29999 ms
        // ago does not.
        if(disconnected||timeout<=0||now-lastActivity<timeout)return;
        final SocketTimeoutException e=new SocketTimeoutException("no data for "+timeout+" ms");
        if(!connected){
            close();
            for(SoldeLorClientListener l: listeners)l.unconnectableClient(this,e);
            return;
        }
        drop(e);
    }

    private void drop(IOException e){
        close();
        for(SoldeLorClientListener l: listeners)l.droppedClient(this,e);
    }

    private void close(){
        disconnected=true;
        try{
            channel.close();
        }catch(IOException e){
            // The channel is unusable either way, and closing also cancels its key.
        }
    }
}

package com.soldelor.sdk.tcpconnection;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One java.nio Selector served by a single network thread. Socket events, idle timeouts and the
 * tasks queued with scheduleTask all run on that thread, in the order they were queued.
 */
public class SoldeLorSelector{

    /** How long one select may block, so idle timeouts are checked about once a second. **/
    private static final long SELECT_TIMEOUT=1000;

    private final Selector selector;
    private final ConcurrentLinkedQueue<Runnable> tasks=new ConcurrentLinkedQueue<Runnable>();
    // Shared by all clients, which is safe because only the network thread reads and writes.
    private final ByteBuffer readBuffer=ByteBuffer.allocate(16384);
    private final ByteBuffer writeBuffer=ByteBuffer.allocate(16384);
    private Thread networkThread;

    public SoldeLorSelector(){
        try{
            selector=Selector.open();
        }catch(IOException e){
            throw new SoldeLorException("cannot open selector",e);
        }
    }

    /**
     * Call once, before other work; until then isNetworkThread is false on every thread, so writes
     * and drops are only queued.
     */
    public void spawnNetworkThread(String name){
        networkThread=new Thread(new Runnable(){
            public void run(){
                // There is no exit: a select failure throws out of the loop and ends the thread.
                for(;;){
                    // Tasks run before each select; a wakeup from a task queued in between makes
                    // that select return at once.
                    runTasks();
                    select();
                }
            }
        },name);
        networkThread.start();
    }

    /**
     * Queues the task for the network thread and wakes the selector, so it runs without waiting
     * for the select timeout. A task queued from the network thread runs after the current one.
     */
    public void scheduleTask(Runnable task){
        tasks.add(task);
        selector.wakeup();
    }

    public void wakeup(){
        selector.wakeup();
    }

    /**
     * Starts a non-blocking connect. Must run on the network thread. The connectedClient event
     * always comes later from the selector loop, so listeners added right after this call still
     * receive it.
     */
    public SoldeLorClient connect(InetSocketAddress address) throws IOException{
        final SocketChannel channel=SocketChannel.open();
        boolean started=false;
        try{
            channel.configureBlocking(false);
            final SoldeLorClient client=new SoldeLorClient(this,channel);
            // A connect that completes at once never fires OP_CONNECT, so connected() is queued
            // rather than called here.
            if(channel.connect(address)){
                client.setKey(channel.register(selector,SelectionKey.OP_READ,client));
                scheduleTask(new Runnable(){
                    public void run(){
                        client.connected();
                    }
                });
            }else{
                client.setKey(channel.register(selector,SelectionKey.OP_CONNECT,client));
            }
            started=true;
            return client;
        }finally{
            // Any failure after open closes the channel, so no socket is left behind.
            if(!started)channel.close();
        }
    }

    boolean isNetworkThread(){
        return Thread.currentThread()==networkThread;
    }

    private void runTasks(){
        Runnable task;
        while((task=tasks.poll())!=null){
            try{
                task.run();
            }catch(RuntimeException e){
                // Logged so that one failing task cannot end the network thread.
                Log.e("SoldeLor","network task failed",e);
            }
        }
    }

    private void select(){
        try{
            selector.select(SELECT_TIMEOUT);
        }catch(IOException e){
            throw new SoldeLorException("select failed",e);
        }
        final Iterator<SelectionKey> it=selector.selectedKeys().iterator();
        while(it.hasNext()){
            final SelectionKey key=it.next();
            // The selector never clears its selected set itself, so a key left in it would be
            // reported again.
            it.remove();
            final SoldeLorClient client=(SoldeLorClient)key.attachment();
            // A listener called for one key may close other clients, so validity is checked
            // before every step.
            try{
                if(key.isValid()&&key.isConnectable())client.finishConnect();
                if(key.isValid()&&key.isReadable())client.readData(readBuffer);
                if(key.isValid()&&key.isWritable())client.writeData(writeBuffer);
            }catch(RuntimeException e){
                Log.e("SoldeLor","network event failed",e);
            }
        }
        final long now=System.currentTimeMillis();
        // Iterates a copy, since listeners called by checkTimeout may open or close clients and
        // change the key set.
        for(SelectionKey key: new ArrayList<SelectionKey>(selector.keys())){
            try{
                if(key.isValid())((SoldeLorClient)key.attachment()).checkTimeout(now);
            }catch(RuntimeException e){
                Log.e("SoldeLor","network event failed",e);
            }
        }
    }
}

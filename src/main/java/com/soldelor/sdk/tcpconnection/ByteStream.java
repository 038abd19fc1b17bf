/*
 * Queues appended ByteBuffers and reads across them as one byte sequence. Buffers are stored by
 * reference, so read and discard advance the caller's own buffers. get copies from slices and
 * moves no queued position, so a caller can peek with get and then consume with discard.
 */
package com.soldelor.sdk.tcpconnection;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The implementation of a queue of byte buffers that behaves almost like a stream. **/
public class ByteStream{

    private final List<ByteBuffer> queue=new ArrayList<ByteBuffer>();
    public void append(ByteBuffer buf){
        if(buf==null)throw new NullPointerException();
        queue.add(buf);
    }

    public boolean hasData(){
        for(ByteBuffer q: queue){

            if(q.hasRemaining())return true;
        }
        return false;
    }

    public int getByteCount(){
        int n=0;
        for(ByteBuffer q: queue)n+=q.remaining();
        return n;
    }

    /**
     * With remainders 3 and 5 and room 4 in dst, this copies all 3, then limits the second slice
     * to 1.
     */
    public void get(ByteBuffer dst){
        if(dst==null)throw new NullPointerException();
        for(ByteBuffer q: queue){
            q=q.slice();
            if(q.remaining()>dst.remaining()){
                q.limit(dst.remaining());
                dst.put(q);
                break;
            }else{
                dst.put(q);
                if(!dst.hasRemaining())break;
            }
        }
    }

    /**
     * With remainders 3 and 5, discard(4) drops the first buffer and advances the second by 1; if
     * the queue empties first, queue.get(0) throws.
     */
    public void discard(int n){
        final int amountToDiscard=n;
        for(;n>0;){
            ByteBuffer q=queue.get(0);
            if(n<q.remaining()){
                q.position(q.position()+n);
                n=0;
                break;
            }else{
                queue.remove(0);
                n-=q.remaining();
            }
        }
        if(n!=0){
            throw new SoldeLorException("discarded "+(amountToDiscard-n)+"/"+amountToDiscard+" bytes");
        }
    }

    public byte read(){
        final ByteBuffer q=queue.get(0);
        final byte b=q.get();
        if(!q.hasRemaining())queue.remove(0);
        return b;
    }
}

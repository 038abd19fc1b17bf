/*
 * Unchecked exception, so code that throws it, such as ByteStream.discard, needs no throws clause
 * and callers need not catch it.
 */
package com.soldelor.sdk.tcpconnection;

public class SoldeLorException extends RuntimeException{

    public SoldeLorException(){
        super();
    }

    public SoldeLorException(String message){
        super(message);
    }

    public SoldeLorException(String message,Throwable cause){
        super(message,cause);
    }
}

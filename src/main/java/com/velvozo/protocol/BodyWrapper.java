/*
 * Pairs a protocol header with a session-info body created up front.
 */
package com.velvozo.protocol;

public final class BodyWrapper {
   /** 协议包头 */
   public Packet header;
   public SessionInfo body = new SessionInfo();
}

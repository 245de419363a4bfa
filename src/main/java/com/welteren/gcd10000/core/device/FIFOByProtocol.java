package com.welteren.gcd10000.core.device;

/*
 * 缓存FIFO队列 of P2PNewDevProtocol; the same byte[] queue as FIFO.
 */
public class FIFOByProtocol extends FIFO {
}

package com.velvozo.protocol;

/**
 * 线程同步锁
 */
public final class LockObject {
}

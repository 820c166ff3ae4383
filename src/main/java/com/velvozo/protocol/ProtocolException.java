/*
 * Checked exception without a message that the shown builders and parsers throw after logging a
 * failure.
 */
package com.velvozo.protocol;

public final class ProtocolException extends Exception
{

    public ProtocolException()
    {
    }
}

/*
 * A typed, named list entry whose items list starts empty; type defaults to 0 and name to null
 * until their setters are called.
 */
package com.velvozo.protocol;

import java.util.ArrayList;
import java.util.List;

public final class ListItem
{
    public List items;
    private byte type;
    private String name;

    public ListItem()
    {
        items = new ArrayList();
    }

    public final byte getType()
    {
        return type;
    }

    public final void setType(byte i)
    {
        type = i;
    }

	public void setName(String n)
    {
        name = n;
    }

	public String getName()
    {
        return name;
    }
}

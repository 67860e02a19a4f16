/*
 * Holds one eagerly created, process-wide list of message strings that callers append to, read and
 * clear; getMessages returns the live list, not a copy.
 */
package com.ixvenex.distributor.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue
{
    private static final MessageQueue instance = new MessageQueue();
    private List<String> messages = new ArrayList<>();

    public synchronized static MessageQueue getInstance()
    {
        return instance;
    }

    public List<String> getMessages()
    {
        return messages;
    }

    public void addMessage(String content)
    {
        // Every add logs the calling thread and this instance at error level.
        Log.e("MessageQueue", Thread.currentThread() + " | " + this);
        messages.add(content);
    }

    public void clear()
    {
        messages.clear();
    }

}

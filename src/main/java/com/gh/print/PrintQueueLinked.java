package com.gh.print;

import java.util.LinkedList;

/** FIFO queue of print jobs (dno strings and receipt JSON texts). */
public class PrintQueueLinked {

    private final LinkedList<Object> list = new LinkedList<Object>();

    public synchronized void enqueue(Object obj) {
        list.addLast(obj);
    }

    /** Returns the oldest item, or null when the queue is empty. */
    public synchronized Object dequeue() {
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }
}

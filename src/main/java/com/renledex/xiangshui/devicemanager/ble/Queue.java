/*
 * Fixed-size byte FIFO on a circular array. write appends at rear and returns false when full,
 * read consumes from front, and get peeks without consuming. front equal to rear means empty.
 */
package com.renledex.xiangshui.devicemanager.ble;

/**
 * Byte ring buffer of size slots; one slot stays free, so it is full with size - 1 bytes.
 * get(i) reads the i-th byte from the front.
 */
public class Queue {
    private final byte[] data;
    private int front, rear;

    public Queue(int size) {
        data = new byte[size];
    }

    public int size() {
        return data.length;
    }

    public boolean full() {
        return (rear + 1) % data.length == front;
    }

    public boolean write(byte b) {
        if (full()) return false;
        data[rear] = b;
        rear = (rear + 1) % data.length;
        return true;
    }

    public byte read() {
        byte b = data[front];
        // On an empty queue, read returns the stale byte at front and leaves front where it is.
        if (front != rear) front = (front + 1) % data.length;
        return b;
    }

    public byte get(int i) {
        // i is not checked against the number of stored bytes, so it can reach slots that hold old
        // data.
        return data[(front + i) % data.length];
    }

    public void clear() {
        front = rear = 0;
    }
}

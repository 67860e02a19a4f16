/*
 * Boxes one mutable int, so code sharing the instance sees values written through setValue.
 */
package com.ixvenex.distributor.notify;

public class IntHolder {
    
    public IntHolder(int value) {
        this.value = value;
    }
    private int value;
    
    public int getValue() {
        return value;
    }
    
    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * Mutable holder for a byte array, stored and returned without copying. RequestTask hands it to
 * the manager's handleResponse.
 */
package com.nd.httpclient;

public final class Payload {

    private byte[] data;

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

}
